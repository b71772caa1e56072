/*
 * Posts the H5 page's Bluetooth bridge messages to a WebViewActivity and checks both the
 * JavaScript calls sent back and the state of the Vehicle behind the link. VehicleRig.post returns
 * the list of calls the page received for one message, so most assertions compare the whole reply
 * list. Tests that call VehicleRig.home connect the vehicle first. The test that skips it checks
 * the refusal when no status has been read.
 */
package com.zy.elecyc.module.system.ui;

import android.app.Activity;

import com.zy.elecyc.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.web.WebLauncher;
import vehicle.Vehicle;
import vehicle.VehicleRig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static vehicle.VehicleRig.post;

/** The H5 page's Bluetooth methods, posted as a page posts them, against the stand-in vehicle. */
@RunWith(RobolectricTestRunner.class)
public class WebViewBluetoothTest {
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.close();
    }

    private static String config(String params) {
        // Wraps the given key-value text as the params of a config message; for example,
        // "\"name\":\"vol\",\"vol\":60" gives method config with name vol and vol 60.
        return "{\"method\":\"config\",\"params\":{" + params + "}}";
    }

    @Test
    public void settingsAreReadSentAndAcknowledged() {
        Vehicle vehicle = VehicleRig.signedInWithVehicle("V4001", 1, "246810");
        VehicleRig.home(app, vehicle);
        Activity page = app.openPage(WebLauncher.buildNativeUrl("https://h5.vendor.example/device/setUp?did=V4001"));

        List<String> js = post(app, page, "{\"method\":\"getConfig\"}");
        // getConfig can send several calls, so only the last one is matched against the settings
        // read from the vehicle.
        assertTrue(js.toString(), js.get(js.size() - 1).matches("getBluetoothConfigSuccess\\(\\{.*\"autoLock\":1,.*\"vol\":48,.*"));
        assertEquals("[getOK()]", post(app, page, config("\"name\":\"vol\",\"vol\":60")).toString());
        assertEquals("60", vehicle.setting("vol"));
        assertEquals("[getOK()]", post(app, page, config("\"name\":\"autolock\",\"enabled\":0")).toString());
        assertEquals("0", vehicle.setting("autolock"));
        assertEquals("[getOK()]", post(app, page, config("\"name\":\"onestart\",\"enabled\":1,\"did\":\"V4001\"")).toString());
        assertEquals("1", vehicle.setting("onestart"));
        // Turning on one-start with a did stores the vehicle's own MAC as the auto-connect
        // address.
        assertEquals(vehicle.mac, vehicle.autoMac());
        // a setting the vehicle refuses
        assertEquals("[getError('蓝牙操作失败')]", post(app, page, config("\"name\":\"wheel\"")).toString());

        js = post(app, page, "{\"method\":\"soundSettings\"}");
        assertTrue(js.toString(), js.get(0).matches("getBluetoothConfigSuccess\\(\\{.*\"volume\":50,.*"));
        assertEquals("[getOK()]", post(app, page, config("\"name\":\"volume\",\"value\":80")).toString());
        // Volume 80 is written as the first of the seven voice values held by the vehicle.
        assertArrayEquals(new int[]{80, 1, 1, 0, 1, 1, 0}, vehicle.voice());
    }

    @Test
    public void soundSettingBeforeAnyStatusIsRefused() {
        VehicleRig.signedInWithVehicle("V4004", 1, "246810");
        Activity page = app.openPage(WebLauncher.buildNativeUrl("https://h5.vendor.example/device/setUp?did=V4004"));

        // Without VehicleRig.home the app has no vehicle status yet, so even a valid volume
        // setting is answered with the error.
        assertEquals("[getError('蓝牙操作失败')]", post(app, page, config("\"name\":\"volume\",\"value\":80")).toString());
    }

    @Test
    public void scanReportsNearbyVehiclesToThePage() {
        VehicleRig.signedInWithVehicle("V4002", 1, "246810");
        // The name contains an apostrophe to check that it is escaped as \' inside the quoted
        // scanResult argument.
        Vehicle.attach("C0:FF:EE:99:00:01", "GML-Tom's", "");
        Activity page = app.openPage(WebLauncher.buildNativeUrl("https://h5.vendor.example/device/bind"));

        post(app, page, "{\"method\":\"startBtScan\"}");
        // Gives the scan time to report the attached vehicle before the last loaded URL is read.
        app.waitFor(600);
        assertTrue(AppDriver.lastLoadedUrl(page), AppDriver.lastLoadedUrl(page).endsWith("scanResult('GML-Tom\\'s', 'C0:FF:EE:99:00:01')"));
        post(app, page, "{\"method\":\"stopBtScan\"}");
        app.waitFor(600);
        // Stopping the scan leaves about:blank as the last loaded URL.
        assertEquals("about:blank", AppDriver.lastLoadedUrl(page));
    }

    @Test
    public void onlineStatusAndUnbindFollowTheLink() {
        Vehicle vehicle = VehicleRig.signedInWithVehicle("V4003", 1, "246810");
        VehicleRig.home(app, vehicle);
        Activity page = app.openPage(WebLauncher.buildNativeUrl("https://h5.vendor.example/device/setUp?did=V4003"));

        assertEquals("[btOnlineStatus(1)]", post(app, page, "{\"method\":\"getBtOnlineStatus\"}").toString());
        post(app, page, "{\"method\":\"unbind\",\"params\":{\"did\":\"V4003\"}}");
        // Unbind sends an M command that carries the vehicle password; after that the password is
        // cleared and the link is dropped.
        assertEquals("[M,246810]", vehicle.commands("M").toString());
        assertNull(vehicle.password());
        assertFalse(vehicle.isConnected());
        // Once the link is gone, the page is told status 0.
        assertEquals("[btOnlineStatus(0)]", post(app, page, "{\"method\":\"getBtOnlineStatus\"}").toString());
    }
}
