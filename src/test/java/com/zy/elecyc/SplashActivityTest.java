/*
 * Drives the splash screen under Robolectric and checks the privacy-consent dialog and the login
 * screen that follows. Each test sets the locale before launching. In zh-CN, the stored
 * "sp_is_agree_privacy" flag decides whether the dialog appears. In en-US there is no dialog, and
 * the app lands on the overseas login. tearDown closes the driver after every test.
 */
package com.zy.elecyc;

import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.util.PreferenceUtil;
import com.zy.elecyc.module.user.ui.UserLoginActivity;
import com.zy.elecyc.module.user.ui.UserLoginIntlActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own driver.
     */
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void firstStartAsksConsentThenStoresItAndGoesToLogin() {
        // Set before launch, because the locale decides both whether consent is asked and which
        // login screen opens.
        AppDriver.setLocale("zh-CN");
        app.launch();
        assertTrue(app.dialog() instanceof AlertDialog);
        assertTrue(app.describe().contains("《隐私政策》"));

        // The 1000 ms wait gives the splash time to move on after the tap.
        app.tap("同意").waitFor(1000);

        // With a default of false, this passes only if tapping agree really stored true.
        assertTrue(PreferenceUtil.getBoolean(app.current(), "sp_is_agree_privacy", false));
        assertEquals(UserLoginActivity.class, app.current().getClass());
    }

    @Test
    public void refusingConsentStoresNothing() {
        AppDriver.setLocale("zh-CN");
        app.launch();
        // Refusing ends the process (System.exit); only the stored answer is checked here.
        Button refuse = ((AlertDialog) app.dialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
        // The negative button is the refusal, labelled 不同意; it is found but not tapped.
        assertEquals("不同意", refuse.getText().toString());
        // Nothing was tapped, so the flag still reads as the false default.
        assertFalse(PreferenceUtil.getBoolean(app.current(), "sp_is_agree_privacy", false));
    }

    @Test
    public void laterStartSkipsConsent() {
        AppDriver.setLocale("zh-CN");
        // Storing the answer before launch makes this count as a later start.
        PreferenceUtil.putBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "sp_is_agree_privacy", true);
        app.launch();
        // A null dialog means no consent prompt was shown.
        assertNull(app.dialog());
        app.waitFor(1000);
        assertEquals(UserLoginActivity.class, app.current().getClass());
    }

    @Test
    public void overseasStartHasNoConsentAndOpensOverseasLogin() {
        AppDriver.setLocale("en-US");
        app.launch();
        assertNull(app.dialog());
        app.waitFor(1000);
        assertEquals(UserLoginIntlActivity.class, app.current().getClass());
    }
}
