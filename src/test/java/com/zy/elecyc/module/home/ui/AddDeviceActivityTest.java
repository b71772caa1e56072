/*
 * Tests the add-device page opened directly by Intent after a sign-in. Scanning a QR code fills in
 * the device number, and adding binds the device on the backend under the trimmed name. Bad input
 * keeps the page open and binds nothing. The scan test runs in native graphics mode. The second
 * test checks the toasts for an empty number and for one already owned by another user.
 */
package com.zy.elecyc.module.home.ui;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zy.elecyc.AppDriver;
import com.zy.elecyc.module.mine.ui.ScanActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceActivityTest {
    private final AppDriver app = new AppDriver();
    private final BackendServer backend = AppDriver.backend();

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Sets the locale as well, so the Chinese labels tapped below are the ones on screen.
     */
    private void signIn(String phone) {
        AppDriver.setLocale("zh-CN");
        backend.addUser(phone, "123456", "Rider");
        AppDriver.signIn(phone, "123456");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scannedNumberFillsTheFieldAndTheDeviceIsBoundUnderItsName() throws Exception {
        signIn("13920000001");
        app.start(new Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class));
        Activity page = app.current();

        // Tapping scan first shows a permission explanation; ScanActivity opens only after 允许.
        app.tap("扫码");
        assertTrue(app.describe().contains("权限申请"));
        app.tap("允许");
        Activity scan = app.current();
        assertEquals(ScanActivity.class, scan.getClass());
        // The camera app writes its picture of the code where it was asked to, then answers OK.
        app.answerCaptureWithQrCode(scan, "DA0001", 200);

        // After the scan result the driver is back on the very same page instance.
        assertEquals(page, app.current());
        assertEquals("DA0001", ((EditText) app.find("@et_device_no")).getText().toString());
        // The name is typed with spaces around it, and the record below holds "Blue Bike", so the
        // spaces are trimmed on the way to the backend.
        app.type("@et_device_name", " Blue Bike ").tap("添加");

        assertEquals("添加成功", app.toast());
        // A successful add closes the page.
        assertTrue(page.isFinishing() || page.isDestroyed());
        JsonObject bound = backend.devicesOf("13920000001").getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("DA0001", bound.get("did").getAsString());
        assertEquals("Blue Bike", bound.get("deviceName").getAsString());
    }

    @Test
    public void missingOrTakenNumberKeepsThePageAndBindsNothing() {
        backend.addUser("13920000003", "123456", "Owner");
        // Another user owns DA0002 first, so the signed-in user's attempt is refused as taken.
        backend.addDevice("13920000003", "DA0002", "Theirs", 1, "GX-2");
        signIn("13920000002");
        app.start(new Intent(RuntimeEnvironment.getApplication(), AddDeviceActivity.class));
        Activity page = app.current();

        // With no number typed, tapping add only gives the prompt toast.
        app.tap("添加");
        assertEquals("请输入设备号", app.toast());
        app.type("@et_device_no", "DA0002").tap("添加");
        assertEquals("设备已被其他用户绑定", app.toast());
        assertEquals(page, app.current());
        // Neither attempt bound any device to this user.
        assertEquals(0, backend.devicesOf("13920000002").getAsJsonArray().size());
    }
}
