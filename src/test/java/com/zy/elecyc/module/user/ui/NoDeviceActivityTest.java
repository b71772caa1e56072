/*
 * Checks the pages a signed-in user without a vehicle lands on: logout, links to the bind and
 * log-off web pages, the share tip dialog and banner, and the move to the main tabs once a device
 * exists. Each test signs in through start, which sets the locale, registers the user and any
 * share tip on the backend, pre-agrees privacy and launches the app. A static counter gives each
 * test its own phone number, so records left by earlier tests do not collide.
 */
package com.zy.elecyc.module.user.ui;

import android.widget.TextView;

import com.zy.elecyc.AppDriver;
import com.zy.elecyc.MainTabActivity;
import com.zy.elecyc.R;
import com.zy.elecyc.module.system.entity.RefreshDeviceEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.session.UserManager;
import app.util.PreferenceUtil;
import backend.BackendServer;
import bus.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The no-device pages of a signed-in user without a vehicle, domestic and overseas. */
@RunWith(RobolectricTestRunner.class)
public class NoDeviceActivityTest {
    /**
     * Static, so it keeps counting across test instances: phones run 13500000000, 13500000001 and
     * so on, and %04d keeps them at 11 digits.
     */
    private static int next;
    private final AppDriver app = new AppDriver();
    private final BackendServer backend = AppDriver.backend();
    private String phone;

    @Before
    public void setUp() {
        phone = String.format("1350000%04d", next++);
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** Signs in on the stand-in as the login does and starts the app (Splash routes on). */
    private void start(String locale, String areaCode, int shareType) {
        AppDriver.setLocale(locale);
        backend.addIntlUser(areaCode, phone, "secret1", "Ann");
        if (shareType > 0) {
            // The tip is filed under the account text the backend uses: the bare phone at home, or
            // "+" plus area code, a space and the phone overseas. Its rid is 7, which the receive
            // URLs below carry.
            backend.setShareTip(areaCode == null ? phone : "+" + areaCode + " " + phone, 7, shareType, "Tom shares <b>E-Bike</b>");
        }
        // Pre-agreeing privacy keeps the consent prompt from holding up the launch.
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "sp_is_agree_privacy", true);
        AppDriver.signInIntl(phone, "secret1", areaCode);
        app.launch().waitFor(1000);
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() {
        start("zh-CN", null, 0);
        assertEquals(NoDeviceActivity.class, app.current().getClass());
        // Kept so the test can show that the server no longer accepts it after logout.
        String token = UserManager.getToken();

        app.tap("退出登录");

        assertEquals(UserLoginActivity.class, app.current().getClass());
        assertEquals("退出登录成功", app.toast());
        assertNull(UserManager.getUserEntity());
        assertFalse(backend.isTokenValid(token));
    }

    @Test
    public void addDeviceAndLogOffOpenTheirPages() {
        start("zh-CN", null, 0);
        app.tap("添加车辆");
        assertEquals("https://mobile.ride-portal.example/device/bind?fromNative=1", app.openedWebUrl());
        // Back returns to the no-device page before the log-off link is tapped.
        app.back().waitFor(1000).tap("注销账号");
        assertEquals("https://mobile.ride-portal.example/logoff?fromNative=1", app.openedWebUrl());
    }

    @Test
    public void sharedCarTipShowsItsDialogAndOpensTheReceivePage() {
        start("zh-CN", null, 1);

        assertTrue(app.has("共享车辆") && app.has("Tom shares E-Bike"));
        // Closing the dialog leaves a banner whose text is the handle-share string.
        app.tap("@tv_cancel").waitFor(1000);
        assertEquals(app.current().getString(R.string.intl_handle_share_car), ((TextView) app.find("@tv_share_tip")).getText().toString());

        app.tap("@tv_handle_share");

        assertEquals("https://mobile.ride-portal.example/device/receiveCar?fromNative=1&rid=7", app.openedWebUrl());
    }

    @Test
    public void overseasKeyTipDialogOpensTheReceivePageAndBackIsBlocked() {
        start("en-US", "49", 2);
        // Area code 49 under en-US lands on the overseas page, which shows the key tip (share type
        // 2).
        assertEquals(NoDeviceIntlActivity.class, app.current().getClass());
        assertTrue(app.has("Shared key"));

        app.tap("@tv_handle");
        assertEquals("https://h5.app.example/device/receiveKey?fromNative=1&rid=7", app.openedWebUrl());

        // The first back leaves the web page. The second is blocked, so the overseas page stays
        // current and is not finishing.
        app.back().back();
        assertEquals(NoDeviceIntlActivity.class, app.current().getClass());
        assertFalse(app.current().isFinishing());
    }

    @Test
    public void withoutTipItStaysUntilADeviceIsBound() {
        start("zh-CN", null, 0);
        assertFalse(app.has("@ll_share_tip"));
        assertNull(app.dialog());

        // A refresh with no device keeps the page. After the backend adds a device, the same event
        // moves the app to the main tabs.
        EventBus.getDefault().post(new RefreshDeviceEvent());
        app.settle();
        assertEquals(NoDeviceActivity.class, app.current().getClass());

        backend.addDevice(phone, "DN" + phone, "Bike", 1, "GX-1");
        EventBus.getDefault().post(new RefreshDeviceEvent());
        app.settle();
        assertEquals(MainTabActivity.class, app.current().getClass());
    }
}
