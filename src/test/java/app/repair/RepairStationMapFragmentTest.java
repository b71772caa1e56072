/*
 * Tests the repair tab's map page against a backend holding four stations around a simulated
 * position. With location granted it shows the three in range, nearest first, and centres on the
 * nearest; a marker tap selects that station and a page tap navigates there with Amap. The
 * permission prompt's allow and refuse paths are checked too.
 */
package app.repair;

import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.viewpager.widget.ViewPager;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.zy.elecyc.AppDriver;
import com.zy.elecyc.MainTabActivity;
import com.zy.elecyc.module.home.ui.MapRuns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RepairStationMapFragmentTest {
    private static final String ASK = "为了在地图上显示维修点和自己所处的位置，需要开启定位权限，是否开启";
    /**
     * Static, so setUp adds the stations to the backend only once per run rather than before each
     * test.
     */
    private static boolean stationsAdded;
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() {
        AppDriver.setLocale("zh-CN");
        // Every station lies on this longitude, north or south of this point.
        AMapLocationClient.setSimulatedLocation(45.5000, 100.5000);
        BackendServer backend = AppDriver.backend();
        if (!stationsAdded) {
            stationsAdded = true;
            backend.addStation("南站", "南路1号", 45.4900, 100.5000, null);   // ~1.1 km
            backend.addStation("北站", "北路2号", 45.5020, 100.5000, null);   // ~222 m
            backend.addStation("远站", "远路3号", 45.5200, 100.5000, null);   // ~2.2 km
            // This fourth station is the one the tests expect to stay off the map.
            backend.addStation("外站", "外路4号", 46.5000, 100.5000, null);   // over 100 km
        }
    }

    @After
    public void tearDown() {
        app.close();
    }

    private RepairStationMapFragment openTab(String phone) throws Exception {
        // Each test uses its own number; the password is DRS plus the number from index 7 on, so
        // 13900000901 gives DRS0901.
        MapRuns.signIn(phone, "DRS" + phone.substring(7));
        app.launch().waitFor(1000).tap("@tab_repair");
        // The repair page is the second of the tab fragments.
        return (RepairStationMapFragment) ((MainTabActivity) app.current()).getTabFragments().get(1);
    }

    /**
     * All stations share longitude 100.5, so only the latitude tells them apart.
     */
    private static void assertAt(double lat, LatLng at) {
        assertEquals(lat, at.latitude, 1e-6);
        assertEquals(100.5, at.longitude, 1e-6);
    }

    @Test
    public void listsNearbyStationsNearestFirstAndAPageTapNavigatesThere() throws Exception {
        MapRuns.grantLocation();
        MapRuns.installApp("com.autonavi.minimap");
        RepairStationMapFragment page = openTab("13900000901");

        // The station over 100 km away is left out, and the rest come in the order 222 m, 1.1 km,
        // 2.2 km.
        assertEquals(3, page.markers.size());
        assertAt(45.5020, page.markers.get(0).getOptions().getPosition());
        assertAt(45.4900, page.markers.get(1).getOptions().getPosition());
        assertAt(45.5200, page.markers.get(2).getOptions().getPosition());
        AMap map = MapRuns.mapIn(page.getView()).getMap();
        assertAt(45.5020, map.getCameraPosition().target);
        // The nearest station's distance is shown in metres.
        assertTrue(app.has("距离您222米"));

        // Tapping the third marker moves the pager to page 2 and re-centres the map on that
        // station.
        map.clickMarker(page.markers.get(2));
        app.settle();
        assertEquals(2, ((ViewPager) app.find("@vp")).getCurrentItem());
        assertAt(45.5200, map.getCameraPosition().target);

        // With Amap installed, tapping the page starts navigation in that app with the station's
        // coordinates as they are, without conversion.
        app.tap("远站");
        Intent navi = app.startedOutside().get(0);
        assertEquals("com.autonavi.minimap", navi.getPackage());
        assertEquals("45.52", navi.getData().getQueryParameter("lat"));
        assertEquals("100.5", navi.getData().getQueryParameter("lon"));
    }

    @Test
    public void asksForLocationAndTheAnswerReachesThePage() throws Exception {
        // Location is not granted here, so the page asks first and loads no stations.
        RepairStationMapFragment page = openTab("13900000902");
        assertTrue(app.has(ASK));
        assertTrue(page.markers.isEmpty());

        app.tap("允许");
        MainTabActivity screen = (MainTabActivity) app.current();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(1001, asked.requestCode);
        MapRuns.grantLocation();
        // The permission result is handed to the activity directly, using the request code and
        // permissions it asked with.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        app.settle();
        // Once granted, the page loads the same three stations.
        assertEquals(3, page.markers.size());
    }

    @Test
    public void refusedLocationLoadsNothingAndLocatingSaysWhy() throws Exception {
        RepairStationMapFragment page = openTab("13900000903");
        // Refusing closes the prompt without opening another dialog.
        app.tap("拒绝");
        assertNull(app.dialog());

        // Locating without permission only shows a toast explaining why; no stations load.
        app.tap("我的位置");
        assertEquals("暂无定位权限，请在设置中允许打开定位权限", app.toast());
        assertNull(app.dialog());
        assertTrue(page.markers.isEmpty());
    }
}
