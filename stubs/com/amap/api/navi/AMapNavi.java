// Stand-in for the AMap SDK (no map renderer, GPS, navigation engine or geocoding server here).
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapException;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Plans a straight route and reports it on the main looper; while navigation runs, a run pushes the
 * engine's updates with simulateNaviInfo and simulateArrive.
 */
public class AMapNavi {
    private static final int NAVI_TYPE_EMULATOR = 2;
    private static AMapNavi instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private boolean destroyed;
    private boolean naviTravelView;
    private boolean useInnerVoice;
    private NaviLatLng routeStart;
    private NaviLatLng routeEnd;
    private int routeLength;
    private int routeCount;
    private boolean running;
    private int naviType;

    private AMapNavi() {
    }

    public static synchronized AMapNavi getInstance(Context context) throws AMapException {
        if (context == null) {
            throw new AMapException("context is null");
        }
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.destroyed = true;
            instance.running = false;
            instance.listeners.clear();
            instance = null;
        }
    }

    public void setIsNaviTravelView(boolean naviTravelView) {
        this.naviTravelView = naviTravelView;
    }

    public void setUseInnerVoice(boolean useInnerVoice, boolean callBackText) {
        this.useInnerVoice = useInnerVoice;
    }

    /** The engine is ready at once; a new listener hears onInitNaviSuccess on the main looper. */
    public void addAMapNaviListener(AMapNaviListener listener) {
        if (destroyed || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        main.post(() -> {
            if (listeners.contains(listener)) {
                listener.onInitNaviSuccess();
            }
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public boolean calculateRideRoute(NaviLatLng from, NaviLatLng to) {
        if (destroyed) {
            return false;
        }
        routeStart = from;
        routeEnd = to;
        routeLength = (int) Math.round(distance(from, to));
        int[] routeIds = {++routeCount};
        post(l -> {
            l.onCalculateRouteSuccess(routeIds);
            l.onCalculateRouteSuccess(new AMapCalcRouteResult(routeIds));
        });
        return true;
    }

    public boolean startNavi(int naviType) {
        if (destroyed || routeStart == null) {
            return false;
        }
        this.naviType = naviType;
        running = true;
        post(l -> l.onStartNavi(naviType));
        return true;
    }

    public void stopNavi() {
        running = false;
    }

    // For a run: what the code asked for, and the engine's updates while navigation runs.

    public boolean isNaviTravelView() {
        return naviTravelView;
    }

    public boolean isUseInnerVoice() {
        return useInnerVoice;
    }

    public NaviLatLng getRouteStart() {
        return routeStart;
    }

    public NaviLatLng getRouteEnd() {
        return routeEnd;
    }

    /** Metres along the straight route. */
    public int getRouteLength() {
        return routeLength;
    }

    public boolean isNaviRunning() {
        return running;
    }

    /** Calls onNaviInfoUpdate on every listener; false (and no call) when navigation is not running. */
    public boolean simulateNaviInfo(NaviInfo info) {
        if (!running) {
            return false;
        }
        new ArrayList<>(listeners).forEach(l -> l.onNaviInfoUpdate(info));
        return true;
    }

    /** Ends navigation at the destination: onArriveDestination, then onEndEmulatorNavi for emulated navigation. */
    public boolean simulateArrive() {
        if (!running) {
            return false;
        }
        running = false;
        for (AMapNaviListener l : new ArrayList<>(listeners)) {
            l.onArriveDestination();
            if (naviType == NAVI_TYPE_EMULATOR) {
                l.onEndEmulatorNavi();
            }
        }
        return true;
    }

    private void post(Consumer<AMapNaviListener> call) {
        main.post(() -> new ArrayList<>(listeners).forEach(call));
    }

    /** Great-circle distance in metres. */
    private static double distance(NaviLatLng a, NaviLatLng b) {
        double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.getLatitude())) * Math.cos(Math.toRadians(b.getLatitude())) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
