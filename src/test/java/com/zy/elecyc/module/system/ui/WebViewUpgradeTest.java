/*
 * Runs firmware upgrades from the upgrade H5 page against a simulated vehicle and the test
 * backend. Each test registers a firmware image with a product line and a version pair, opens the
 * page for the vehicle, posts getUpgradeInfo or upgrade, and compares the JavaScript callbacks
 * returned, in order, with the image the vehicle ends up holding. The vehicle can drop a packet,
 * lose its link or refuse, which is how the tests reach the resend, failure, recovery and error
 * paths.
 */
package com.zy.elecyc.module.system.ui;

import android.app.Activity;

import com.zy.elecyc.AppDriver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Random;

import app.web.WebLauncher;
import vehicle.Vehicle;
import vehicle.VehicleRig;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static vehicle.VehicleRig.post;

/** Firmware upgrades from the H5 page: the vehicle's version, the backend's newest image, the transfer. */
@RunWith(RobolectricTestRunner.class)
public class WebViewUpgradeTest {
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Seeding Random with the size makes the image for a given size the same on every run, so
     * assertArrayEquals compares against a known image.
     */
    private static byte[] image(int size) {
        byte[] image = new byte[size];
        new Random(size).nextBytes(image);
        return image;
    }

    /**
     * Goes to the home screen with the vehicle first, then opens the upgrade URL carrying its did.
     */
    private Activity upgradePage(Vehicle vehicle, String did) {
        VehicleRig.home(app, vehicle);
        return app.openPage(WebLauncher.buildNativeUrl("https://h5.vendor.example/device/upgrade?did=" + did));
    }

    @Test
    public void upgradeFoundAndRunToSuccessOverTheRhProtocol() {
        Vehicle vehicle = VehicleRig.signedInWithVehicle("V6001", 1, "246810");
        byte[] image = image(10000);
        AppDriver.backend().addFirmware("ECYC", "1.0.0", "1.0.1", image, "fixes");
        Activity page = upgradePage(vehicle, "V6001");
        vehicle.losePacket(2, false); // sent again once the vehicle's acknowledgements lack it

        String info = post(app, page, "{\"method\":\"getUpgradeInfo\"}").get(0);
        // The info must name the backend's newer 1.0.1 as the target and the vehicle's 1.0.0 as
        // the current version.
        assertTrue(info, info.matches("getDeviceUpgradeInfo\\(\\{.*\"firmVerCode\":\"1.0.1\",.*\"currentFirmVerCode\":\"1.0.0\".*"));
        List<String> js = post(app, page, "{\"method\":\"upgrade\"}");
        // A 10000-byte image reports 10, 36, 63 and 90 between 0, 5 and upgradeSuccess. The resent
        // packet leaves this list unchanged.
        assertEquals("[upgradeProgress(0), upgradeProgress(5), upgradeProgress(10), upgradeProgress(36), upgradeProgress(63), "
                + "upgradeProgress(90), upgradeSuccess()]", js.toString());
        assertArrayEquals(image, vehicle.firmware());
    }

    @Test
    public void linkLostDuringAnRhUpgradeFailsItAndLetsTheNextOneRun() {
        Vehicle vehicle = VehicleRig.signedInWithVehicle("V6004", 1, "246810");
        byte[] image = image(10000);
        AppDriver.backend().addFirmware("ECYC", "1.0.0", "1.0.1", image, "fixes");
        Activity page = upgradePage(vehicle, "V6004");

        // Losing the third packet with the flag true ends the first upgrade; its callbacks are not
        // checked.
        vehicle.losePacket(3, true);
        post(app, page, "{\"method\":\"upgrade\"}");
        // Waits until the vehicle is verified again before the second try, which must run to
        // success and deliver the full image.
        VehicleRig.until(app, vehicle::isVerified);
        List<String> js = post(app, page, "{\"method\":\"upgrade\"}");
        assertEquals("upgradeSuccess()", js.get(js.size() - 1));
        assertArrayEquals(image, vehicle.firmware());
    }

    @Test
    public void jieliUpgradeGoesThroughTheOtaUpgrader() {
        // Type 2 with the JL product line takes the other upgrader, whose third callback is
        // progress 50.
        Vehicle vehicle = VehicleRig.signedInWithVehicle("JL6002", 2, "246810");
        byte[] image = image(3000);
        AppDriver.backend().addFirmware("JL", "1.0.0", "1.0.1", image, "fixes");
        Activity page = upgradePage(vehicle, "JL6002");

        List<String> js = post(app, page, "{\"method\":\"upgrade\"}");
        assertEquals("upgradeProgress(50)", js.get(2));
        assertEquals("upgradeSuccess()", js.get(js.size() - 1));
        assertArrayEquals(image, vehicle.firmware());
    }

    @Test
    public void noUpgradeARefusalOrAnEmptyDownloadEndsInAnErrorInThePagesLanguage() {
        // The vehicle reports firmware 1.0.0 and hardware 7.7.7, and no firmware is registered
        // yet.
        Vehicle vehicle = VehicleRig.signedInWithVehicle("V6003", 1, "246810").setVersion("1.0.0", "7.7.7");
        Activity page = upgradePage(vehicle, "V6003");

        // With no newer image, the info holds only the current versions.
        assertEquals("[getDeviceUpgradeInfo({\"currentHardVer\":\"7.7.7\",\"currentFirmVerCode\":\"1.0.0\"})]",
                post(app, page, "{\"method\":\"getUpgradeInfo\"}").toString());
        // With nothing to download, the upgrade stops after progress 0 with the zh-CN download
        // error.
        assertEquals("[upgradeProgress(0), getError('下载升级包失败，请重试')]", post(app, page, "{\"method\":\"upgrade\"}").toString());
        AppDriver.backend().addFirmware("ECYC", "7.7.7", "1.0.1", image(5000), "fixes");
        vehicle.setRefuseUpgrade(true);
        // Once an image exists the download gets past progress 5, but the refusing vehicle ends it
        // in upgradeError.
        assertEquals("[upgradeProgress(0), upgradeProgress(5), upgradeError('升级失败')]", post(app, page, "{\"method\":\"upgrade\"}").toString());

        app.back();
        // Under en-US the reopened page gets its error in English, and the empty image fails at
        // the download, so no firmware reaches the vehicle.
        AppDriver.setLocale("en-US");
        AppDriver.backend().addFirmware("ECYC", "7.7.7", "1.0.2", new byte[0], "empty");
        page = app.openPage(WebLauncher.buildNativeUrl("https://h5.vendor.example/device/upgrade?did=V6003"));
        assertEquals("[upgradeProgress(0), getError('Upgrade failed, please try again')]", post(app, page, "{\"method\":\"upgrade\"}").toString());
        assertNull(vehicle.firmware());
    }
}
