/*
 * Downscales a photo file, rotates it upright using its EXIF orientation, and writes it out as a
 * JPEG.
 */
package com.alsaza.dianxiaobao.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {
    /**
     * Maps the EXIF orientation tag to clockwise degrees; flips, unknown values and read errors
     * all give 0.
     */
    public static int getExifRotation(String path){
    	int orientation;
		try {
			orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	        switch (orientation) {
	        case ExifInterface.ORIENTATION_ROTATE_270:
	            return 270;
	        case ExifInterface.ORIENTATION_ROTATE_180:
	            return 180;
	        case ExifInterface.ORIENTATION_ROTATE_90:
	            return 90;
	        case ExifInterface.ORIENTATION_NORMAL:
	        	return 0;
	        }
	        return 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
        return 0;
    }
    /**
     * synchronized lets only one thread decode and write an image at a time. The file is opened
     * twice: once to read the size, once to decode.
     */
    public static synchronized File compressImage(String imgPath, String toPath) throws IOException{
    	BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(imgPath)));
    	BitmapFactory.Options options = new BitmapFactory.Options();
    	options.inJustDecodeBounds = true;
    	BitmapFactory.decodeStream(bis, null, options);
    	bis.close();
    	
    	// 每次减半，直到宽高都不超过1000
    	int sampleSize = 0;
    	// Finds the smallest power-of-two shift that brings both sides to 1000 px or less; for
    	// example, 4000x3000 needs shift 2 (1000x750), so inSampleSize becomes 4.
    	while (options.outWidth >> sampleSize > 1000 || options.outHeight >> sampleSize > 1000){
    		sampleSize++;
    	}
    	bis = new BufferedInputStream(new FileInputStream(new File(imgPath)));
    	options.inSampleSize = (int) Math.pow(2.0, sampleSize);
    	options.inJustDecodeBounds = false;
    	// After this decode, options.outWidth and outHeight hold the size of the decoded bitmap,
    	// not the original.
    	Bitmap bitmap = BitmapFactory.decodeStream(bis, null, options);
    	bis.close();
    	
    	int orientation = ImageCompressor.getExifRotation(imgPath);
		System.out.println("---------->degree" + orientation);
		
    	double w = Math.ceil(options.outWidth / 320);
    	double h = Math.ceil(options.outHeight / 240);
    	double be = (w > h ? w : h);
    	if (be > 1){
    		options.inSampleSize = (int) be;
    	}
    	options.inJustDecodeBounds = false;
    	options.inPreferredConfig = Bitmap.Config.RGB_565;
    	
		// BitmapUtils.rotateBitmap gets the EXIF angle so the saved image stands upright.
		Bitmap rotatedBitmap = BitmapUtils.rotateBitmap(orientation, bitmap);
		
    	File file = new File(toPath);
    	try {
    		FileOutputStream out = new FileOutputStream(file);
    		// Saves at JPEG quality 100, so only the downscaling makes the file smaller.
    		if (rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)){
    			out.flush();
    			out.close();
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    		// If writing fails, the caller gets the original file back instead of an exception.
    		return new File(imgPath);
    	} finally {
    		// Frees the bitmap's pixels whether or not the write succeeded.
    		if (rotatedBitmap != null && !rotatedBitmap.isRecycled()){
    			rotatedBitmap.recycle();
    		}
    	}
    	return file;
    }
}
