/*
 * Rotates a bitmap by a given number of degrees.
 */
package com.alsaza.dianxiaobao.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtils {

	/**
	 * 按角度旋转图片，0度时原样返回
	 */
	public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
		// A zero angle or a null bitmap returns the argument unchanged.
		if (degrees == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap may return the same object. Only a new copy causes the source to be
		// recycled, so callers must use only the returned bitmap afterwards.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
