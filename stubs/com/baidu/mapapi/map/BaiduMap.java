package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's map: it keeps the my-location switch and data, the map status
 * (centre and zoom) and the markers the code adds; nothing is rendered.
 */
public class BaiduMap {

    private boolean myLocationEnabled = false;
    private MyLocationData myLocationData = null;
    private MapStatus mapStatus = new MapStatus(null, 0);
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

    BaiduMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    /** Without a renderer there is no animation: the status changes at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
    }

    public void clear() {
        markers.clear();
    }

    public void addOverlay(MarkerOptions marker) {
        markers.add(marker);
    }
}
