/*
 * Tests the destination picker for ride navigation. It covers searching for a place, showing its
 * distance and marker, and the permission steps that lead to NaviActivity with a running route.
 * openFromHome signs in with a car whose model lists CanNavi and launches the app. It then posts
 * two bus events: a version report, then a Bluetooth online event, after which the home page's
 * navigation tile is tapped. Starting navigation asks for background location first and then for
 * the battery-optimisation exemption, each answered by hand through Robolectric shadows.
 */
package com.zy.elecyc.module.home.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.navi.AMapNavi;
import com.zy.elecyc.AppDriver;
import com.zy.elecyc.R;
import com.zy.elecyc.common.bluetooth.event.OnOfflineEvent;
import com.zy.elecyc.common.bluetooth.event.ReceiveEvent;
import com.zy.elecyc.module.system.ui.NaviActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.util.PackageUtil;
import backend.BackendServer;
import bus.EventBus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NaviSelectPositionActivityTest {
    private final AppDriver app = new AppDriver();
    /**
     * Set by openFromHome; the blank-keyword test reads its place-query log.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        AppDriver.setLocale("zh-CN");
        MapRuns.grantLocation();
        // This simulated position is the route start checked later.
        AMapLocationClient.setSimulatedLocation(30.2741, 120.1551);
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** The home page's navigation tile, shown for a car whose model can navigate and tappable while the car is linked. */
    private NaviSelectPositionActivity openFromHome(String phone) throws Exception {
        // The device id ends with the phone's last four digits, so 13900000911 gives DNS0911.
        backend = MapRuns.signIn(phone, "DNS" + phone.substring(7));
        // The model's feature list contains CanNavi, which the navigation tile is shown for.
        backend.setModel("_1.0.0", "[\"CanNavi\"]", null);
        app.launch().waitFor(1000);
        // what the vehicle link reports: the car's version, then its verified connection
        EventBus.getDefault().post(new ReceiveEvent("USW1.0.0,HW1.0.0"));
        app.settle();
        // TY_BT with true reports the Bluetooth link as online, which makes the tile tappable.
        EventBus.getDefault().post(new OnOfflineEvent(OnOfflineEvent.Type.TY_BT, true));
        // The wait lets the picker open and find the phone's location.
        app.settle().tap("蓝牙导航").waitFor(1000);
        return (NaviSelectPositionActivity) app.current();
    }

    @Test
    public void aSearchShowsPlacesAndAPickStartsRideNavigation() throws Exception {
        NaviSelectPositionActivity screen = openFromHome("13900000911");
        AppDriver.backend().addPlace("西湖文化广场", "杭州市下城区", "地标", 30.2841, 120.1551);
        // Before any search, only the phone's marker is drawn.
        assertEquals(1, MapRuns.markers(MapRuns.mapOf(screen), R.drawable.anchor_point).size());

        app.type("@et_keyword", "西湖文化").tap("西湖文化广场");
        // The two points are 0.01° of latitude apart at the same longitude. At about 111195 m per
        // degree that is 1111.95 m, shown with two decimals and 米.
        assertEquals("1111.95米", ((TextView) app.find("@tv_distance")).getText().toString());
        assertEquals(30.2841, MapRuns.markers(MapRuns.mapOf(screen), R.drawable.destination_point).get(0).getOptions().getPosition().latitude, 1e-9);

        // background location first, then the battery-optimisation exemption
        AppDriver.setStatic(PackageUtil.class, "lastClickTime", 0L);   // the tile's tap was under 800 ms ago
        // Tapping start asks for background location before anything else.
        app.tap("开始导航");
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, asked.requestedPermissions);
        // Granted before delivering the result, so the page finds the permission held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once background location is granted, the page starts the battery-optimisation request
        // for a result.
        ShadowActivity.IntentForResult battery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.intent.getAction());
        // The app is marked exempt before OK is returned, so the page goes on to navigation.
        shadowOf((PowerManager) screen.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(screen.getPackageName(), true);
        shadowOf(screen).receiveResult(battery.intent, Activity.RESULT_OK, null);
        app.settle();

        assertEquals(NaviActivity.class, app.current().getClass());
        AMapNavi navi = AMapNavi.getInstance(screen);
        // The route runs from the phone's simulated location to the picked place.
        assertEquals(30.2741, navi.getRouteStart().getLatitude(), 1e-9);
        assertEquals(30.2841, navi.getRouteEnd().getLatitude(), 1e-9);
        assertTrue(navi.isNaviRunning());
    }

    @Test
    public void approximateLocationAloneStillLocates() {
        // Both are denied at the start, so the page requests them when it opens.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        app.start(new android.content.Intent(RuntimeEnvironment.getApplication(), NaviSelectPositionActivity.class));
        NaviSelectPositionActivity screen = (NaviSelectPositionActivity) app.current();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Fine is denied and coarse granted; the results assume the request listed fine before
        // coarse.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        app.settle();
        assertEquals(1, MapRuns.markers(MapRuns.mapOf(screen), R.drawable.anchor_point).size());
    }

    @Test
    public void aBlankKeywordIsNotSearched() throws Exception {
        openFromHome("13900000912");
        // The count of queries already made, so only queries from the typing below are noticed.
        int asked = backend.placeQueries().size();
        app.type("@et_keyword", "   ");
        assertEquals(asked, backend.placeQueries().size());
        // No result list is shown.
        assertFalse(app.has("@lv_poi"));
    }
}
