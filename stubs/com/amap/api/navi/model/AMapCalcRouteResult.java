// Stand-in for the AMap SDK (no map renderer, GPS, navigation engine or geocoding server here).
package com.amap.api.navi.model;

public class AMapCalcRouteResult {

    public AMapCalcRouteResult(int[] routeIds) {
    }
}
