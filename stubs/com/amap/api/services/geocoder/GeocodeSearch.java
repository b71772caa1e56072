// Stand-in for the AMap SDK (no map renderer, GPS, navigation engine or geocoding server here).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers reverse-geocode queries from a table the run fills (putAddress): the nearest entry within
 * the query radius, with code 1000; with none in reach it reports code 1804 (network error) and no result.
 */
public class GeocodeSearch {
    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private record Entry(double latitude, double longitude, String address) {
    }

    private static final List<Entry> addresses = new ArrayList<>();

    private OnGeocodeSearchListener listener;

    /**
     * The context is ignored here.
     */
    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Entry nearest = null;
            double best = query.getRadius();
            for (Entry e : addresses) {
                double d = distance(query.getPoint(), e);
                if (d <= best) {
                    best = d;
                    nearest = e;
                }
            }
            if (listener == null) {
                return;
            }
            if (nearest != null) {
                listener.onRegeocodeSearched(new RegeocodeResult(new RegeocodeAddress(nearest.address)), 1000);
            } else {
                listener.onRegeocodeSearched(null, 1804);
            }
        });
    }

    // For a run: what the geocoding server knows.

    public static void putAddress(double latitude, double longitude, String address) {
        addresses.add(new Entry(latitude, longitude, address));
    }

    public static void clearAddresses() {
        addresses.clear();
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLonPoint p, Entry e) {
        double dLat = Math.toRadians(e.latitude - p.getLatitude());
        double dLng = Math.toRadians(e.longitude - p.getLongitude());
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(p.getLatitude())) * Math.cos(Math.toRadians(e.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
