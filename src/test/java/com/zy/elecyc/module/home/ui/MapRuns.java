package com.zy.elecyc.module.home.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.navi.AMapNavi;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.zy.elecyc.AppDriver;
import com.zy.elecyc.module.user.entity.UserEntity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.session.UserManager;
import app.util.PreferenceUtil;
import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** What the map tests share: a signed-in user with a car, the AMap stand-in reset, map apps, the map on screen. */
public final class MapRuns {
    private MapRuns() {
    }

    /** Resets the AMap stand-in and quiets the app's HTTP log. */
    public static void reset() {
        java.util.logging.Logger.getLogger("").setLevel(java.util.logging.Level.WARNING);
        AMapLocationClient.clearSimulatedLocation();
        GeocodeSearch.clearAddresses();
        AMapNavi.destroy();
    }

    /** A user with one car (did) on the stand-in, signed in as the login stores it, consent given. */
    public static BackendServer signIn(String phone, String did) throws Exception {
        BackendServer backend = AppDriver.backend();
        backend.addUser(phone, "123456", "rider");
        if (did != null) {
            backend.addDevice(phone, did, "Car " + did, 1, "GX-" + did);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(backend.getBaseUrl() + "user/login").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"phone\":\"" + phone + "\",\"password\":\"123456\"}").getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        UserManager.saveUser(new Gson().fromJson(JsonParser.parseString(reply).getAsJsonObject().get("data"), UserEntity.class));
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "sp_is_agree_privacy", true);
        return backend;
    }

    public static void grantLocation() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Installs a map app (com.autonavi.minimap or com.baidu.BaiduMap) with a launcher activity. */
    public static void installApp(String pkg) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The H5 page on the web screen calls window.android.postMessage(json). */
    public static void postFromPage(Activity web, String json) throws Exception {
        android.webkit.WebView view = find(web.getWindow().getDecorView(), android.webkit.WebView.class);
        Object bridge = shadowOf(view).getJavascriptInterface("android");
        java.lang.reflect.Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(bridge, json);
    }

    /** The map on the screen or page. */
    public static AMap mapOf(Activity activity) {
        return mapIn(activity.getWindow().getDecorView()).getMap();
    }

    public static MapView mapIn(View v) {
        return find(v, MapView.class);
    }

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
            if (m.getOptions().getIcon().getResourceId() == icon) found.add(m);
        }
        return found;
    }
}
