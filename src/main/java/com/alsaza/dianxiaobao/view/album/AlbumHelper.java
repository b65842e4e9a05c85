/*
 * Turns a picked image Uri into a file path: a file Uri gives its path directly, and any other Uri
 * is looked up in the image data column through the content resolver.
 */
package com.alsaza.dianxiaobao.view.album;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 相册工具：把选中图片的Uri转为文件路径
 */
public class AlbumHelper {

	/**
	 * Set by init; getPath needs it for every non-file Uri, so init must run first.
	 */
	private static Context context;

	public static void init(Context appContext) {
		context = appContext.getApplicationContext();
	}

	public static String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri,
				new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// Only the first row is read, so an empty result gives null; the finally closes the
			// cursor in both cases.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
