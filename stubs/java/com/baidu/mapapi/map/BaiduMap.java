// Stand-in for the Baidu map SDK (a map renderer, not rebuilt here): keeps the overlays, status and
// listeners the app gives it, places markers on a plain Mercator projection and draws no tiles.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Status changes land at once and are reported afterwards on the main thread as a single start,
 * change and finish call, even when nothing moved, whereas the Baidu map reports the steps of its
 * animations and gestures. This view takes taps but no drag or pinch, so only calls to this class
 * move the map.
 */
public class BaiduMap {
    private static final double R = 6378137;

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new CopyOnWriteArrayList<>();
    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12, minZoom = 3, maxZoom = 21;
    private InfoWindow infoWindow;
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMapStatus(MapStatusUpdate update) {
        final MapStatus start = getMapStatus();
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            double x0 = x(b.southwest.longitude), x1 = x(b.northeast.longitude);
            double y0 = y(b.southwest.latitude), y1 = y(b.northeast.latitude);
            target = new LatLng(lat((y0 + y1) / 2), lon((x0 + x1) / 2));
            double mpp = Math.max((x1 - x0) / mapView.mapWidth(), (y1 - y0) / mapView.mapHeight());
            if (mpp > 0) zoom = (float) (18 - Math.log(mpp) / Math.log(2));
        }
        if (update.status != null) {
            if (update.status.target != null) target = update.status.target;
            if (!Float.isNaN(update.status.zoom)) zoom = update.status.zoom;
        }
        zoom = Math.max(minZoom, Math.min(maxZoom, zoom + update.zoomBy));
        mapView.requestLayout();
        mapView.invalidate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusListener == null) return;
                MapStatus status = getMapStatus();
                statusListener.onMapStatusChangeStart(start);
                statusListener.onMapStatusChange(status);
                statusListener.onMapStatusChangeFinish(status);
            }
        });
    }

    /** Applied at once, without animation. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public MapStatus getMapStatus() {
        double mpp = metersPerPixel(), cx = x(target.longitude), cy = y(target.latitude);
        double dx = mapView.mapWidth() / 2.0 * mpp, dy = mapView.mapHeight() / 2.0 * mpp;
        return new MapStatus(target, zoom, new LatLngBounds(new LatLng(lat(cy + dy), lon(cx + dx)),
                new LatLng(lat(cy - dy), lon(cx - dx))));
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoom = max;
        minZoom = min;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        mapView.invalidate();
    }

    /** No compass is drawn. */
    public void setCompassPosition(Point point) {
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
        mapView.invalidate();
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
        mapView.invalidate();
    }

    public MyLocationConfiguration getLocationConfiguration() {
        return locationConfiguration;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlays.add(overlay);
        mapView.postInvalidate();
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<>();
        for (OverlayOptions o : options) added.add(o.createOverlay());
        overlays.addAll(added);
        mapView.postInvalidate();
        return added;
    }

    /** The overlays on the map, in the order they were added. */
    public List<Overlay> getOverlays() {
        return new ArrayList<>(overlays);
    }

    /** Removes every overlay and the info window; may be called off the main thread. */
    public void clear() {
        overlays.clear();
        mapView.postInvalidate();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            hideInfoWindow();
        } else {
            final InfoWindow shown = infoWindow;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (infoWindow == shown) hideInfoWindow();
                }
            });
        }
    }

    /** Shows the window's view as a child of the map view; a tap on it calls the window's listener. */
    public void showInfoWindow(final InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        mapView.addView(window.descriptor.view);
        window.descriptor.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window.listener != null) window.listener.onInfoWindowClick();
            }
        });
    }

    public void hideInfoWindow() {
        if (infoWindow != null) mapView.removeView(infoWindow.descriptor.view);
        infoWindow = null;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    /** Hands a tap on the marker to the app's listener, as a tap on its icon does. */
    public boolean performMarkerClick(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** A tap at view point (px, py): the topmost marker whose icon covers it, else the map. */
    void tap(float px, float py) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            Overlay o = overlays.get(i);
            if (o instanceof Marker && iconBounds((Marker) o).contains((int) px, (int) py)) {
                performMarkerClick((Marker) o);
                return;
            }
        }
        if (mapClickListener != null) {
            double mpp = metersPerPixel();
            mapClickListener.onMapClick(new LatLng(lat(y(target.latitude) - (py - mapView.mapHeight() / 2.0) * mpp),
                    lon(x(target.longitude) + (px - mapView.mapWidth() / 2.0) * mpp)));
        }
    }

    /** The icon's rectangle in view pixels; its bottom centre sits on the marker's position. */
    Rect iconBounds(Marker marker) {
        Point p = toScreen(marker.getPosition());
        int w = marker.getIcon() == null ? 0 : marker.getIcon().getBitmap().getWidth();
        int h = marker.getIcon() == null ? 0 : marker.getIcon().getBitmap().getHeight();
        return new Rect(p.x - w / 2, p.y - h, p.x - w / 2 + w, p.y);
    }

    Point toScreen(LatLng p) {
        double mpp = metersPerPixel();
        return new Point((int) Math.round(mapView.mapWidth() / 2.0 + (x(p.longitude) - x(target.longitude)) / mpp),
                (int) Math.round(mapView.mapHeight() / 2.0 - (y(p.latitude) - y(target.latitude)) / mpp));
    }

    List<Overlay> overlays() {
        return overlays;
    }

    InfoWindow infoWindow() {
        return infoWindow;
    }

    /** The location to mark, or null when the layer is off or has no data. */
    MyLocationData shownLocation() {
        return myLocationEnabled ? locationData : null;
    }

    // Zoom z shows 2^(18 - z) Mercator metres per pixel.
    private double metersPerPixel() {
        return Math.pow(2, 18 - zoom);
    }

    private static double x(double lon) {
        return R * Math.toRadians(lon);
    }

    private static double y(double lat) {
        return R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
    }

    private static double lon(double x) {
        return Math.toDegrees(x / R);
    }

    private static double lat(double y) {
        return Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}
