// Plain stand-in for the Baidu location SDK's options; only the scan interval and GPS switch are used.
package com.baidu.location;

public class LocationClientOption {

    int scanSpan = 1000;
    boolean openGps;

    /**
     * Ignored; Baidu converts fixes to this coordinate type, this stub never does.
     */
    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
