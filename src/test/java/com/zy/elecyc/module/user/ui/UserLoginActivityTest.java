/*
 * Drives the domestic login page with taps and typing, then checks where each path lands and which
 * token the session holds. setUp fixes the zh-CN locale, gives each test a fresh phone from a
 * static counter, pre-agrees privacy and launches the app onto the login page. Password and code
 * logins end on the main tabs when the backend holds a device, and on the no-device page
 * otherwise. The agreement tick, the gate dialog, server refusals and empty input are checked
 * along the way.
 */
package com.zy.elecyc.module.user.ui;

import android.app.Activity;
import android.widget.TextView;

import com.zy.elecyc.AppDriver;
import com.zy.elecyc.MainTabActivity;
import com.zy.elecyc.module.system.ui.UserAgreementWebViewActivity;
import com.zy.elecyc.module.system.ui.WebViewActivity;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Domestic sign-in: password and code login, the agreement gate and links, the input checks. */
@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
    private static int next;
    private final AppDriver app = new AppDriver();
    private final BackendServer backend = AppDriver.backend();
    private String phone;

    @Before
    public void setUp() {
        AppDriver.setLocale("zh-CN");
        // 1370000 plus four counter digits keeps the phones apart across tests that share one
        // backend.
        phone = String.format("1370000%04d", next++);
        PreferenceUtil.putBoolean(RuntimeEnvironment.getApplication(), "sp_is_agree_privacy", true);
        app.launch().waitFor(1000);
    }

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void passwordLoginWithDeviceOpensMainTabs() {
        backend.addUser(phone, "secret1", "Ann");
        backend.addDevice(phone, "DL" + phone, "Bike", 1, "GX-1");
        // Tapping @ll_agreement ticks the agreement, so login goes ahead without the gate dialog.
        app.type("@et_phone", phone).type("请输入密码", "secret1").tap("@ll_agreement").tap("立即登录");

        assertEquals(MainTabActivity.class, app.current().getClass());
        // The session token must be the one the backend issued for this phone.
        assertEquals(backend.tokenOf(phone), UserManager.getToken());
    }

    @Test
    public void codeLoginSendsCodeCountsDownAndSubmitsTheSixthDigit() {
        Activity login = app.current();
        // The phone is not registered first; the code flow still succeeds, and it lands on the
        // no-device page below.
        app.tap("验证码登录").type("@et_phone", phone).tap("@ll_agreement").tap("获取验证码");

        assertEquals(VerifyCodeActivity.class, app.current().getClass());
        assertEquals("发送成功", app.toast());
        TextView send = (TextView) app.find("@tv_send");
        // The countdown starts at 60 s with the button disabled, and it reads 59 s one second
        // later.
        assertEquals("60s后可重新获取验证码", send.getText().toString());
        assertFalse(send.isEnabled());
        app.waitFor(1000);
        assertEquals("59s后可重新获取验证码", send.getText().toString());
        // Another 60 s runs past zero, which restores the label and enables the button; a resend
        // starts again at 60.
        app.waitFor(60_000);
        assertEquals("发送验证码", send.getText().toString());
        assertTrue(send.isEnabled());
        app.tap("@tv_send");
        assertEquals("60s后可重新获取验证码", send.getText().toString());

        String code = backend.lastCode(phone);
        // Five of the six digits must not submit; the full code does.
        app.type("@verify_code_view", code.substring(0, 5));
        assertEquals(VerifyCodeActivity.class, app.current().getClass());
        app.type("@verify_code_view", code);

        // A new phone signs up without a device: the no-device page, and the login page is closed.
        assertEquals(NoDeviceActivity.class, app.current().getClass());
        assertTrue(login.isFinishing());
        assertEquals(backend.tokenOf(phone), UserManager.getToken());
    }

    @Test
    public void codeLoginWhoseDeviceListFailsStillClosesTheLoginPage() {
        Activity login = app.current();
        app.tap("验证码登录").type("@et_phone", phone).tap("@ll_agreement").tap("获取验证码");
        // The device-list request after sign-in fails once, yet the app still opens the no-device
        // page and finishes login.
        backend.failNext("/device/list");
        app.type("@verify_code_view", backend.lastCode(phone));

        assertEquals(NoDeviceActivity.class, app.current().getClass());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongCodeIsRefusedByTheServer() {
        app.tap("验证码登录").type("@et_phone", phone).tap("@ll_agreement").tap("获取验证码");
        // Chooses a code that cannot equal the real one: a real code starting with 0 is not
        // 111111, and any other real code is not 000000.
        String wrong = backend.lastCode(phone).startsWith("0") ? "111111" : "000000";

        app.type("@verify_code_view", wrong);

        assertEquals("验证码错误", app.toast());
        assertEquals(VerifyCodeActivity.class, app.current().getClass());
        assertNull(UserManager.getUserEntity());
    }

    @Test
    public void emptyPhoneIsRefusedAndCodeModeStays() {
        // The agreement is ticked and a password is filled, so the empty phone is the only fault.
        app.tap("@ll_agreement").type("请输入密码", "secret1").tap("立即登录");
        assertEquals("手机号不能为空", app.toast());

        // In code mode, asking for a code with no phone must not leave the login page.
        app.tap("验证码登录").tap("获取验证码");
        assertEquals(UserLoginActivity.class, app.current().getClass());
    }

    @Test
    public void untickedAgreementAsksFirstAndAgreeingLogsIn() {
        backend.addUser(phone, "secret1", "Ann");
        // Without the tick, login opens the reminder dialog; refusing closes it and signs no one
        // in.
        app.type("@et_phone", phone).type("请输入密码", "secret1").tap("立即登录");
        assertTrue(app.has("温馨提示"));
        app.tap("不同意");
        assertNull(app.dialog());
        assertNull(UserManager.getUserEntity());

        // Agreeing in the dialog carries on with the login, and this user has no device, hence the
        // no-device page.
        app.tap("立即登录").tap("同意");

        assertEquals(NoDeviceActivity.class, app.current().getClass());
        assertEquals(backend.tokenOf(phone), UserManager.getToken());
    }

    @Test
    public void agreementLinksOpenTheirPages() {
        app.tapLink("《隐私政策》");
        assertEquals(WebViewActivity.class, app.current().getClass());
        // The web page gets its URL in the extra_url extra, while the agreement screen below reads
        // it from url.
        assertEquals("https://h5.scooter.example/privacy?fromNative=1", app.current().getIntent().getStringExtra("extra_url"));
        // Tapping login while unticked opens the gate dialog, whose links are tested next.
        app.back().tap("立即登录");

        // The gate dialog's own links open the agreement screen.
        app.tapLink("《用户协议》");
        assertEquals(UserAgreementWebViewActivity.class, app.current().getClass());
        assertEquals("https://h5.scooter.example/agreement?fromNative=1", app.current().getIntent().getStringExtra("url"));
    }
}
