/*
 * Reads the installed package's version name through PackageManager when the object is created.
 */
package com.alsaza.dianxiaobao.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersion {
	
	private Context context;
	private PackageManager packageManager;
	private PackageInfo packageInfo;
	
	public AppVersion(Context context) {
		this.context = context;
		loadPackageInfo();
	}
	
	public void loadPackageInfo() {
		packageManager = context.getPackageManager();
		try {
			// If the lookup throws, the exception is swallowed and packageInfo stays null.
			packageInfo = packageManager.getPackageInfo(context.getPackageName(),
					PackageManager.GET_ACTIVITIES);
		} catch (Exception e) {
		}
	}
	
	public String getVersionName() {
		return packageInfo.versionName;
	}
	
	public boolean isSameString (String a, String b) {
		// Compares exactly and is case-sensitive; a null first argument throws.
		return a.equals(b);
	}
}
