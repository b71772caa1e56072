/*
 * Drives the overseas login page under en-US: choosing an area code from the searchable list, code
 * login, password login, and the checks before a code is sent. Accounts are registered on the
 * backend under an area code, and tokens are looked up as "+" plus the code, a space and the
 * phone. The page starts on +86.
 */
package com.zy.elecyc.module.user.ui;

import com.zy.elecyc.AppDriver;
import com.zy.elecyc.MainTabActivity;
import com.zy.elecyc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.session.UserManager;
import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Overseas sign-in: area code chosen from the list, code login and password login. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginIntlActivityTest {
    private static int next;
    private final AppDriver app = new AppDriver();
    private final BackendServer backend = AppDriver.backend();
    private String phone;

    @Before
    public void setUp() {
        AppDriver.setLocale("en-US");
        // 1510000 plus four counter digits gives each test its own phone.
        phone = String.format("1510000%04d", next++);
        app.launch().waitFor(1000);
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void codeLoginWithChosenAreaCodeOpensMainTabs() {
        backend.addIntlUser("49", phone, null, "Ben");
        backend.addDevice("+49 " + phone, "DI" + phone, "Bike", 1, "GX-1");
        android.app.Activity login = app.current();

        app.tap("+86");
        assertEquals(ChooseAreaCodeActivity.class, app.current().getClass());
        assertTrue(app.has("A") && app.has("Afghanistan") && app.has("+93"));
        // Typing ger keeps Germany and also Algeria, whose name contains ger, each under its
        // letter header. Afghanistan drops out.
        app.type("@et_search", "ger"); // the case of a letter does not matter
        assertTrue(app.has("G") && app.has("Germany") && app.has("A") && app.has("Algeria"));
        assertFalse(app.has("Afghanistan"));
        app.tap("Germany");

        // The chosen code replaces +86. Password mode shows the forgot-password link until code
        // mode is picked.
        assertTrue(app.has("+49"));
        assertTrue(app.has("Forgot password?"));
        app.tap("Log in with verification code");
        assertFalse(app.has("Forgot password?"));
        app.type("@et_phone", phone).tap("@ll_agreement").tap("Get verification code");
        assertEquals(VerifyCodeIntlActivity.class, app.current().getClass());
        assertTrue(app.has("+49 " + phone) && app.has("Resend in 60s"));

        // lastCode takes the area code as well as the phone, matching how the user was registered.
        app.type("@verify_code_view", backend.lastCode("49", phone));

        assertEquals(MainTabActivity.class, app.current().getClass());
        assertTrue(login.isFinishing());
        assertEquals(backend.tokenOf("+49 " + phone), UserManager.getToken());
    }

    @Test
    public void passwordLoginSendsTheAreaCode() {
        // No area code is chosen, so the default 86 goes with the password login. The user has no
        // device, hence the overseas no-device page.
        backend.addIntlUser("86", phone, "secret1", "Ben");
        app.type("@et_phone", phone).type("Password", "secret1").tap("@ll_agreement").tap("Log in");

        assertEquals(NoDeviceIntlActivity.class, app.current().getClass());
        assertEquals(backend.tokenOf("+86 " + phone), UserManager.getToken());
    }

    @Test
    public void sendingACodeNeedsAgreementThenAPhone() {
        // The agreement check comes before the phone check: unticked gives the agree-first toast,
        // and ticked with no phone gives the empty-phone toast.
        app.tap("Send me a code");
        assertEquals(app.current().getString(R.string.intl_toast_agree_first), app.toast());
        app.tap("@ll_agreement").tap("Send me a code");
        assertEquals(app.current().getString(R.string.intl_toast_phone_empty), app.toast());
        assertEquals(UserLoginIntlActivity.class, app.current().getClass());
    }
}
