// Stand-in for the Baidu search service (not reachable here): reverse geocoding is answered by the
// device's android.location.Geocoder (under Robolectric, set through ShadowGeocoder on getGeocoder()).
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
    private final Geocoder geocoder = new Geocoder(SDKInitializer.getContext());
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    /** Needs SDKInitializer.initialize first. */
    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public Geocoder getGeocoder() {
        return geocoder;
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Answers later on the main thread: the city is the address's locality, else an error result. */
    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (option.location == null) return false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                try {
                    List<Address> list = geocoder.getFromLocation(option.location.latitude, option.location.longitude, 1);
                    result.getAddressDetail().city = list == null || list.isEmpty() ? null : list.get(0).getLocality();
                    if (result.getAddressDetail().city == null) result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                } catch (IOException e) {
                    result.error = SearchResult.ERRORNO.NETWORK_ERROR;
                }
                if (listener != null) listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }
}
