/*
 * Tests the car-location page opened from the home page's tile. It checks the car marker at the
 * position the backend reports, the phone's marker, the address and the distance. It also checks
 * recentring the camera on either marker, launching Baidu or AMap navigation, and the location
 * prompt when permission is missing. home() signs in, places the car and the phone 0.01° of
 * latitude apart, and launches the app. Markers are told apart by their drawable resource.
 */
package com.zy.elecyc.module.home.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.zy.elecyc.AppDriver;
import com.zy.elecyc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import app.util.CoordinateConverter;
import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() {
        AppDriver.setLocale("zh-CN");
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** Signs in with a car the stand-in places at 31.2304,121.4737 and opens the home page. */
    private void home(String phone, String did) throws Exception {
        // MapRuns.signIn also stores consent, so the launch passes the splash without a dialog.
        BackendServer backend = MapRuns.signIn(phone, did);
        backend.setLocation(did, 31.2304, 121.4737, "上海市", "人民广场");
        // The phone sits 0.01° north of the car, about 1.11 km at the same longitude, which is why
        // "1.1" is expected on the page.
        AMapLocationClient.setSimulatedLocation(31.2404, 121.4737);
        app.launch().waitFor(1000);
    }

    /**
     * Compares both coordinates to within 1e-6 degrees.
     */
    private static void assertAt(double lat, double lng, LatLng at) {
        assertEquals(lat, at.latitude, 1e-6);
        assertEquals(lng, at.longitude, 1e-6);
    }

    @Test
    public void showsTheCarWhereTheServerHasItAndMeAndCentresOnEither() throws Exception {
        // Granted before launch, so the page draws the phone's marker without asking.
        MapRuns.grantLocation();
        home("13900000801", "DML801");
        app.tap("车辆位置");

        assertEquals(MyLocationActivity.class, app.current().getClass());
        AMap map = MapRuns.mapOf(app.current());
        // The car's marker uses home_car_current_location and the phone's uses anchor_point.
        assertAt(31.2304, 121.4737, MapRuns.markers(map, R.drawable.home_car_current_location).get(0).getOptions().getPosition());
        assertAt(31.2404, 121.4737, MapRuns.markers(map, R.drawable.anchor_point).get(0).getOptions().getPosition());
        assertTrue(app.has("上海市人民广场"));
        assertTrue(app.has("1.1"));
        // The camera opens centred on the car.
        assertAt(31.2304, 121.4737, map.getCameraPosition().target);

        app.tap("我");
        assertAt(31.2404, 121.4737, map.getCameraPosition().target);
        // Recentring on the phone doesn't add a second phone marker.
        assertEquals(1, MapRuns.markers(map, R.drawable.anchor_point).size());
        app.tap("车辆");
        assertAt(31.2304, 121.4737, map.getCameraPosition().target);
    }

    @Test
    public void navigatesToTheCarWithBaiduInBd09OrWithAmapAsIs() throws Exception {
        MapRuns.grantLocation();
        // With both apps installed the chooser has two items. Item 0 starts the baidumap intent
        // and item 1 starts the AMap one, as the order of the started intents shows.
        MapRuns.installApp("com.baidu.BaiduMap");
        MapRuns.installApp("com.autonavi.minimap");
        home("13900000802", "DML802");
        app.tap("车辆位置").tap("导航");
        ((AlertDialog) app.dialog()).getListView().performItemClick(null, 0, 0);
        // Settles back on the page before the second navigation tap.
        app.settle().tap("导航");
        ((AlertDialog) app.dialog()).getListView().performItemClick(null, 1, 1);
        app.settle();

        List<Intent> sent = app.startedOutside();
        Uri baidu = sent.get(0).getData();
        assertEquals("baidumap", baidu.getScheme());
        assertEquals("bd09ll", baidu.getQueryParameter("coord_type"));
        // For Baidu, the destination is the car's position run through gcj02ToBd09, with the two
        // results joined by a comma. The AMap intent below carries the coordinates unconverted.
        double[] bd09 = CoordinateConverter.gcj02ToBd09(31.2304, 121.4737);
        assertEquals(bd09[0] + "," + bd09[1], baidu.getQueryParameter("destination"));
        Intent amap = sent.get(1);
        assertEquals("com.autonavi.minimap", amap.getPackage());
        assertEquals("31.2304", amap.getData().getQueryParameter("lat"));
        assertEquals("121.4737", amap.getData().getQueryParameter("lon"));
    }

    @Test
    public void withoutLocationPermissionAsksFirst() throws Exception {
        // No grantLocation here, so the page has to ask.
        home("13900000803", "DML803");
        app.tap("车辆位置");
        // The page's own explanation shows before the system request.
        assertTrue(app.has("我们需要获取您的位置信息，用于在地图上显示您的位置"));

        app.tap("允许");
        MyLocationActivity screen = (MyLocationActivity) app.current();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        // Until permission is granted, no phone marker is drawn.
        assertTrue(MapRuns.markers(MapRuns.mapOf(screen), R.drawable.anchor_point).isEmpty());

        MapRuns.grantLocation();
        // Permissions are granted in the shadow first, so the state the page sees matches the
        // results it is handed.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        app.settle();
        assertAt(31.2404, 121.4737, MapRuns.markers(MapRuns.mapOf(screen), R.drawable.anchor_point).get(0).getOptions().getPosition());
    }
}
