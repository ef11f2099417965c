// Stand-in for the Baidu location SDK (a location device, not rebuilt here).
package com.baidu.location;

/** A fix; both coordinates are Double.MIN_VALUE when there is none. */
public class BDLocation {
    private final double latitude;
    private final double longitude;

    public BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
