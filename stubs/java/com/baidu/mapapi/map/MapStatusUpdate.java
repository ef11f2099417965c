// Stand-in for the Baidu map SDK (a map renderer, not rebuilt here).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

/** A change of the map status; BaiduMap applies it. */
public class MapStatusUpdate {
    final MapStatus status;
    final LatLngBounds bounds;
    final float zoomBy;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds, float zoomBy) {
        this.status = status;
        this.bounds = bounds;
        this.zoomBy = zoomBy;
    }
}
