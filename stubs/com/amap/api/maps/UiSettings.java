// Stand-in for the AMap SDK (no map renderer, GPS, navigation engine or geocoding server here).
package com.amap.api.maps;

public class UiSettings {

    UiSettings() {
    }

    /** No zoom controls are drawn here. */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
