package com.zy.elecyc.module.system.ui;

import android.app.Activity;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zy.elecyc.AppDriver;
import com.zy.elecyc.R;
import com.zy.elecyc.SplashActivity;
import com.zy.elecyc.module.user.ui.UserLoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementWebViewActivityTest {
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.close();
    }

    /** Taps the link with this text inside the shown dialog's message. */
    private void tapLink(String link) {
        TextView text = withText(app.dialog().getWindow().getDecorView(), link);
        Spanned spanned = (Spanned) text.getText();
        int start = spanned.toString().indexOf(link);
        spanned.getSpans(start, start + link.length(), ClickableSpan.class)[0].onClick(text);
        app.settle();
    }

    private static TextView withText(View v, String part) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = withText(((ViewGroup) v).getChildAt(i), part);
            if (found != null) return found;
        }
        return null;
    }

    private static WebView web(Activity page) {
        return page.findViewById(R.id.wv);
    }

    @Test
    public void consentLinkOpensTheAgreementWithCommonParamsAndBackClosesIt() throws Exception {
        AppDriver.setLocale("zh-CN");
        app.launch();
        tapLink("《用户协议》");

        Activity page = app.current();
        assertEquals(UserAgreementWebViewActivity.class, page.getClass());
        Uri loaded = Uri.parse(shadowOf(web(page)).getLastLoadedUrl());
        assertEquals("https://h5.scooter.example/agreement", loaded.buildUpon().clearQuery().build().toString());
        assertEquals("1", loaded.getQueryParameter("fromNative"));
        assertEquals("android", loaded.getQueryParameter("platform"));

        Object bridge = shadowOf(web(page)).getJavascriptInterface("android");
        Method postMessage = bridge.getClass().getDeclaredMethod("postMessage", String.class);
        postMessage.setAccessible(true);
        postMessage.invoke(bridge, "{\"method\":\"back\"}");
        app.settle();
        assertTrue(page.isFinishing());
        assertEquals(SplashActivity.class, app.current().getClass());
        assertNotNull(app.dialog()); // the consent question is still waiting
    }

    @Test
    public void loginAgreementDialogLinkOpensThePrivacyPolicy() {
        AppDriver.setLocale("zh-CN");
        app.start(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), UserLoginActivity.class));
        app.type("@et_phone", "13800000000").type("请输入密码", "123456").tap("立即登录");
        tapLink("《隐私政策》");

        Activity page = app.current();
        assertEquals(UserAgreementWebViewActivity.class, page.getClass());
        assertEquals("https://h5.scooter.example/privacy",
                Uri.parse(shadowOf(web(page)).getLastLoadedUrl()).buildUpon().clearQuery().build().toString());
    }
}
