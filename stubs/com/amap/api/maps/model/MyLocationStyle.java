// Stand-in for the AMap SDK (no map renderer, GPS, navigation engine or geocoding server here).
package com.amap.api.maps.model;

/** The location layer's style; no layer is drawn here, so nothing is kept. */
public class MyLocationStyle {

    public MyLocationStyle interval(long interval) {
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        return this;
    }
}
