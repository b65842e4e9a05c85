/*
 * Checks the app's storage, fine location and camera permissions and asks for them through an
 * activity.
 */
package com.alsaza.dianxiaobao.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {
	
	private Context context;
	private Activity activity;
	private String[] permissions = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.CAMERA
    };
	
	public PermissionChecker(Context context, Activity activity) {
		this.context = context;
		this.activity = activity;
	}
	
	/**
	 * Returns the first denied permission, checked in order: storage, then location, then camera.
	 * It returns an empty string when all three are granted.
	 */
	public String findDeniedPermission(){
		String permission = "";
		for (String string : permissions) {
			int permissionCheck = ContextCompat.checkSelfPermission(context, string);
			if (permissionCheck != PackageManager.PERMISSION_GRANTED){
				permission = string;
				return permission;
			}
		}
		return permission;
	}
	
	public void requestPermissions(int requestCode, String ... permissions){
		// The user's answer comes back to the activity with the same requestCode.
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}
}
