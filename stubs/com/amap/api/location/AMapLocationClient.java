// Stand-in for the AMap SDK (no map renderer, GPS, navigation engine or geocoding server here).
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the position a run gives: setSimulatedLocation, else the system properties amap.lat and
 * amap.lng. Fixes reach the listener on the main looper; a continuous client hears each new position.
 */
public class AMapLocationClient {
    private static final List<AMapLocationClient> started = new ArrayList<>();
    private static double[] simulated;

    private final Context context;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) throws Exception {
        if (context == null) {
            throw new Exception("context is null");
        }
        this.context = context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (!started.contains(this)) {
            started.add(this);
        }
        deliverLater();
    }

    public void onDestroy() {
        started.remove(this);
        listener = null;
    }

    // For a run: where the device is.

    public static void setSimulatedLocation(double latitude, double longitude) {
        simulated = new double[]{latitude, longitude};
        for (AMapLocationClient client : new ArrayList<>(started)) {
            client.deliverLater();
        }
    }

    public static void clearSimulatedLocation() {
        simulated = null;
    }

    /**
     * Unlike the SDK, which repeats fixes at its interval, a continuous client here hears only
     * startLocation and setSimulatedLocation.
     */
    private void deliverLater() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!started.contains(this)) {
                return;
            }
            if (option.isOnceLocation()) {
                started.remove(this);
            }
            if (listener != null) {
                listener.onLocationChanged(currentLocation());
            }
        });
    }

    private AMapLocation currentLocation() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return new AMapLocation(12); // missing location permission
        }
        double[] position = simulated;
        String lat = System.getProperty("amap.lat");
        String lng = System.getProperty("amap.lng");
        if (position == null && lat != null && lng != null) {
            position = new double[]{Double.parseDouble(lat), Double.parseDouble(lng)};
        }
        if (position == null) {
            return new AMapLocation(13); // no position: none set by setSimulatedLocation or amap.lat/amap.lng
        }
        return new AMapLocation(position[0], position[1]);
    }
}
