// Plain stand-in for the Baidu map SDK's BaiduMap: it keeps the map status and the location shown;
// animateMapStatus moves the status at once and reports onMapStatusChangeFinish.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

    private MapStatus mapStatus = new MapStatus(new LatLng(0, 0), new Point(0, 0), 12f);
    private OnMapStatusChangeListener listener;
    private MyLocationData locationData;
    private boolean myLocationEnabled;

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus mapStatus);

        void onMapStatusChangeStart(MapStatus mapStatus, int reason);

        void onMapStatusChange(MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        if (myLocationEnabled) {
            locationData = data;
        }
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.listener = listener;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        MapStatus target = update.mapStatus;
        mapStatus = new MapStatus(target.target != null ? target.target : mapStatus.target,
                mapStatus.targetScreen, target.zoom);
        // Listeners run synchronously before this method returns, whereas the real SDK reports
        // them later as the animation plays.
        if (listener != null) {
            listener.onMapStatusChangeStart(mapStatus);
            listener.onMapStatusChange(mapStatus);
            listener.onMapStatusChangeFinish(mapStatus);
        }
    }
}
