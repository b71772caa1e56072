/*
 * Starts the splash with a user already signed in and checks where it goes. If the backend lists a
 * device for the user it opens the main tabs; if the stored token is refused it opens login. setUp
 * gives each test a new phone number, registers it on the backend, marks consent as given so no
 * dialog appears, and signs in before any launch.
 */
package com.zy.elecyc;

import com.zy.elecyc.module.user.entity.UserEntity;
import com.zy.elecyc.module.user.ui.UserLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.session.UserManager;
import app.util.PreferenceUtil;
import backend.BackendServer;

import static org.junit.Assert.assertEquals;

/** Splash with a stored user: the device list picks the next screen; a failed check goes to login. */
@RunWith(RobolectricTestRunner.class)
public class SplashSignedInTest {
    /**
     * Static, so it keeps counting across instances and each test gets its own number; for example
     * next = 7 gives 13610000007 through %04d.
     */
    private static int next;
    private final AppDriver app = new AppDriver();
    private final BackendServer backend = AppDriver.backend();
    private String phone;

    @Before
    public void setUp() {
        AppDriver.setLocale("zh-CN");
        phone = String.format("1361000%04d", next++);
        backend.addUser(phone, "secret1", "Ann");
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "sp_is_agree_privacy", true);
        AppDriver.signIn(phone, "secret1");
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void withADeviceOpensMainTabs() {
        backend.addDevice(phone, "DS" + phone, "Bike", 1, "GX-1");
        app.launch().waitFor(1000);
        assertEquals(MainTabActivity.class, app.current().getClass());
    }

    @Test
    public void refusedTokenOpensLogin() {
        UserEntity stale = UserManager.getUserEntity();
        // Replacing the saved token makes the server refuse the splash's check.
        stale.setToken("expired");
        UserManager.saveUser(stale);
        app.launch().waitFor(1000);
        assertEquals(UserLoginActivity.class, app.current().getClass());
    }
}
