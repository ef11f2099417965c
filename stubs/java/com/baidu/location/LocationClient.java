// Stand-in for the Baidu location SDK (a location device, not rebuilt here): start() reports the
// device's last known location from Android's LocationManager (GPS, else network), on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Only the device's cached last fixes are read, so a device that has never located reports no fix,
 * whereas the Baidu client runs its own positioning.
 */
public class LocationClient {
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            Location l = option.isOpenGps() ? locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            if (l == null) l = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            BDLocation location = l == null ? new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE)
                    : new BDLocation(l.getLatitude(), l.getLongitude());
            if (option.getScanSpan() >= 1000) handler.postDelayed(this, option.getScanSpan());
            else started = false;
            for (BDLocationListener listener : new ArrayList<>(listeners)) listener.onReceiveLocation(location);
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (started) return;
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }
}
