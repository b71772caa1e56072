// Stand-in for the AMap SDK (no map renderer, GPS, navigation engine or geocoding server here).
package com.amap.api.maps.model;

public class MyLocationStyle {
    private long interval;
    private int myLocationType;

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        myLocationType = type;
        return this;
    }

    public long getInterval() {
        return interval;
    }

    public int getMyLocationType() {
        return myLocationType;
    }
}
