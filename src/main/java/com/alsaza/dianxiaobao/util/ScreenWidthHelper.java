/*
 * Gives a quarter of the screen width in pixels.
 */
package com.alsaza.dianxiaobao.util;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenWidthHelper {
	
	private Context context;
	private DisplayMetrics displayMetrics = null;
	
	public ScreenWidthHelper(Context context){
		this.context = context;
	}
	
	public int getQuarterScreenWidth(){
		// Integer division rounds down; a width of 1080 px gives 270.
		return context.getResources().getDisplayMetrics().widthPixels / 4;
	}
}
