// Stand-in for the AMap SDK (no map renderer, GPS, navigation engine or geocoding server here).
package com.amap.api.navi.model;

public class NaviInfo {
    private int iconType;
    private int curStepRetainDistance;
    private int pathRetainTime;

    public int getIconType() {
        return iconType;
    }

    public void setIconType(int iconType) {
        this.iconType = iconType;
    }

    /** Metres to the next turn. */
    public int getCurStepRetainDistance() {
        return curStepRetainDistance;
    }

    public void setCurStepRetainDistance(int metres) {
        curStepRetainDistance = metres;
    }

    /** Seconds left on the whole route. */
    public int getPathRetainTime() {
        return pathRetainTime;
    }

    public void setPathRetainTime(int seconds) {
        pathRetainTime = seconds;
    }
}
