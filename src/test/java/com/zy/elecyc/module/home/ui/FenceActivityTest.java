/*
 * Tests creating and editing a geofence on FenceActivity. The page is reached from the home page's
 * fence tile, then through an openFencePage message posted to the web page. setUp grants location,
 * fixes the phone at a point in Hangzhou and registers addresses for two points, so the map
 * centre, the shown address and the saved coordinates can all be checked. The first openFence call
 * signs in, launches and sets backend; later calls reuse the open web page and only post a new
 * message.
 */
package com.zy.elecyc.module.home.ui;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.google.gson.JsonObject;
import com.zy.elecyc.AppDriver;
import com.zy.elecyc.module.system.ui.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FenceActivityTest {
    private final AppDriver app = new AppDriver();
    /**
     * Null until the first openFence call; that call uses it to tell whether the app is already
     * launched.
     */
    private BackendServer backend;

    @Before
    public void setUp() {
        AppDriver.setLocale("zh-CN");
        MapRuns.grantLocation();
        // The phone's location becomes the centre of a new fence.
        AMapLocationClient.setSimulatedLocation(30.2741, 120.1551);
        GeocodeSearch.putAddress(30.2741, 120.1551, "杭州市西湖区");
        GeocodeSearch.putAddress(30.2841, 120.1651, "杭州市拱墅区");
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** From the home page's fence tile to the fence list page, which opens the fence (fid null: a new one). */
    private void openFence(String phone, String did, String fid) throws Exception {
        // Only the first call signs in and launches. Later calls pass a null phone, so the
        // WebViewActivity must still be current.
        if (backend == null) {
            backend = MapRuns.signIn(phone, did);
            app.launch().waitFor(1000).tap("电子围栏");
        }
        assertEquals(WebViewActivity.class, app.current().getClass());
        // For a new fence, fid is left out of the JSON. With fid F1 the message would read
        // {"method":"openFencePage","params":{"did":"DFN811","fid":"F1"}} and open that saved
        // fence.
        AppDriver.postMessage(app.current(), "{\"method\":\"openFencePage\",\"params\":{\"did\":\"" + did + "\""
                + (fid == null ? "" : ",\"fid\":\"" + fid + "\"") + "}}");
        // Lets the message be handled before the current screen is checked.
        app.settle();
        assertEquals(FenceActivity.class, app.current().getClass());
    }

    private CircleOptions circle() {
        // The first circle on the map is read as the fence.
        return MapRuns.mapOf(app.current()).getCircles().get(0).getOptions();
    }

    @Test
    public void aNewFenceIsSavedThenOpensWithItsNameAndRadius() throws Exception {
        openFence("13900000811", "DFN811", null);
        assertEquals(30.2741, circle().getCenter().latitude, 1e-6);
        // A new fence starts with radius 500, centred on the phone.
        assertEquals(500, circle().getRadius(), 0);
        assertTrue(app.has("杭州市西湖区"));
        // Tapping the option labelled 200 gives the saved radius of 200 checked below.
        app.tap("200").type("@et_fence_name", "家").tap("保存");

        assertEquals("添加成功", app.toast());
        assertEquals(WebViewActivity.class, app.current().getClass());
        JsonObject saved = backend.fencesOf("DFN811").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("家", saved.get("fenceName").getAsString());
        assertEquals(200, saved.get("radius").getAsInt());
        assertEquals(30.2741, saved.get("lat").getAsDouble(), 1e-6);

        // Reopening by the saved fid should load its name, radius and centre.
        openFence(null, "DFN811", saved.get("fid").getAsString());
        // A short wait lets the saved fence load before its fields are read.
        app.waitFor(100);
        assertEquals("家", ((EditText) app.find("@et_fence_name")).getText().toString());
        assertEquals(200, circle().getRadius(), 0);
        assertEquals(30.2741, circle().getCenter().latitude, 1e-6);
    }

    @Test
    public void movingAnEditedFenceSavesItsNewCentre() throws Exception {
        openFence("13900000812", "DFN812", null);
        app.type("@et_fence_name", "公司").tap("保存");
        String fid = backend.fencesOf("DFN812").getAsJsonArray().get(0).getAsJsonObject().get("fid").getAsString();
        openFence(null, "DFN812", fid);
        app.waitFor(100);

        // the user drags the map: the fence follows its centre
        AMap map = MapRuns.mapOf(app.current());
        // Moving the camera acts as the user's drag; the circle centre and the shown address
        // follow the new target.
        map.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(30.2841, 120.1651)));
        app.settle();
        assertEquals(30.2841, circle().getCenter().latitude, 1e-6);
        assertTrue(app.has("杭州市拱墅区"));
        // The option labelled 1 is saved as radius 1000, as the assertion below shows.
        app.tap("1").tap("保存");

        assertEquals("修改成功", app.toast());
        // Saving an opened fence updates it in place; the count stays at one.
        assertEquals(1, backend.fencesOf("DFN812").getAsJsonArray().size());
        JsonObject saved = backend.fencesOf("DFN812").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(30.2841, saved.get("lat").getAsDouble(), 1e-6);
        assertEquals(1000, saved.get("radius").getAsInt());
        assertEquals("公司", saved.get("fenceName").getAsString());
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        openFence("13900000813", "DFN813", null);
        // A name made only of spaces is refused as empty.
        app.type("@et_fence_name", "  ").tap("保存");
        assertEquals("请输入围栏名称", app.toast());
        assertEquals(FenceActivity.class, app.current().getClass());
        assertEquals(0, backend.fencesOf("DFN813").getAsJsonArray().size());
    }
}
