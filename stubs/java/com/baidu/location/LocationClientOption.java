// Stand-in for the Baidu location SDK (a location device, not rebuilt here). Options for address,
// POI and crash reporting are accepted but give nothing: the stand-in reports coordinates only.
package com.baidu.location;

public class LocationClientOption {
    private int scanSpan;
    private boolean openGps;

    public void setLocationMode(LocationMode mode) {
    }

    /** The device's coordinates are reported unconverted. */
    public void setCoorType(String coorType) {
    }

    /** At least 1000: report again every scanSpan ms until stopped; less: report once. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public int getScanSpan() {
        return scanSpan;
    }

    /** Without it only the network provider is asked. */
    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public boolean isOpenGps() {
        return openGps;
    }

    public void setIsNeedAddress(boolean need) {
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIsNeedLocationDescribe(boolean need) {
    }

    public void setIsNeedLocationPoiList(boolean need) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }

    public enum LocationMode {
        Hight_Accuracy
    }
}
