/*
 * Exercises WebViewActivity as the host for the app's H5 pages: how the URL is built and loaded,
 * the title bar, the progress bar and the failure page, link handling, and the JavaScript bridge
 * methods posted through postMessage. Bridge replies are read back as the last javascript: URL the
 * WebView loaded. Tests that need a user call signIn, which adds a fresh phone number to the
 * shared backend each time. The pay tests register a package named com.tencent.mm and send replies
 * into WXPayEntryActivity through the SDK's own messaging.
 */
package com.zy.elecyc.module.system.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zy.elecyc.AppDriver;
import com.zy.elecyc.R;
import com.zy.elecyc.module.home.ui.FenceActivity;
import com.zy.elecyc.module.home.ui.TrajectoryActivity;
import com.zy.elecyc.module.mine.ui.ScanActivity;
import com.zy.elecyc.module.user.ui.NoDeviceActivity;
import com.zy.elecyc.module.user.ui.UserLoginActivity;
import com.zy.elecyc.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.session.UserManager;
import app.web.WebLauncher;
import backend.BackendServer;

import static com.zy.elecyc.AppDriver.lastLoadedUrl;
import static com.zy.elecyc.AppDriver.postMessage;
import static com.zy.elecyc.AppDriver.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String FAILURE_PAGE = "file:///android_asset/html/web_load_failure.html";
    /**
     * Static, so it is shared across the tests in the class and each signIn gets a phone number
     * not used before.
     */
    private static int phones = 0;
    private final AppDriver app = new AppDriver();
    private final BackendServer backend = AppDriver.backend();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppDriver.setLocale("zh-CN");
    }

    @After
    public void tearDown() {
        app.close();
    }

    /** Adds a user with one device on the backend and signs in as the login screen does; returns the phone. */
    private String signIn(String did) {
        // The counter is zero-padded to four digits, so the first call gives a number ending in
        // 0001 and all numbers have the same length up to 9999 calls.
        String phone = "1371000" + String.format("%04d", ++phones);
        backend.addUser(phone, "pw123456", "web");
        // A null device id creates a user with no vehicle, which the no-device flow below needs.
        if (did != null) {
            backend.addDevice(phone, did, "E-Bike", 1, "GX-1");
        }
        AppDriver.signIn(phone, "pw123456");
        return phone;
    }

    /** A main-frame request as the platform hands it to the WebViewClient. */
    private static WebResourceRequest request(String url) {
        // Only the methods the client reads are answered, and every request reports a main-frame
        // GET with a user gesture and no redirect.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return java.util.Collections.emptyMap(); }
        };
    }

    @Test
    public void opensThePageWithCommonParamsAndTitleBarPerParams() {
        signIn(null);
        WebLauncher.open(context, "https://h5.app.example/help?a=1");
        // WebLauncher starts the activity through the application, so the intent is taken from the
        // started-activity queue and the activity is built by hand to read its URL between
        // lifecycle steps.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<WebViewActivity> page = Robolectric.buildActivity(WebViewActivity.class, intent).create();
        // Read right after create, because resuming the page loads javascript:webWillAppear(),
        // which replaces the last loaded URL.
        String loaded = lastLoadedUrl(page.get());
        page.start().resume().visible();

        Uri uri = Uri.parse(loaded);
        assertEquals("/help", uri.getPath());
        // The existing query parameter is kept while token, uid and platform are added.
        assertEquals("1", uri.getQueryParameter("a"));
        assertEquals(UserManager.getToken(), uri.getQueryParameter("token"));
        assertEquals(UserManager.getUid(), uri.getQueryParameter("uid"));
        assertEquals("android", uri.getQueryParameter("platform"));
        assertTrue(page.get().findViewById(R.id.title_bar).isShown());
        assertEquals("javascript:webWillAppear()", lastLoadedUrl(page.get()));
        // Torn down by hand because this controller was built here rather than through app.
        page.pause().stop().destroy();

        // A page marked as native draws its own header.
        WebViewActivity nativePage = app.openPage(WebLauncher.buildNativeUrl("https://h5.app.example/device/bind"));
        assertFalse(nativePage.findViewById(R.id.title_bar).isShown());
    }

    @Test
    public void offlineOrFailedLoadShowsTheFailurePageWithTitleBar() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so it can be restored for the second half, because null active network info is
        // what the activity treats as offline.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent(context, WebViewActivity.class)
                .putExtra("extra_url", WebLauncher.buildNativeUrl("https://h5.app.example/mine"));
        ActivityController<WebViewActivity> offline = Robolectric.buildActivity(WebViewActivity.class, intent).create();
        // With no network, the failure asset is loaded at create instead of the requested page.
        assertEquals(FAILURE_PAGE, lastLoadedUrl(offline.get()));
        offline.destroy();

        shadowOf(cm).setActiveNetworkInfo(online);
        WebViewActivity page = app.openPage(WebLauncher.buildNativeUrl("https://h5.app.example/mine"));
        View titleBar = page.findViewById(R.id.title_bar);
        // Native pages hide the title bar, so the bar appearing below comes from the failure
        // handling.
        assertFalse(titleBar.isShown());
        WebViewClient client = shadowOf(webView(page)).getWebViewClient();
        // What the platform reports when the page's host cannot be reached.
        client.onReceivedError(webView(page), request("https://h5.app.example/mine"), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        assertEquals(FAILURE_PAGE, lastLoadedUrl(page));
        // The title bar appears only after the failure page finishes loading, so onPageFinished
        // has to be called here by hand.
        client.onPageFinished(webView(page), FAILURE_PAGE);
        assertTrue(titleBar.isShown());
        assertTrue(app.has(page.getString(R.string.intl_webview_load_fail)));
    }

    @Test
    public void progressShowsForAppHostsOnlyAndTitleFollowsThePage() {
        WebViewActivity page = app.openPage("https://h5.app.example/help");
        WebView web = webView(page);
        View progress = page.findViewById(R.id.progress);
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://h5.app.example/help", null);
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        int screenWidth = page.getResources().getDisplayMetrics().widthPixels;
        // Progress 50 sets the bar to half the screen width; for example, a 320-pixel-wide screen
        // gives 160.
        assertEquals(Math.round(screenWidth * 0.5f), progress.getLayoutParams().width);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Help and frequently asked questions");
        // The received title is cut to its first 11 characters, Help and fr, followed by three
        // dots.
        assertTrue(app.has("Help and fr..."));
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://h5.app.example/help");
        assertEquals(View.GONE, progress.getVisibility());

        shadowOf(web).getWebViewClient().onPageStarted(web, "https://www.other.example/", null);
        // A page on a host outside the app's hosts never shows the bar.
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void titleBarBackWalksHistoryThenCloses() {
        WebViewActivity page = app.openPage("https://h5.app.example/help");
        // Two history entries give the WebView one step to go back.
        shadowOf(webView(page)).pushEntryToHistory("https://h5.app.example/help");
        shadowOf(webView(page)).pushEntryToHistory("https://h5.app.example/help/detail");

        app.tap("@common_title_bar_back");
        // The first back tap goes back in history instead of closing the page.
        assertEquals(1, shadowOf(webView(page)).getGoBackInvocations());
        assertEquals(page, app.current());
        app.tap("@common_title_bar_back");
        // With the history walked back, the second tap finishes the activity.
        assertTrue(page.isFinishing());
    }

    @Test
    public void telAndExternalLinksLeaveTheWebView() {
        WebViewActivity page = app.openPage("https://h5.app.example/help");
        WebView web = webView(page);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Returning true means the WebView does not load the URL; the activity starts a dial
        // intent instead.
        assertTrue(client.shouldOverrideUrlLoading(web, request("tel:4008001234")));
        Intent dial = app.settle().outside();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        // The #externalviewer fragment sends the link to another app, and the fragment is stripped
        // from the URL that is handed over.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://www.other.example/manual.pdf#externalviewer")));
        Intent view = app.settle().outside();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.other.example/manual.pdf", view.getDataString());

        assertFalse(client.shouldOverrideUrlLoading(web, request("https://h5.app.example/help/next")));
        app.settle();
        // Two are the dial and view intents from the links above, so the count shows that the
        // in-app link, which returned false, started nothing.
        assertEquals(2, app.startedOutside().size()); // nothing started: neither for another app
        assertEquals(page, app.current()); // nor in this one

        // another site never loads where the bridge is, nor does a secure page take plain-HTTP parts
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://www.other.example/news")));
        assertEquals("https://www.other.example/news", app.settle().outside().getDataString());
        // Mixed content is never allowed, so an HTTPS page cannot load plain-HTTP resources.
        assertEquals(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
    }

    @Test
    public void backMessageClosesThePage() throws Exception {
        WebViewActivity page = app.openPage("https://h5.app.example/help");
        postMessage(page, "{\"method\":\"back\"}");
        app.settle();
        assertTrue(page.isFinishing());
    }

    @Test
    public void callMessageOpensTheDialer() throws Exception {
        WebViewActivity page = app.openPage("https://h5.app.example/help");
        postMessage(page, "{\"method\":\"call\",\"params\":{\"phone\":\"4008001234\"}}");
        Intent dial = app.settle().outside();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());
    }

    @Test
    public void tokenExpiredClearsTheUserAndReturnsToLogin() throws Exception {
        signIn("DWEB01");
        WebViewActivity page = app.openPage(WebLauncher.buildNativeUrl("https://h5.app.example/mine"));
        // The toast shows the message text from the params, so the page decides the wording.
        postMessage(page, "{\"method\":\"tokenExpired\",\"params\":{\"message\":\"登录已过期，请重新登录\"}}");
        app.settle();
        // The stored user is cleared as well as the login page being opened.
        assertNull(UserManager.getUserEntity());
        assertEquals(UserLoginActivity.class, app.current().getClass());
        assertTrue(page.isFinishing());
        assertEquals("登录已过期，请重新登录", app.toast());
    }

    @Test
    public void refreshDeviceListLetsTheNoDevicePageMoveOnOnceAVehicleIsBound() throws Exception {
        String phone = signIn(null);
        app.start(new Intent(context, NoDeviceActivity.class));
        // The add-device link on the no-device page opens the H5 bind page in WebViewActivity.
        app.tap("@tv_goto_add_device");
        WebViewActivity page = (WebViewActivity) app.current();
        backend.addDevice(phone, "DWEB02", "E-Bike", 1, "GX-2"); // the page binds a vehicle
        postMessage(page, "{\"method\":\"refreshDeviceList\"}");
        app.settle();
        // After refreshDeviceList the app finds the newly bound vehicle and moves from the
        // no-device flow to the main tabs.
        assertEquals(com.zy.elecyc.MainTabActivity.class, app.current().getClass());
    }

    @Test
    public void openFencePageAsksForLocationThenOpensTheFence() throws Exception {
        signIn("DWEB03");
        WebViewActivity page = app.openPage(WebLauncher.buildNativeUrl("https://h5.app.example/fence/list"));
        postMessage(page, "{\"method\":\"openFencePage\",\"params\":{\"did\":\"DWEB03\",\"fid\":\"F9\"}}");
        app.settle();
        // Without the location permission, the bridge first shows the permission explanation
        // dialog.
        assertTrue(app.has(page.getString(R.string.intl_permission_location)));
        app.tap(page.getString(R.string.dialog_refuse));
        // Refusing leaves the web page in front and opens nothing.
        assertEquals(page, app.current());

        postMessage(page, "{\"method\":\"openFencePage\",\"params\":{\"did\":\"DWEB03\",\"fid\":\"F9\"}}");
        app.settle();
        app.tap(page.getString(R.string.dialog_allow));
        Activity fence = app.current();
        assertEquals(FenceActivity.class, fence.getClass());
        // did and fid from the message params are passed on as intent extras.
        assertEquals("DWEB03", fence.getIntent().getStringExtra("extra_did"));
        assertEquals("F9", fence.getIntent().getStringExtra("extra_fid"));

        // With the permission granted the fence opens at once.
        app.back();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        postMessage(page, "{\"method\":\"openFencePage\",\"params\":{\"did\":\"DWEB03\"}}");
        app.settle();
        assertEquals(FenceActivity.class, app.current().getClass());
        // When the params carry no fid, no extra is added at all.
        assertFalse(app.current().getIntent().hasExtra("extra_fid"));
    }

    @Test
    public void openTrajectoryPageOpensTheTrack() throws Exception {
        signIn("DWEB04");
        int tid = backend.addTrack("DWEB04", "2024-05-01 08:00:00", 60, "Home", "Work",
                new double[][]{{30.27, 120.15, 12}, {30.28, 120.16, 15}});
        WebViewActivity page = app.openPage(WebLauncher.buildNativeUrl("https://h5.app.example/track/list") + "&did=DWEB04");
        postMessage(page, "{\"method\":\"openTrajectoryPage\",\"params\":{\"tid\":" + tid + "}}");
        app.settle();
        assertEquals(TrajectoryActivity.class, app.current().getClass());
        // The tid from the params arrives as an int extra, and the -1 default makes a missing
        // extra fail the assertion.
        assertEquals(tid, app.current().getIntent().getIntExtra("extra_tid", -1));
    }

    /**
     * Native graphics lets the QR image drawn for the camera answer be decoded as real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scanTakesAPictureAndHandsTheQrTextToThePage() throws Exception {
        WebViewActivity page = app.openPage(WebLauncher.buildNativeUrl("https://h5.app.example/device/bind"));
        postMessage(page, "{\"method\":\"scan\",\"success\":\"onScanResult\"}");
        app.settle();
        app.tap(page.getString(R.string.dialog_allow));
        Activity scan = app.current();
        assertEquals(ScanActivity.class, scan.getClass());

        // The camera app writes its picture where it was asked to, then answers OK.
        Uri output = app.answerCaptureWithQrCode(scan, "GX-20240501-0001", 300);
        // The activity asked the camera to write to a FileProvider URI under the app's own
        // authority.
        assertEquals("com.zy.elecyc.FileProvider", output.getAuthority());

        assertEquals(page, app.current());
        // The decoded text is passed to the JavaScript function named in the message's success
        // field, as one quoted string argument.
        assertEquals("javascript:onScanResult('GX-20240501-0001')", lastLoadedUrl(page));
    }

    @Test
    public void payWithoutWechatGivesThePageItsErrorAndCreatesNoOrder() throws Exception {
        signIn("DWEB05");
        // The order count is taken before paying so the check below can show that no order was
        // added.
        int orders = backend.orders().getAsJsonArray().size();
        WebViewActivity page = app.openPage(WebLauncher.buildNativeUrl("https://h5.app.example/package/buy") + "&did=DWEB05");
        postMessage(page, "{\"method\":\"pay\",\"params\":{\"payType\":\"wechat\",\"payChannel\":\"app\",\"packageId\":\"P1\",\"did\":\"DWEB05\"}}");
        app.settle();
        // With no WeChat installed, the payment is rejected before any order exists, so the order
        // id argument is empty.
        assertEquals("javascript:getPayError('', '未安装微信或微信版本过低')", lastLoadedUrl(page));
        assertEquals(orders, backend.orders().getAsJsonArray().size());
    }

    /** A phone with WeChat: its package, signed with the certificate the SDK checks, naming its pay screen. */
    private void installWechat() throws Exception {
        // The SDK class bytes are read as ISO-8859-1 so that each byte maps to exactly one
        // character and the regex can search them as text.
        byte[] sdk = IWXAPI.class.getResourceAsStream("WXApiImplComm.class").readAllBytes();
        Matcher cert = Pattern.compile("308202eb[0-9a-f]+").matcher(new String(sdk, StandardCharsets.ISO_8859_1));
        assertTrue(cert.find());
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // The matched hex run becomes the installed package's signature, so the SDK's signature
        // check on that package passes.
        wechat.signatures = new Signature[]{new Signature(cert.group())};
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        wechat.applicationInfo.metaData = new Bundle();
        // This meta-data names the pay activity the SDK targets when it sends a pay request.
        wechat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        shadowOf(context.getPackageManager()).installPackage(wechat);
    }

    /** WeChat answers a pay request the way it does: a PayResp sent to the app's WXPayEntryActivity. */
    private void wechatAnswers(int errCode) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The reply is addressed to this app's WXPayEntryActivity, where the SDK delivers pay
        // results.
        args.targetPkgName = context.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // Wrapping the context makes the message report com.tencent.mm as its sending package.
        MMessageActV2.send(new ContextWrapper(context) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        app.settle();
    }

    @Test
    public void payWithWechatCreatesTheOrderHandsItToWechatAndReportsItsAnswer() throws Exception {
        signIn("DWEB06");
        installWechat();
        // The backend gets the app's own WeChat app id, so the pay data it returns carries the id
        // checked below.
        backend.setWxAppId(context.getString(R.string.wechat_app_id));
        WebViewActivity page = app.openPage(WebLauncher.buildNativeUrl("https://h5.app.example/package/buy") + "&did=DWEB06");

        // The server refuses an order for a vehicle that is not the user's.
        postMessage(page, "{\"method\":\"pay\",\"params\":{\"payType\":\"wechat\",\"packageId\":\"P1\",\"did\":\"DOTHER\"}}");
        app.settle();
        // The refused order still produces getPayError with the failure text as the second
        // argument, and the regex leaves the order id part open.
        assertTrue(lastLoadedUrl(page), lastLoadedUrl(page).matches("javascript:getPayError\\('.*', '支付失败！'\\)"));

        postMessage(page, "{\"method\":\"pay\",\"params\":{\"payType\":\"wechat\",\"payChannel\":\"app\",\"packageId\":\"P2\",\"did\":\"DWEB06\"}}");
        Intent toWechat = app.settle().outside();
        // The newest order is the last element of the backend's order list.
        JsonObject order = backend.orders().getAsJsonArray().get(backend.orders().getAsJsonArray().size() - 1).getAsJsonObject();
        assertEquals("P2", order.get("packageId").getAsString());
        assertEquals("DWEB06", order.get("did").getAsString());
        assertEquals("unpaid", order.get("state").getAsString());
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        assertEquals(context.getString(R.string.wechat_app_id), toWechat.getStringExtra("_wxapi_payreq_appid"));
        // The intent to WeChat carries the app id and a prepay id issued by the backend.
        assertTrue(toWechat.getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));

        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(page, app.current());
        // The cancel code, -2, is handed to the page together with the id of the order just
        // created.
        assertEquals("javascript:getPayError('" + order.get("orderId").getAsString() + "', '-2')", lastLoadedUrl(page));
    }

    @Test
    public void loginBroadcastHandsTokenAndUidToThePage() {
        WebViewActivity page = app.openPage(WebLauncher.buildNativeUrl("https://h5.app.example/mine"));
        UserManager.updateLoginState(); // signed out: the page is not called
        app.settle();
        // The last loaded URL is therefore still the webWillAppear call from resume.
        assertEquals("javascript:webWillAppear()", lastLoadedUrl(page));

        signIn(null);
        UserManager.updateLoginState();
        app.settle();
        // Token and uid are passed as two quoted string arguments.
        assertEquals("javascript:appLoginCallback('" + UserManager.getToken() + "','" + UserManager.getUid() + "')",
                lastLoadedUrl(page));
    }
}
