/*
 * Receives Baidu location fixes, keeps the latest coordinates in static fields shared by all
 * instances, and forwards each fix to the one registered callback. Null fixes are dropped without
 * touching the stored values.
 */
package com.alsaza.dianxiaobao.tab4;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;

/**
 * 定位监听：保存最近一次定位，并转交当前界面
 */
public class LocationReceiver implements BDLocationListener {

	/**
	 * Stays 0.0 until the first non-null fix arrives.
	 */
	private static double latitude = 0.0;
	private static double longitude = 0.0;

	/**
	 * Only one callback at a time: setListener replaces it, and null stops forwarding while
	 * coordinates are still stored.
	 */
	private LocationCallback listener;

	public interface LocationCallback {
		void onLocation(BDLocation location);
	}

	public void setListener(LocationCallback listener) {
		this.listener = listener;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null) {
			return;
		}
		latitude = location.getLatitude();
		longitude = location.getLongitude();
		if (listener != null) {
			listener.onLocation(location);
		}
	}

	public static double getLatitude() {
		return latitude;
	}

	public static double getLongitude() {
		return longitude;
	}
}
