/*
 * Holds one Volley request queue and one image loader for the whole app; init must run before
 * getImageLoader.
 */
package com.alsaza.dianxiaobao.http;

import android.app.ActivityManager;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyManager {

	private static RequestQueue requestQueue;
	
	private static ImageLoader imageLoader;
	
	public static void init(Context context) {
		requestQueue = Volley.newRequestQueue(context);
		// 图片缓存使用应用可用内存的八分之一
		int maxSize = 1024 * 1024 * ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		maxSize /= 8;
		imageLoader = new ImageLoader(requestQueue, new BitmapCache(maxSize));
	}
	
	public static ImageLoader getImageLoader() {
		if (imageLoader == null){
			// Fails at once instead of returning null when init has not been called.
			throw new IllegalStateException("ImageLoader not initialized");
		}
		return imageLoader;
	}
}
