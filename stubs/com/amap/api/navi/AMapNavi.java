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
    private NaviLatLng routeStart;
    private NaviLatLng routeEnd;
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

    /**
     * Ignored here.
     */
    public void setIsNaviTravelView(boolean naviTravelView) {
    }

    /** No voice here. */
    public void setUseInnerVoice(boolean useInnerVoice, boolean callBackText) {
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

    /**
     * Always succeeds with the next route id and plans no path, unlike AMap, which computes a real
     * route.
     */
    public boolean calculateRideRoute(NaviLatLng from, NaviLatLng to) {
        if (destroyed) {
            return false;
        }
        routeStart = from;
        routeEnd = to;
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

    public NaviLatLng getRouteStart() {
        return routeStart;
    }

    public NaviLatLng getRouteEnd() {
        return routeEnd;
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
}
