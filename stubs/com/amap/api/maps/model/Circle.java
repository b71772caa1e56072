// Stand-in for the AMap SDK (no map renderer, GPS, navigation engine or geocoding server here).
package com.amap.api.maps.model;

public final class Circle {
    private final CircleOptions options;
    private boolean removed;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    public CircleOptions getOptions() {
        return options;
    }

    public void remove() {
        // Only sets a flag; getCircles drops it later.
        removed = true;
    }

    public boolean isRemoved() {
        return removed;
    }
}
