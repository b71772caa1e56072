/*
 * Checks that the agreement links in the splash consent dialog and in the login page's agreement
 * dialog open UserAgreementWebViewActivity at the matching page. The first test also checks the
 * common query parameters. It then checks that the page's back message finishes the page and
 * returns to the splash screen, where the consent question is still showing.
 */
package com.zy.elecyc.module.system.ui;

import android.app.Activity;
import android.net.Uri;

import com.zy.elecyc.AppDriver;
import com.zy.elecyc.SplashActivity;
import com.zy.elecyc.module.user.ui.UserLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementWebViewActivityTest {
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void consentLinkOpensTheAgreementWithCommonParamsAndBackClosesIt() throws Exception {
        AppDriver.setLocale("zh-CN");
        app.launch();
        app.tapLink("《用户协议》");

        Activity page = app.current();
        assertEquals(UserAgreementWebViewActivity.class, page.getClass());
        Uri loaded = Uri.parse(AppDriver.lastLoadedUrl(page));
        // Clearing the query leaves only the page address to compare, so the parameters the app
        // adds can be checked one by one below.
        assertEquals("https://h5.scooter.example/agreement", loaded.buildUpon().clearQuery().build().toString());
        assertEquals("1", loaded.getQueryParameter("fromNative"));
        assertEquals("android", loaded.getQueryParameter("platform"));

        AppDriver.postMessage(page, "{\"method\":\"back\"}");
        app.settle();
        assertTrue(page.isFinishing());
        assertEquals(SplashActivity.class, app.current().getClass());
        assertNotNull(app.dialog()); // the consent question is still waiting
    }

    @Test
    public void loginAgreementDialogLinkOpensThePrivacyPolicy() {
        AppDriver.setLocale("zh-CN");
        app.start(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), UserLoginActivity.class));
        // The login tap is what brings up the dialog holding the privacy link that is tapped next.
        app.type("@et_phone", "13800000000").type("请输入密码", "123456").tap("立即登录");
        app.tapLink("《隐私政策》");

        Activity page = app.current();
        assertEquals(UserAgreementWebViewActivity.class, page.getClass());
        assertEquals("https://h5.scooter.example/privacy",
                Uri.parse(AppDriver.lastLoadedUrl(page)).buildUpon().clearQuery().build().toString());
    }
}
