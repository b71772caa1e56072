package com.zy.elecyc.module.home.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.zy.elecyc.AppDriver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.List;

import app.util.PreferenceUtil;
import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** What the map tests share: a signed-in user with a car, map apps, the map on screen. */
public final class MapRuns {
    /**
     * Static helpers only; never instantiated.
     */
    private MapRuns() {
    }

    /** A user with one car (did) on the stand-in, signed in as the login stores it, consent given. */
    public static BackendServer signIn(String phone, String did) {
        BackendServer backend = AppDriver.backend();
        // The same password must be passed to AppDriver.signIn below, or the sign-in fails.
        backend.addUser(phone, "123456", "rider");
        // A null did gives a signed-in user with no car.
        if (did != null) {
            backend.addDevice(phone, did, "Car " + did, 1, "GX-" + did);
        }
        AppDriver.signIn(phone, "123456");
        // Consent is stored up front so launching does not stop at the privacy question.
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "sp_is_agree_privacy", true);
        return backend;
    }

    public static void grantLocation() {
        // Both fine and coarse are granted, which is the pair the map screens request.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Installs a map app (com.autonavi.minimap or com.baidu.BaiduMap) with a launcher activity. */
    public static void installApp(String pkg) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // A MAIN activity with LAUNCHER and DEFAULT makes the package show up as an installed,
        // launchable app.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The map on the screen or page. */
    public static AMap mapOf(Activity activity) {
        // Uses the first MapView in the window; with no map this throws a NullPointerException.
        return mapIn(activity.getWindow().getDecorView()).getMap();
    }

    public static MapView mapIn(View v) {
        return find(v, MapView.class);
    }

    /**
     * Depth-first and pre-order: v itself counts, the first match wins, and the result is null
     * when nothing matches.
     */
    public static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The markers drawn with this icon. */
    public static List<Marker> markers(AMap map, int icon) {
        List<Marker> found = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            // Markers are matched by drawable resource id, in the order getMarkers returns them;
            // the list is empty when none match.
            if (m.getOptions().getIcon().getResourceId() == icon) found.add(m);
        }
        return found;
    }
}
