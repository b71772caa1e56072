/*
 * Hosts the app's H5 pages in a com.tencent.smtt WebView and connects them to native features. A
 * JavaScript object named android receives JSON messages, and each message's method field picks an
 * action: dialing, payment, QR scanning, opening map pages, audio import or Bluetooth commands to
 * the vehicle. Results go back to the page by loading javascript: URLs that call page functions
 * such as getOK, getError, getBluetoothConfigSuccess or upgradeProgress. Vehicle replies, upgrade
 * progress, pay results and scan hits arrive as bus events on the main thread. They are matched to
 * state the page left in fields such as bluetoothParams, upgradeFromWeb, pendingMessage,
 * audioConfigEntity and payOrderId. Activity and permission results are routed by request code, so
 * the code used to start a request must match a case in onActivityResult or
 * onRequestPermissionsResult.
 */
package com.zy.elecyc.module.system.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;

import app.ble.BleManager;
import app.bluetooth.util.BluetoothUtils;
import app.dialog.DialogHelper;
import app.util.CameraIntentHelper;
import app.util.ConnectionChecker;
import app.util.DensityUtils;
import app.util.ImagePicker;
import app.util.IntArrayUtil;
import app.util.LanguageUtils;
import app.web.AudioFileUtils;
import app.web.FileUtils;
import app.web.UrlParamUtils;
import app.web.WebPageParams;
import app.session.UserManager;
import camera.support.CameraPermissions;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.zy.elecyc.R;
import com.zy.elecyc.common.api.BaseResponse;
import com.zy.elecyc.common.bluetooth.entity.BlueToothCommand;
import com.zy.elecyc.common.bluetooth.entity.BluetoothStatusEntity;
import com.zy.elecyc.common.bluetooth.entity.BluetoothType;
import com.zy.elecyc.common.bluetooth.event.AudioConfigEvent;
import com.zy.elecyc.common.bluetooth.event.InitEvent;
import com.zy.elecyc.common.bluetooth.event.OnOfflineEvent;
import com.zy.elecyc.common.bluetooth.event.ReceiveEvent;
import com.zy.elecyc.common.bluetooth.event.StatusEvent;
import com.zy.elecyc.common.bluetooth.event.UpgradeEvent;
import com.zy.elecyc.common.rxbus.util.EventThread;
import com.zy.elecyc.common.widget.TitleBar;
import com.zy.elecyc.common.widget.cachewebview.CacheInterceptor;
import com.zy.elecyc.common.widget.cachewebview.CacheWebView;
import com.zy.elecyc.common.widget.cachewebview.WebViewCache;
import com.zy.elecyc.module.home.ui.FenceActivity;
import com.zy.elecyc.module.home.ui.TrajectoryActivity;
import com.zy.elecyc.module.mine.ui.ScanActivity;
import com.zy.elecyc.module.system.entity.BaseWebMessageEntity;
import com.zy.elecyc.module.system.entity.BluetoothConfigMessageEntity;
import com.zy.elecyc.module.system.entity.CallMessageEntity;
import com.zy.elecyc.module.system.entity.ConfigAudioMessageEntity;
import com.zy.elecyc.module.system.entity.CreateOrderEntity;
import com.zy.elecyc.module.system.entity.OpenFencePageMessageEntity;
import com.zy.elecyc.module.system.entity.OpenTrackPageMessageEntity;
import com.zy.elecyc.module.system.entity.PayMessageEntity;
import com.zy.elecyc.module.system.entity.RefreshDeviceEvent;
import com.zy.elecyc.module.system.entity.TokenExpiredMessageEntity;
import com.zy.elecyc.module.system.entity.UnbindMessageEntity;
import com.zy.elecyc.module.system.entity.UpgradeInfoEntity;
import com.zy.elecyc.module.system.widget.AudioTrimmerView;
import com.zy.elecyc.wxapi.WxPayEntity;
import com.zy.elecyc.wxapi.WxPayResultEntity;

import io.microshow.rxffmpeg.RxFFmpegInvoke;
import io.microshow.rxffmpeg.RxFFmpegSubscriber;
import io.reactivex.observers.DisposableObserver;

import app.device.DeviceApi;
import command.CommandFactory;
import schedulers.RxSchedulers;
import order.OrderApi;
import bus.EventBus;
import annotation.Subscribe;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import wechat.WxApiHelper;
import scan.DeviceFoundEvent;
import base.DataBindingActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.core.app.ActivityCompat;

/**
 * @Description: h5页面
 */

public class WebViewActivity extends DataBindingActivity
{
    private CacheWebView webView;
    private TitleBar titleBar;

    /**
     * Progress bar view and its layout params; the same params object is edited in place and
     * reapplied in onPageStarted, onProgressChanged and onPageFinished.
     */
    private View progressView;
    private FrameLayout.LayoutParams progressLayoutParams;
    private int screenWidth;//屏幕宽度
    private int titleBarHeight;

 	// 登录广播接收器
    private BroadcastReceiver loginReceiver;


    /**
     * Pending callbacks from the two WebView file-chooser APIs, the single-URI one and the array
     * one; onActivityResult or clearFileCallbacks answers them and sets them back to null.
     */
    private ValueCallback<Uri> uploadCallback;
    private ValueCallback<Uri[]> uploadCallbackAboveL;
    
    /**
     * Target of a camera capture, created just before the capture is started and read back when
     * request code 2002 returns.
     */
    private File cameraFile;

    /**
     * Scan message whose success field names the page function that receives the QR text when
     * request code 2001 returns.
     */
    private BaseWebMessageEntity pendingMessage;

    /**
     * Audio configuration sent to the vehicle, set only after its download succeeds and read by
     * submitAudioConfig when the transfer reports success.
     */
    private ConfigAudioMessageEntity audioConfigEntity;

    /**
     * Auto-setting change the page started, kept across the AUTO_MAC, CONNECT_MAC and AUTO replies
     * and set back to null when the exchange succeeds or fails.
     */
    private BluetoothConfigMessageEntity.Params bluetoothParams;

    /**
     * Order id of the last created order, echoed to the page's getPayOk and getPayError callbacks.
     */
    private String payOrderId;

    /**
     * Choose-audio dialog, built on first use and shown again on later addAudio messages.
     */
    private Dialog chooseAudioDialog;

    /**
     * Parsed from the extra_url intent extra in onCreate; supplies the start URL and whether the
     * title bar is shown.
     */
    private WebPageParams pageParams = null;
    /**
     * Shortened page titles keyed by page URL, written in onReceivedTitle and read back in
     * onPageStarted.
     */
    private Map<String,String> pageTitles = new HashMap<>();

    /**
     * true when the page sent upgrade and false when it sent getUpgradeInfo; the GET_VERSION reply
     * handler branches on it.
     */
    private boolean upgradeFromWeb = false;

    /**
     * Package-private accessor; returns null until initWebView has run in onCreate.
     */
    CacheWebView getWebView() {
        return webView;
    }

    public void bindBluetoothService() {
        BleManager.getInstance().init(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_activity);

        // Must come first: initWebView reads isShowBar from pageParams and loadStartUrl reads its
        // URL, so both dereference it.
        pageParams = WebPageParams.parse(getIntent().getStringExtra("extra_url"));
        initWebView();
        // The bridge, both clients and the bus registration are installed by initWebView before
        // this first load, so the opening page can already post messages.
        loadStartUrl();
        // Registered after the WebView exists because the login callback posts to it.
        registerLoginReceiver();
        // Reads the WebView's layout params, so it has to run after initWebView has found the
        // view.
        listenKeyboard();
    }

    @Override
    public boolean isAutoConfigEnabled()
    {
        return false;
    }

    private void initWebView()
    {
        // The base activity's header is hidden; this screen shows its own TitleBar instead when
        // the page params ask for it.
        setHeaderVisibility(View.GONE);
        webView = findViewById(R.id.common_web_view);
        titleBar = findViewById(R.id.title_bar);
        progressView = findViewById(R.id.progress);
        progressLayoutParams = (FrameLayout.LayoutParams) progressView.getLayoutParams();
        screenWidth = DensityUtils.getScreenWidth(this);
        // 44 dp in pixels, used only as the progress bar's top margin in onProgressChanged.
        titleBarHeight = (int)((DensityUtils.dp2px(this,44) + 0.5f));

        // With the bar shown, its back button walks back through WebView history and closes the
        // activity only when there is no history left or the failure page is showing.
        if (pageParams.isShowBar()){
            titleBar.setVisibility(View.VISIBLE);
            titleBar.findViewById(R.id.common_title_bar_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // On the bundled failure page, back finishes the screen directly instead of
                    // walking history.
                    if("file:///android_asset/html/web_load_failure.html".equals(webView.getUrl())){
                        finish();
                    }else if(webView.canGoBack()){
                        webView.goBack();
                    }else{
                        finish();
                    }
                }
            });
        }else{
            titleBar.setVisibility(View.GONE);
        }

        // JavaScript is required by the bridge; DOM storage, database and app cache let pages keep
        // data; zoom is off and text zoom is pinned at 100 so the system font scale does not
        // resize page text.
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        // MIXED_CONTENT_NEVER_ALLOW refuses http resources inside https pages.
        settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        settings.setTextZoom(100);
        try {
            // Appends /elecyc/android to the default agent so pages can tell they run inside the
            // app; if reading or setting the agent throws, the default stays in place.
            String ua = settings.getUserAgentString();
            settings.setUserAgentString(ua + "/elecyc/android");
        }catch (Exception e){

        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Exposed to page scripts as window.android; postMessage is the only method JsBridge marks
        // with @JavascriptInterface, so it is the only call a page can make.
        webView.addJavascriptInterface(new JsBridge(), "android");
        WebChromeClient chromeClient = new WebChromeClient()
        {
            @Override
            public void onReceivedTitle(WebView view, String title)
            {
                super.onReceivedTitle(view, title);
                // Long titles are cut to 11 characters plus an ellipsis: a 15-character title
                // shows its first 11 characters followed by three dots.
                if (!TextUtils.isEmpty(title)){
                    if (title.length() > 11){
                        title = title.substring(0,11) + "...";
                    }
                    titleBar.setTitle(title);
                    // Cached under the current URL so onPageStarted can show the title again as
                    // soon as that URL is revisited.
                    pageTitles.put(view.getUrl(),title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Holds the array callback until a picked file, a cancel or a denied permission
                // answers it through onActivityResult or clearFileCallbacks.
                uploadCallbackAboveL = filePathCallback;
                String acceptType = "";
                if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null) {
                    // Only the first accept type is used; with no params or no types an empty
                    // string is passed on.
                    acceptType = fileChooserParams.getAcceptTypes()[0];
                }
                showImagePicker(acceptType);
                // true tells the WebView that the chooser is handled here and that the callback
                // will be answered later.
                return true;
            }

            // 扩展支持自定义属性上传
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                // Older chooser API that hands over a single-URI callback; the capture argument is
                // not used.
                handleFileChooser(uploadFile, acceptType);
            }

            public void handleFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                uploadCallback = uploadFile;
                showImagePicker(acceptType);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Width grows with load progress, and only while the bar is visible, which
                // onPageStarted limits to app hosts. Example: a 1080 px screen at 37 percent gives
                // 1080*37 = 39960, divided by 100.0 = 399.6, plus 0.5 truncates to 400 px.
                if (progressView.getVisibility() == View.VISIBLE){
                    progressLayoutParams.width = (int)((screenWidth * newProgress / 100.0f) + 0.5f);
                    // The bar is pushed down by the title bar's height when the title bar is gone
                    // and sits at the top when the title bar is shown.
                    progressLayoutParams.topMargin = titleBar.getVisibility() == View.GONE ? titleBarHeight : 0;
                    progressView.setLayoutParams(progressLayoutParams);
                }
            }
        };
        webView.setWebChromeClient(chromeClient);
        WebViewClient client = new WebViewClient()
        {
            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                //加载失败自定义页面，不记录历史
                if(!"file:///android_asset/html/web_load_failure.html".equals(url)) {
                    super.doUpdateVisitedHistory(view, url, isReload);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // true means handleUrlOverride dealt with the URL; false lets the WebView load it
                // in place.
                return WebViewActivity.this.handleUrlOverride(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                // Resets and hides the bar whichever page finished, so the next page starts from
                // zero width.
                progressLayoutParams.width = 0;
                progressView.setLayoutParams(progressLayoutParams);
                progressView.setVisibility(View.GONE);

                // On the failure page the title bar is forced visible with the localized failure
                // text, giving a back button even when the page params hid the bar.
                if("file:///android_asset/html/web_load_failure.html".equals(url)){
                    titleBar.setTitle(getString(R.string.intl_webview_load_fail));
                    if (titleBar.getVisibility() != View.VISIBLE) {
                        titleBar.setVisibility(View.VISIBLE);
                    }
                }
                super.onPageFinished(view, url);
                // Also copies the full, untruncated page title into the activity title.
                if (!TextUtils.isEmpty(webView.getTitle())){
                    WebViewActivity.this.setTitle(webView.getTitle());
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Shows the title cached in onReceivedTitle for this exact URL right away, before
                // the new page reports its own.
                String title = pageTitles.get(url);
                if (title != null){
                    titleBar.setTitle(title);
                }
                progressLayoutParams.width = 0;
                progressView.setLayoutParams(progressLayoutParams);
                progressView.setVisibility(UrlParamUtils.isAppHost(url) ? View.VISIBLE : View.GONE);//只有特定的域名才显示进度条
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description,  String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                // Any reported load error replaces the page with the bundled failure page and
                // makes the title bar visible so its back button is reachable.
                webView.loadUrl("file:///android_asset/html/web_load_failure.html");
                titleBar.setVisibility(View.VISIBLE);
            }

            @Override
            public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                // Returning null leaves every request to the WebView's normal loading and to the
                // cache configured below.
                return null;
            }

            @Override
            public com.tencent.smtt.export.external.interfaces.WebResourceResponse shouldInterceptRequest(WebView webView, com.tencent.smtt.export.external.interfaces.WebResourceRequest request) {
                // Same as the URL overload: nothing is intercepted here.
                return null;
            }

	        @Override
            public void onReceivedSslError(WebView webView, com.tencent.smtt.export.external.interfaces.SslErrorHandler sslErrorHandler, com.tencent.smtt.export.external.interfaces.SslError sslError) {
                // Every SSL error cancels the request, so a page whose certificate fails is not
                // shown.
                sslErrorHandler.cancel();
            }
        };
        webView.setWebViewClient(client);
        // FORCE caching applies only to URLs the interceptor accepts, which are the app's own
        // hosts; other sites are not stored in this cache.
        webView.setCacheStrategy(WebViewCache.CacheStrategy.FORCE);
        webView.setCacheInterceptor(new CacheInterceptor() {
            @Override
            public boolean shouldCache(String url) {
                return UrlParamUtils.isAppHost(url);
            }
        });
        // The guard avoids a second registration; onDestroy unregisters behind the matching check.
        // Registration is what delivers the @Subscribe handlers below.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

	/**
     * 注册登录的本地广播接收器
     */
    private void registerLoginReceiver() {
	    // 添加登录成功广播接收器：页面内登录成功后，回调页面
        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction("com.zy.elecyc.intent.action.LOGIN");
        // Fires when a login completes elsewhere in the app; the action is checked again before
        // the page is called back.
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.zy.elecyc.intent.action.LOGIN".equals(action)) {
                    notifyLoginCallback();
                }
            }
        };
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // it; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, loginFilter);
    }

    /**
     * Hands the fresh token and user id to the page's appLoginCallback as two string arguments,
     * and only when both are non-empty; posting queues the call behind any pending WebView work.
     */
    private void notifyLoginCallback() {
            final String token = UserManager.getToken();
            final String userId = UserManager.getUid();
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:appLoginCallback('" + token + "','" + userId + "')");
                    }
                });
            }
    }

    /**
     * Decides where a navigation goes. tel links open the dialer; URLs ending in #externalviewer,
     * and URLs on other hosts, go to an outside app. App-host URLs return false and load here. If
     * starting the outside activity throws, control falls through to the final return false and
     * the WebView loads the URL itself.
     */
    private boolean handleUrlOverride(WebView webView, String url) {
        if (url == null) {
            return false;
        }
        // The scheme check ignores case, so TEL: links also open the dialer with the original URL
        // as data.
        if (url.toLowerCase().startsWith("tel:")) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(url));
            startActivity(intent);
            return true;
        }
        boolean isExternal = url.endsWith("#externalviewer");
        // Only the app's own H5 hosts load in place, where the page reaches the bridge; any other
        // page (or scheme) opens outside the app.
        if (isExternal || !UrlParamUtils.isAppHost(url)){
            try {
                if (isExternal){
                    // Strips the 15-character #externalviewer marker, so a URL ending in
                    // page#externalviewer is opened as one ending in page.
                    url = url.substring(0,url.length() - 15);
                }
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            return false;
        }
        return false;
    }

    /**
     * Last keyboard height applied as the WebView's bottom margin; 0 while no keyboard is
     * detected.
     */
    private int keyboardHeight = 0;

    /**
     * Watches every global layout of the window and compares the decor view's height with the
     * visible display frame to detect the soft keyboard. It then shrinks the WebView by that
     * height through its bottom margin, so the page area ends above the keyboard.
     */
    private void listenKeyboard() {
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) webView.getLayoutParams();
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                int  minHeight = DensityUtils.dp2px(webView.getContext(),100);
                int  fullHeight = decorView.getHeight();
                // Example: a decor height of 2340 and a visible bottom of 1500 give 840 px; if 100
                // dp is 300 px on the device, that counts as a keyboard.
                int  keyboardHeight = fullHeight - r.bottom;
                // A new gap above the threshold is taken as a keyboard and a new gap below it as
                // none. An unchanged height, or a gap exactly equal to the threshold, returns
                // without a relayout.
                if (WebViewActivity.this.keyboardHeight != keyboardHeight && keyboardHeight > minHeight) {//键盘弹出
                    WebViewActivity.this.keyboardHeight = keyboardHeight;
                }else if(WebViewActivity.this.keyboardHeight != keyboardHeight && keyboardHeight < minHeight) {//键盘消失
                    WebViewActivity.this.keyboardHeight = 0;
                }else{
                    return;
                }
                // params is the WebView's own layout params object, captured once, so changing it
                // and requesting layout is enough to resize the view.
                params.bottomMargin = WebViewActivity.this.keyboardHeight;
                webView.requestLayout();
            }
        });
    }

    /**
     * Handles the page's tokenExpired message: it shows the message if there is one, clears the
     * stored session when a token and uid exist, and opens the login page. A later login broadcast
     * then feeds the new token back through notifyLoginCallback while this activity is still
     * registered.
     */
    private void showTokenMessageText(final String message) {
        // Does nothing when the base activity's isAlive reports false.
        if (!isAlive()){
            return;
        }
        webView.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(message)){
                    showTokenMessage(message);
                }

                final String token = UserManager.getToken();
                final String userId = UserManager.getUid();
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)){
                    // 清除登录用户信息
                    UserManager.clearUserPrefs();
                }
                LanguageUtils.openLoginPage(WebViewActivity.this);
            }
        });
    }

    /**
     * Checks connectivity before the first load; offline it goes straight to the bundled failure
     * page, whose back button then finishes the activity.
     */
    private void loadStartUrl(){
        if (ConnectionChecker.getInstance().isNetworkConnected()) {
            webView.loadUrl(pageParams.getUrl());
        } else {
            webView.loadUrl("file:///android_asset/html/web_load_failure.html");
        }
    }

    /**
     * Opens the fence map when both location permissions are already granted, passing the
     * message's did and, as the second id, its fid; missing params pass nulls. Without the
     * permissions a rationale dialog is shown: agreeing starts the same page with the same ids,
     * and refusing does nothing.
     */
    private void openFencePageChecked(final OpenFencePageMessageEntity entity){
        if (CameraPermissions.hasPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION)
                && CameraPermissions.hasPermission(this,Manifest.permission.ACCESS_FINE_LOCATION)){
            String did = null;
            String tid = null;
            if (entity != null && entity.getParams() != null){
                did = entity.getParams().getDid();
                tid = entity.getParams().getFid();
            }
            FenceActivity.start(WebViewActivity.this,did,tid);
        }else{
            DialogHelper.showPermissionDialog(this,
                    getString(R.string.intl_permission_sign),
                    getString(R.string.intl_permission_location), new DialogHelper.PermissionListener() {
                        @Override
                        public void onRefuse() {

                        }

                        @Override
                        public void onAgree() {
                            String did = null;
                            String tid = null;
                            if (entity != null && entity.getParams() != null){
                                did = entity.getParams().getDid();
                                tid = entity.getParams().getFid();
                            }
                            FenceActivity.start(WebViewActivity.this,did,tid);
                        }
                    });
        }
    }

    /**
     * Opens the trajectory page only when the message carries a tid; any other message is dropped
     * without a reply to the page.
     */
    private void openTrackPageChecked(OpenTrackPageMessageEntity entity){
        if (entity != null && entity.getParams() != null && entity.getParams().getTid() != null){
            TrajectoryActivity.startTrajectory(WebViewActivity.this,entity.getParams().getTid());
        }
    }

	@Override
    public void onResume()
    {
        super.onResume();
        webView.onResume();
        try {
            // Calls the page's webWillAppear on every resume, including the first one right after
            // onCreate, when the start page may still be loading; any exception is swallowed.
            webView.loadUrl("javascript:webWillAppear()");
        }catch (Exception e){

        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // 注销登录广播
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        // Loading about:blank first unloads the current page before destroy releases the WebView;
        // the receiver is unregistered before this and the bus after it.
        webView.loadUrl("about:blank");
        webView.destroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Only entry point for page scripts: a JSON string with a method field and per-method params.
     * Each message is parsed once as BaseWebMessageEntity to read the method, then again as the
     * method's own entity type to read its params. A method with no matching case falls out of the
     * switch and is ignored.
     */
    private class JsBridge {

        @JavascriptInterface
        public void postMessage(final String message) {
            // Posting moves the dispatch onto the UI thread, where startActivity, dialogs and
            // loadUrl are called.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    BaseWebMessageEntity entity = new Gson().fromJson(message,BaseWebMessageEntity.class);
                    // A message that parses to null or has an empty method is ignored without a
                    // reply.
                    if (entity == null || TextUtils.isEmpty(entity.getMethod())){
                        return;
                    }
                    switch (entity.getMethod()){
                        case "back":
                            finish();
                            break;
                        case "call":
                            // Builds a tel: URI from params.phone and opens the dialer with
                            // ACTION_DIAL; the user still has to place the call.
                            CallMessageEntity callMessageEntity = new Gson().fromJson(message,CallMessageEntity.class);
                            Intent dialIntent = new Intent();
                            dialIntent.setAction(Intent.ACTION_DIAL);
                            dialIntent.setData(Uri.parse("tel:" + callMessageEntity.getParams().getPhone()));
                            startActivity(dialIntent);
                            break;
                        case "unbind":
                            UnbindMessageEntity unbindMessageEntity = new Gson().fromJson(message,UnbindMessageEntity.class);
                            if (unbindMessageEntity.getParams() != null) {
                                // Acts only when the unbound device id matches the id the command
                                // factory holds and that device is online: it sends CLEAR_PASSWORD
                                // followed by a comma and the current password, then drops the BLE
                                // link.
                                if (TextUtils.equals(CommandFactory.getInstance().getDeviceId(), unbindMessageEntity.getParams().getDid())) {
                                    if (CommandFactory.getInstance().isOnline()) {
                                        BluetoothUtils.sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.CLEAR_PASSWORD) + "," + CommandFactory.getInstance().getPassword());
                                        BleManager.getInstance().disconnect();
                                    }
                                }
                            }
                            break;
                        case "tokenExpired":
                            TokenExpiredMessageEntity tokenExpiredMessageEntity = new Gson().fromJson(message,TokenExpiredMessageEntity.class);
                            showTokenMessageText(tokenExpiredMessageEntity.getParams().getMessage());
                            break;
                        case "getConfig":
                            CommandFactory.getInstance().requestSettings();
                            break;
                        case "refreshDeviceList"://web要求刷新设备列表
                            EventBus.getDefault().post(new RefreshDeviceEvent());
                            break;
                        case "pay":
                            PayMessageEntity payMessageEntity = new Gson().fromJson(message,PayMessageEntity.class);
                            requestPayment(payMessageEntity);
                            break;
                        case "scan":
                            scanQrCode(entity);
                            break;
                        case "config":
                            BluetoothConfigMessageEntity configMessageEntity = new Gson().fromJson(message,BluetoothConfigMessageEntity.class);
                            sendBluetoothConfig(configMessageEntity);
                            break;
                        case "startBtScan":
                            // Scanning first needs location permission. If the adapter is not
                            // ready, initBluetooth starts with request code 2003, and onInitEvent
                            // starts the scan once an init with that code succeeds.
                            if (BleManager.getInstance().checkLocationPermission(WebViewActivity.this)) {
                                if (!BleManager.getInstance()
                                        .isBluetoothReady()) {
                                    BleManager.getInstance().initBluetooth(WebViewActivity.this, 2003);
                                } else {
                                    BleManager.getInstance().startScan(2003);
                                }
                            }
                            break;
                        case "stopBtScan":
                            // The scan is stopped with the same 2003 key it was started with.
                            BleManager.getInstance().stopScanByHash(2003);
                            break;
                        case "getBtOnlineStatus":
                            // Reports the current link state to the page as 1 for online and 0 for
                            // offline.
                            webView.loadUrl("javascript:btOnlineStatus(" + (CommandFactory.getInstance().isOnline() ? 1 : 0) + ")");
                            break;
                        case "getUpgradeInfo":
                            // getUpgradeInfo and upgrade both ask the vehicle for its version.
                            // upgradeFromWeb tells the GET_VERSION reply handler whether to only
                            // report the upgrade info (false) or go on to download and flash the
                            // firmware (true).
                            upgradeFromWeb = false;
                            BleManager.getInstance().sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.GET_VERSION));
                            break;
                        case "upgrade":
                            upgradeFromWeb = true;
                            BleManager.getInstance().sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.GET_VERSION));
                            break;
                        case "soundSettings":
                            BleManager.getInstance().sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.GET_VOICE));
                            break;
                        case "addAudio":
                            showChooseDialog();
                            break;
                        case "configureAudio":
                            ConfigAudioMessageEntity configAudioMessageEntity = new Gson().fromJson(message,ConfigAudioMessageEntity.class);
                            // Only a message with params, an audio type and a non-empty url starts
                            // the download.
                            if (configAudioMessageEntity != null && configAudioMessageEntity.getParams() != null
                                    && configAudioMessageEntity.getParams().getAudioType() != null
                                    && !TextUtils.isEmpty(configAudioMessageEntity.getParams().getUrl())) {
                                downloadAudio(configAudioMessageEntity);
                            }
                            break;
                        case "deleteAudioConfig":
                            ConfigAudioMessageEntity deleteAudioConfigEntity = new Gson().fromJson(message,ConfigAudioMessageEntity.class);
                            if (deleteAudioConfigEntity != null && deleteAudioConfigEntity.getParams() != null
                                    && deleteAudioConfigEntity.getParams().getAudioType() != null) {
                                // The audio type is appended directly to the DELETE_AUDIO command,
                                // with no comma between them.
                                BluetoothUtils.sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.DELETE_AUDIO) + deleteAudioConfigEntity.getParams().getAudioType());
                            }
                            break;
                        case "openFencePage"://打开电子围栏页面
                            OpenFencePageMessageEntity openFencePageMessageEntity = new Gson().fromJson(message,OpenFencePageMessageEntity.class);
                            openFencePageChecked(openFencePageMessageEntity);
                            break;
                        case "openTrajectoryPage"://打开轨迹页面
                            OpenTrackPageMessageEntity openTrackPageMessageEntity = new Gson().fromJson(message,OpenTrackPageMessageEntity.class);
                            openTrackPageChecked(openTrackPageMessageEntity);
                            break;
                    }

                }
            });
        }
    }

    /**
     * Built once and reused: the first call creates and shows the dialog, later calls show the
     * kept instance again. Its choices map to pickMedia types: recording to 3, album to 2 (a video
     * pick) and file to 1.
     */
    private void showChooseDialog() {
        if (chooseAudioDialog == null){
            chooseAudioDialog = DialogHelper.showChooseAudioDialog(this, new DialogHelper.AudioSourceListener() {
                @Override
                public void onRecordingSelected() {
                    pickMedia(3);
                }

                @Override
                public void onAlbumSelected() {
                    pickMedia(2);
                }

                @Override
                public void onFileSelected() {
                    pickMedia(1);
                }
            });
        }else{
            chooseAudioDialog.show();
        }
    }

    /**
     * Turns a config message into vehicle commands chosen by params.name. Auto-related names go
     * through sendAutoConfig, which rewrites one flag inside the full AUTO string. Sound names
     * resend all seven sound values, and the other names build one command from the single value
     * the message carries. Replies come back as ReceiveEvents, and onGetReceiveEvent reports getOK
     * or getError to the page.
     */
    private void sendBluetoothConfig(BluetoothConfigMessageEntity entity){
        if (entity == null){
            webView.loadUrl("javascript:getError('" + getString(R.string.intl_bluetooth_operator_fail) + "')");
            return;
        }
        // Last status the BLE manager holds; it supplies every value the message does not change.
        BluetoothStatusEntity bluetoothStatusEntity = BleManager.getInstance().getDeviceStatus();
        // The sound settings are sent whole, the others taken from the vehicle's last status.
        if (bluetoothStatusEntity == null && Arrays.asList("findSound", "volume", "alarmMute", "btMusic",
                "powerOnOffSound", "startupSound", "overspeedSound").contains(entity.getParams().getName())) {
            webView.loadUrl("javascript:getError('" + getString(R.string.intl_bluetooth_operator_fail) + "')");
            return;
        }
        switch (entity.getParams().getName()){
            case "daynight":
            case "timesync":
            case "autofortify":
            case "autolock":
            case "navisync":
                // These names keep the params in bluetoothParams with action set to the name;
                // sendAutoConfig uses the action to pick the flag to replace.
                bluetoothParams = entity.getParams();
                bluetoothParams.setAction(entity.getParams().getName());
                sendAutoConfig();
                break;
            // onestart and seamless also depend on a Bluetooth MAC. enabled 0 writes the AUTO
            // flags at once, and enabled 1 first registers a MAC with AUTO_MAC, whose success
            // reply then calls sendAutoConfig. A null or other value sends nothing and leaves
            // bluetoothParams set.
            case "seamless":
            case "onestart":
                bluetoothParams = entity.getParams();
                if (bluetoothParams != null) {
                    bluetoothParams.setAction(entity.getParams().getName());
                    Integer enabled = bluetoothParams.getEnabled();
                    if (enabled != null) {
                        if (enabled == 0) {
                            sendAutoConfig();
                        } else if (enabled == 1) {
                            // With a MAC known locally, AUTO_MAC is sent at once; otherwise
                            // CONNECT_MAC asks the vehicle for one, and the CONNECT_MAC case in
                            // onGetReceiveEvent sends AUTO_MAC with it.
                            if (!TextUtils.isEmpty(BleManager.getInstance().getMacAddress())) {
                                String autoMacCommand = CommandFactory.getInstance().getCommand(BlueToothCommand.AUTO_MAC) + "," + BleManager.getInstance().getMacAddress();
                                BluetoothUtils.sendCommand(autoMacCommand);
                            } else {
                                BleManager.getInstance().sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.CONNECT_MAC));
                            }
                        }
                    }
                }
                break;
            // Each sound case takes its one new value from the message and the other six from the
            // cached status. Example: volume 30 with cached startup 1, find 0, music 1, power 1,
            // overspeed 0 and mute 0 sends SET_VOICE followed by ,030,1,0,1,1,0,0.
            case "findSound":
                Integer findSound = entity.getParams().getValue();
                Integer alarmVolume = bluetoothStatusEntity.getVolume();
                Integer startupSound = bluetoothStatusEntity.getStartupSound();
                Integer btMusic = bluetoothStatusEntity.getBtMusic();
                Integer powerOffSound = bluetoothStatusEntity.getPowerOnOffSound();
                Integer overSound = bluetoothStatusEntity.getOverspeedSound();
                Integer mute = bluetoothStatusEntity.getAlarmMute();
                sendVoiceSettings(alarmVolume, startupSound, findSound, btMusic, powerOffSound, overSound, mute);
                break;
            case "volume":
                Integer alarmVolume2 = entity.getParams().getValue();
                Integer findSound2 = bluetoothStatusEntity.getFindSound();
                Integer startupSound2 = bluetoothStatusEntity.getStartupSound();
                Integer btMusic2 = bluetoothStatusEntity.getBtMusic();
                Integer powerOffSound2 = bluetoothStatusEntity.getPowerOnOffSound();
                Integer overSound2 = bluetoothStatusEntity.getOverspeedSound();
                Integer mute2 = bluetoothStatusEntity.getAlarmMute();
                sendVoiceSettings(alarmVolume2, startupSound2, findSound2, btMusic2, powerOffSound2, overSound2, mute2);
                break;
            case "alarmMute":
                Integer mute3 = entity.getParams().getValue();
                Integer alarmVolume3 = bluetoothStatusEntity.getVolume();
                Integer startupSound3 = bluetoothStatusEntity.getStartupSound();
                Integer findSound3 = bluetoothStatusEntity.getFindSound();
                Integer btMusic3 = bluetoothStatusEntity.getBtMusic();
                Integer powerOffSound3 = bluetoothStatusEntity.getPowerOnOffSound();
                Integer overSound3 = bluetoothStatusEntity.getOverspeedSound();
                sendVoiceSettings(alarmVolume3, startupSound3, findSound3, btMusic3, powerOffSound3, overSound3, mute3);
                break;
            case "btMusic":
                Integer btMusic4 = entity.getParams().getValue();
                Integer alarmVolume4 = bluetoothStatusEntity.getVolume();
                Integer startupSound4 = bluetoothStatusEntity.getStartupSound();
                Integer findSound4 = bluetoothStatusEntity.getFindSound();
                Integer powerOffSound4 = bluetoothStatusEntity.getPowerOnOffSound();
                Integer overSound4 = bluetoothStatusEntity.getOverspeedSound();
                Integer mute4 = bluetoothStatusEntity.getAlarmMute();
                sendVoiceSettings(alarmVolume4, startupSound4, findSound4, btMusic4, powerOffSound4, overSound4, mute4);
                break;
            case "powerOnOffSound":
                Integer powerOffSound5 = entity.getParams().getValue();
                Integer alarmVolume5 = bluetoothStatusEntity.getVolume();
                Integer startupSound5 = bluetoothStatusEntity.getStartupSound();
                Integer findSound5 = bluetoothStatusEntity.getFindSound();
                Integer btMusic5 = bluetoothStatusEntity.getBtMusic();
                Integer overSound5 = bluetoothStatusEntity.getOverspeedSound();
                Integer mute5 = bluetoothStatusEntity.getAlarmMute();
                sendVoiceSettings(alarmVolume5, startupSound5, findSound5, btMusic5, powerOffSound5, overSound5, mute5);
                break;
            case "startupSound":
                Integer startupSound6 = entity.getParams().getValue();
                Integer alarmVolume6 = bluetoothStatusEntity.getVolume();
                Integer findSound6 = bluetoothStatusEntity.getFindSound();
                Integer btMusic6 = bluetoothStatusEntity.getBtMusic();
                Integer powerOffSound6 = bluetoothStatusEntity.getPowerOnOffSound();
                Integer overSound6 = bluetoothStatusEntity.getOverspeedSound();
                Integer mute6 = bluetoothStatusEntity.getAlarmMute();
                sendVoiceSettings(alarmVolume6, startupSound6, findSound6, btMusic6, powerOffSound6, overSound6, mute6);
                break;
            case "overspeedSound":
                Integer overSound7 = entity.getParams().getValue();
                Integer alarmVolume7 = bluetoothStatusEntity.getVolume();
                Integer startupSound7 = bluetoothStatusEntity.getStartupSound();
                Integer findSound7 = bluetoothStatusEntity.getFindSound();
                Integer btMusic7 = bluetoothStatusEntity.getBtMusic();
                Integer powerOffSound7 = bluetoothStatusEntity.getPowerOnOffSound();
                Integer mute7 = bluetoothStatusEntity.getAlarmMute();
                sendVoiceSettings(alarmVolume7, startupSound7, findSound7, btMusic7, powerOffSound7, overSound7, mute7);
                break;
            // soft 1 sends F,0 and soft 2 sends F,1; any other non-null value sends an empty
            // command string.
            case "bootup":
                if (entity.getParams().getSoft() != null) {
                    String command = "";
                    if (entity.getParams().getSoft() == 1) {
                        command = "F,0";
                    } else if (entity.getParams().getSoft() == 2) {
                        command = "F,1";
                    }
                    BluetoothUtils.sendCommand(command);
                }
                break;
            // over, under, cur and vol each send the command's code, a comma and the given value
            // unchanged; a null value sends nothing.
            case "over":
                if (entity.getParams().getOver() != null) {
                    String command = CommandFactory.getInstance().getCommand(BlueToothCommand.OVER) + "," + entity.getParams().getOver();
                    BluetoothUtils.sendCommand(command);
                }
                break;
            case "under":
                if (entity.getParams().getUnder() != null) {
                    String command = CommandFactory.getInstance().getCommand(BlueToothCommand.UNDER) + "," + entity.getParams().getUnder();
                    BluetoothUtils.sendCommand(command);
                }
                break;
            case "cur":
                if (entity.getParams().getCur() != null) {
                    String command = CommandFactory.getInstance().getCommand(BlueToothCommand.CUR) + "," + entity.getParams().getCur();

                    BluetoothUtils.sendCommand(command);
                }
                break;
            case "vol":
                if (entity.getParams().getVol() != null) {
                    String command = CommandFactory.getInstance().getCommand(BlueToothCommand.SET_VOL) + "," + entity.getParams().getVol();
                    BluetoothUtils.sendCommand(command);
                }
                break;
            // limit 1 sends the LIMIT code with 1 and limit 2 sends it with 0; any other non-null
            // value sends an empty command string.
            case "limit":
                if (entity.getParams().getLimit() != null) {
                    String command = "";
                    if (entity.getParams().getLimit() == 1) {
                        command = CommandFactory.getInstance().getCommand(BlueToothCommand.LIMIT) + "," + "1";
                    } else if (entity.getParams().getLimit() == 2) {
                        command = CommandFactory.getInstance().getCommand(BlueToothCommand.LIMIT) + "," + "0";
                    }
                    BluetoothUtils.sendCommand(command);
                }
                break;
            // wheel appends the sen string as given, without a null check.
            case "wheel":
                String sen = entity.getParams().getSen();
                String command = CommandFactory.getInstance().getCommand(BlueToothCommand.WHEEL) + "," + sen;
                BluetoothUtils.sendCommand(command);
                break;
            case "sensit":
                Integer sensitivity = entity.getParams().getBtSensitivity();
                if (sensitivity != null) {
                    String command2 = CommandFactory.getInstance().getCommand(BlueToothCommand.SENSIT) + "," + sensitivity;
                    BluetoothUtils.sendCommand(command2);
                }
                break;
            // These four carry no value; only the command's code is sent.
            case "clearRemote":
                String clearRemoteCommand = CommandFactory.getInstance().getCommand(BlueToothCommand.CLEAR_REMOTE);
                BluetoothUtils.sendCommand(clearRemoteCommand);
                break;
            case "remote":
                String remoteCommand = CommandFactory.getInstance().getCommand(BlueToothCommand.REMOTE);
                BluetoothUtils.sendCommand(remoteCommand);
                break;
            case "issueCard":
                String issueCardCommand = CommandFactory.getInstance().getCommand(BlueToothCommand.ISSUE_CARD);
                BluetoothUtils.sendCommand(issueCardCommand);
                break;
            case "resetCard":
                String resetCardCommand = CommandFactory.getInstance().getCommand(BlueToothCommand.RESET_CARD);
                BluetoothUtils.sendCommand(resetCardCommand);
                break;
        }
    }

    /**
     * Rebuilds the complete AUTO string from the cached status and swaps in the one flag named by
     * bluetoothParams.action, since the command carries all seven flags together. The vehicle's
     * reply is handled in the AUTO case of onGetReceiveEvent, which binds the device on the server
     * and then clears bluetoothParams.
     */
    private void sendAutoConfig(){
        BluetoothStatusEntity bluetoothStatusEntity = BleManager.getInstance().getDeviceStatus();
        String command = CommandFactory.getInstance().getCommand(BlueToothCommand.AUTO) + ",";
        // Without a cached status or a pending action it reports getError to the page and sends
        // nothing.
        if ((bluetoothStatusEntity == null || bluetoothParams == null || TextUtils.isEmpty(bluetoothParams.getAction()))){
            webView.loadUrl("javascript:getError('" + getString(R.string.intl_bluetooth_operator_fail) + "')");
            return;
        }
        // Field order in the string is onestart, seamless, autolock, autofortify, timesync,
        // navisync, daynight, which is the order the offsets below follow.
        command += bluetoothStatusEntity.getOnestart();
        command += ",";
        command += bluetoothStatusEntity.isSeamless();
        command += ",";
        command += bluetoothStatusEntity.isAutoLock();
        command += ",";
        command += bluetoothStatusEntity.isAutoFortify();
        command += ",";
        command += bluetoothStatusEntity.isTimeSync();
        command += ",";
        command += bluetoothStatusEntity.isNaviSync();
        command += ",";
        command += bluetoothStatusEntity.isDayNight();
        //参数对应下标关系
//        timesync: 10
//        onestart: 2
//        autofortify: 8
//        autolock: 6
//        seamless: 4
//        navisync: 12
//        daynight: 14
//        替换参数
        switch (bluetoothParams.getAction()) {
            // Each case overwrites one character at a fixed offset, so the offsets hold only while
            // the command code and every value are one character long. Example: code A with flags
            // 1,0,1,1,0,0,1 gives A,1,0,1,1,0,0,1; seamless with enabled 1 replaces index 4 and
            // yields A,1,1,1,1,0,0,1.
            case "onestart":
                command = command.substring(0, 2) + bluetoothParams.getEnabled().intValue() + command.substring(3);
                break;
            case "seamless":
                command = command.substring(0, 4) + bluetoothParams.getEnabled().intValue() + command.substring(5);
                break;
            case "autolock":
                command = command.substring(0, 6) + bluetoothParams.getEnabled().intValue() + command.substring(7);
                break;
            case "autofortify":
                command = command.substring(0, 8) + bluetoothParams.getEnabled().intValue() + command.substring(9);
                break;
            case "timesync":
                command = command.substring(0, 10) + bluetoothParams.getEnabled().intValue() + command.substring(11);
                break;
            case "navisync":
                command = command.substring(0, 12) + bluetoothParams.getEnabled().intValue() + command.substring(13);
                break;
            case "daynight":
                // daynight is the last field, so nothing is appended after the new value.
                command = command.substring(0, 14) + bluetoothParams.getEnabled().intValue();
                break;
            default:
                webView.loadUrl("javascript:getError('" + getString(R.string.intl_bluetooth_operator_fail) + "')");
                break;
        }
        BluetoothUtils.sendCommand(command);
    }


    /**
     * Builds SET_VOICE with seven comma-separated fields in the order volume, startup, find,
     * music, power on/off, overspeed, mute. Any missing value becomes 0, except mute, which
     * becomes 1.
     */
    private void sendVoiceSettings(Integer alarmVolume, Integer startupSound, Integer findSound, Integer btMusic, Integer powerOffSound, Integer overSound, Integer mute) {
        String command = CommandFactory.getInstance().getCommand(BlueToothCommand.SET_VOICE) + ",";
        // Volume is zero-padded to three digits: 7 gives 007, 45 gives 045, 120 stays 120 and null
        // gives 000.
        command += alarmVolume != null ? alarmVolume < 100 ? alarmVolume < 10 ? "00" + alarmVolume : "0" + alarmVolume : alarmVolume : "000";
        command += ",";
        command += startupSound != null ? startupSound : 0;
        command += ",";
        command += findSound != null ? findSound : 0;
        command += ",";
        command += btMusic != null ? btMusic : 0;
        command += ",";
        command += powerOffSound != null ? powerOffSound : 0;
        command += ",";
        command += overSound != null ? overSound : 0;
        command += ",";
        command += mute != null ? mute : 1;
        BluetoothUtils.sendCommand(command);
    }


    /**
     * Checks storage access before any media source. Below API 30 it needs WRITE_EXTERNAL_STORAGE
     * and requests it with a code that remembers the source (3004 file, 3005 video, 3006 record),
     * which onRequestPermissionsResult resumes. From API 30 it needs all-files access, granted in
     * system settings with nothing here to resume, so the user chooses the source again
     * afterwards. Refusing closes the choose dialog.
     */
    private void pickMedia(final int mediaType) {
        if (Build.VERSION.SDK_INT < 30) {
            if (!CameraPermissions.hasPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE")){
                DialogHelper.showPermissionDialog(webView.getContext(),
                        getString(R.string.intl_permission_sign),
                        "我们需要您的音视频用于设置音效", new DialogHelper.PermissionListener() {
                            @Override
                            public void onRefuse() {
                                if (chooseAudioDialog != null && chooseAudioDialog.isShowing()) {
                                    chooseAudioDialog.dismiss();
                                }
                            }

                            @Override
                            public void onAgree() {
                                ActivityCompat.requestPermissions(WebViewActivity.this,
                                        new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                                        mediaType == 1 ? 3004 :
                                                mediaType == 2 ? 3005 : 3006);
                            }
                        });
                return;
            }
            // mediaType 3 records, 2 picks a video and 1 picks an audio or video file; any other
            // value does nothing.
            if (mediaType == 3) {
                requestRecordAudio();
            } else if (mediaType == 2) {
                pickVideo();
            } else if (mediaType == 1) {
                pickAudioFile();
            }
        } else {
            if (!Environment.isExternalStorageManager()){
                DialogHelper.showPermissionDialog(webView.getContext(),
                        getString(R.string.intl_permission_sign),
                        "我们需要您的音视频用于设置音效", new DialogHelper.PermissionListener() {
                            @Override
                            public void onRefuse() {
                                if (chooseAudioDialog != null && chooseAudioDialog.isShowing()) {
                                    chooseAudioDialog.dismiss();
                                }
                            }

                            @Override
                            public void onAgree() {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                startActivity(intent);
                            }
                        });
                return;
            }
            if (mediaType == 3) {
                requestRecordAudio();
            } else if (mediaType == 2) {
                pickVideo();
            } else if (mediaType == 1) {
                pickAudioFile();
            }
        }
    }


    /**
     * Closes the choose dialog, then starts recording if RECORD_AUDIO is held. Otherwise agreeing
     * to the dialog requests it with code 3007, which onRequestPermissionsResult turns into
     * pickAudioRecord once granted.
     */
    private void requestRecordAudio() {
        if (chooseAudioDialog != null && chooseAudioDialog.isShowing()) {
            chooseAudioDialog.dismiss();
        }
        if (CameraPermissions.hasPermission(this, "android.permission.RECORD_AUDIO")) {
            pickAudioRecord();
        } else {
            DialogHelper.showPermissionDialog(this,
                    "提示",
                    "我们需要使用录音用于设置音效", new DialogHelper.PermissionListener() {
                        @Override
                        public void onRefuse() {

                        }

                        @Override
                        public void onAgree() {
                            ActivityCompat.requestPermissions(WebViewActivity.this,
                                    new String[]{Manifest.permission.RECORD_AUDIO}, 3007);
                        }
                    });
        }
    }

    /**
     * A finished recording goes straight to the trimmer; recording errors are shown as a message.
     */
    private void pickAudioRecord() {
        DialogHelper.showRecordDialog(this, new DialogHelper.RecordCallback() {
            @Override
            public void onRecordComplete(String audioPath){
                trimAudioFile(audioPath);
            }

            @Override
            public void onError(String error) {
                showTokenMessage(error);
            }
        });
    }

    /**
     * The picked item returns under request code 2005, where onActivityResult converts video to
     * audio before trimming.
     */
    private void pickVideo() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        intent.setType("video/*");
        startActivityForResult(intent, 2005);
    }

    private void pickAudioFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        String[] mimeType = {"video/*","audio/*"};
        intent.putExtra(Intent.EXTRA_MIME_TYPES,mimeType);
        startActivityForResult(intent, 2004);
    }

    /**
     * Routes by request code: 2003 belongs to the BLE manager, 2001 is the QR scanner, and 2004
     * and 2005 are the audio and video pickers. The last branch serves the page's file input,
     * which is 2002 for camera capture or an album code recognized by ImagePicker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2003) {
            BleManager.getInstance().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 2001) {//二维码
            // The scanned text is escaped and passed to the function the page named as success in
            // its scan message; without a pending message the result is dropped.
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("result");
                if (pendingMessage != null) {
                    String success = pendingMessage.getSuccess();
                    webView.loadUrl("javascript:" + success + "('" + escapeJsString(result) + "')");
                }
            }
        } else if ((requestCode == 2004 || requestCode == 2005) && resultCode == Activity.RESULT_OK) {//2004:音频文件 2005：视频文件
            if (chooseAudioDialog != null && chooseAudioDialog.isShowing()) {
                chooseAudioDialog.dismiss();
            }
            // The content URI is resolved to a file path so FileUtils can read the media type and
            // ffmpeg can open the file.
            String filePath = FileUtils.getFilePath(this, data.getData());
            String mediaType = FileUtils.getMediaType(new File(filePath));
            if (TextUtils.equals(mediaType, "video")) {
                showLoadingDialogInternal();
                final String outputPath = AudioFileUtils.getTempAudioPath();
                // -vn drops the video stream and libmp3lame encodes the audio as MP3 into a temp
                // path, which then goes to the trimmer like a picked audio file.
                String[] commands = {"ffmpeg", "-i", filePath, "-vn", "-acodec", "libmp3lame", outputPath};
                // The loading dialog shown before conversion is dismissed on finish, cancel and
                // error alike; only finish continues to trimming.
                RxFFmpegInvoke.getInstance().runCommandRxJava(commands).subscribe(new RxFFmpegSubscriber() {
                    @Override
                    public void onFinish() {
                        dismissDialog();
                        trimAudioFile(outputPath);
                    }

                    @Override
                    public void onProgress(int progress, long progressTime) {
                        Log.i("AudioConvert", "转换进度:" + progress);
                    }

                    @Override
                    public void onCancel() {
                        dismissDialog();
                    }

                    @Override
                    public void onError(String message) {
                        dismissDialog();
                        showTokenMessage(message);
                    }
                });
            } else {
                trimAudioFile(filePath);
            }
        } else {
            // A cancelled camera or album request answers the page's file input with no file;
            // cancels under other codes are ignored.
            if (resultCode != Activity.RESULT_OK) {
                if (ImagePicker.isAlbumRequest(requestCode) || requestCode == 2002) {
                    clearFileCallbacks();
                }
                return;
            }

            // Codes that are neither album nor camera stop here without touching the callbacks.
            if (!ImagePicker.isAlbumRequest(requestCode) && requestCode != 2002) {
                return;
            }

            // Camera results come from cameraFile, the file given to the capture; album results
            // come from the returned intent.
            Uri result = requestCode == 2002 ? CameraIntentHelper.getFileUri(WebViewActivity.this, cameraFile) : ImagePicker.getPickedImageUri(WebViewActivity.this, requestCode, data);

            if (uploadCallback == null && uploadCallbackAboveL == null)
                return;

            // The array callback takes precedence when both are set; a null result answers both
            // callbacks with null instead.
            if (result != null) {
                if (uploadCallbackAboveL != null) {
                    uploadCallbackAboveL.onReceiveValue(new Uri[]{result});
                } else {
                    uploadCallback.onReceiveValue(result);
                }
            } else {
                clearFileCallbacks();
            }

            // Both fields are cleared so the next chooser starts without a stale callback.
            uploadCallback = null;
            uploadCallbackAboveL = null;
        }
    }

    // 转义字符串，以便安全地放入单引号包裹的 JavaScript 参数
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again. Example: a'b becomes a\'b, and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    /**
     * The BLE manager looks at each result first; when it reports the result as its own, Bluetooth
     * init continues with code 2003 and nothing else runs here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (BleManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            BleManager.getInstance().initBluetooth(this, 2003);
            return;
        }
        // grantResults uses 0 for PERMISSION_GRANTED, and unless isAllZero reports true this
        // branch ends the handling; for the file-input codes 3001 to 3003 it also answers the
        // page's chooser with no file.
        if (!IntArrayUtil.isAllZero(grantResults)) {
            switch (requestCode) {
                case 3003:
                case 3002:
                case 3001:
                    clearFileCallbacks();
                    break;
            }
            return;
        }
        // Once granted, each code resumes the step that asked for it: 3001 photo capture, 3002
        // video capture, 3003 album, 3004 file pick, 3005 video pick, 3006 the record-permission
        // step and 3007 recording.
        switch (requestCode) {
            case 3001:
                // A new cameraFile is created before each capture so the 2002 branch of
                // onActivityResult reads the file this capture writes.
                cameraFile = createCameraImageFile();
                CameraIntentHelper.startPhotoCapture(this, cameraFile, 3001, 2002);
                break;
            case 3002:
                cameraFile = createCameraImageFile();
                CameraIntentHelper.startVideoCapture(this, cameraFile, 3002, 2002);
                break;
            case 3003:
                ImagePicker.openAlbum(this);
                break;
            case 3004:
                if (IntArrayUtil.isAllZero(grantResults)) {
                    pickAudioFile();
                }
                break;
            case 3005:
                if (IntArrayUtil.isAllZero(grantResults)) {
                    pickVideo();
                }
                break;
            case 3006:
                if (IntArrayUtil.isAllZero(grantResults)) {
                    requestRecordAudio();
                }
                break;
            case 3007:
                if (IntArrayUtil.isAllZero(grantResults)) {
                    pickAudioRecord();
                }
                break;
        }
    }

    /**
     * Handles every line the vehicle sends back. The first character picks the command for the
     * current Bluetooth type, and replies to commands the page started become getOK, getError or
     * data callbacks. Empty messages and unrecognized first characters are ignored.
     */
    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onGetReceiveEvent(ReceiveEvent event) {
        String message = event.getReceivedMsg();
        if (TextUtils.isEmpty(message)) {
            return;
        }
        BlueToothCommand currentCommand = BlueToothCommand.getCommandFromString(CommandFactory.getInstance().
                getBluetoothType(), message.substring(0, 1));
        if (currentCommand == null) {
            return;
        }
        switch (currentCommand) {
            case SET_VOL:
            case BOOTUP:
            case OVER:
            case UNDER:
            case LIMIT:
            case CUR:
            case WHEEL:
            case REMOTE:
            case CLEAR_REMOTE:
            case ISSUE_CARD:
            case RESET_CARD:
            case SENSIT:
            case SET_VOICE:
                // For these set commands the reply flag alone decides between getOK and the
                // localized getError.
                if (BluetoothUtils.isFlagYes(message)) {
                    webView.loadUrl("javascript:getOK()");
                } else {
                    webView.loadUrl("javascript:getError('" + getString(R.string.intl_bluetooth_operator_fail) + "')");
                }
                break;
            case AUTO:
                // A successful AUTO reply for a page-started change binds the device on the server
                // with the did and mac kept in bluetoothParams. The page gets getOK whether the
                // bind succeeds or fails, and bluetoothParams is cleared either way.
                if (BluetoothUtils.isFlagYes(message) && bluetoothParams != null) {
                    DisposableObserver deviceObserver = new DisposableObserver<BaseResponse>() {
                        @Override
                        public void onNext(BaseResponse baseResponse) {
                            webView.loadUrl("javascript:getOK()");
                            bluetoothParams = null;
                        }

                        @Override
                        public void onError(Throwable t) {
                            webView.loadUrl("javascript:getOK()");
                            bluetoothParams = null;
                        }

                        @Override
                        public void onComplete() {
                        }
                    };
                    new DeviceApi().bindDevice(bluetoothParams.getDid(), bluetoothParams.getMac())
                            .observeOn(RxSchedulers.mainThread())
                            .subscribe(deviceObserver);
                    addDisposable(deviceObserver);
                } else {
                    bluetoothParams = null;
                    webView.loadUrl("javascript:getError('" + getString(R.string.intl_bluetooth_operator_fail) + "')");
                }
                break;
            // AUTO_MAC is the middle step of an onestart or seamless change: success goes on to
            // write the AUTO flags, and failure ends the exchange with getError.
            case AUTO_MAC:
                if (BluetoothUtils.isFlagYes(message)) {
                    sendAutoConfig();
                } else {
                    bluetoothParams = null;
                    webView.loadUrl("javascript:getError('" + getString(R.string.intl_bluetooth_operator_fail) + "')");
                }
                break;
            case CONNECT_MAC:
                // CONNECT_MAC replies carry the vehicle-side MAC in the second field. With a
                // pending page change that MAC is used to register AUTO_MAC; without one it
                // decides which onestart and seamless flags the page is shown.
                String mac = BluetoothUtils.getSecondField(message);
                if (bluetoothParams != null) {
                    Integer enabled = bluetoothParams.getEnabled();
                    if (enabled == null) {
                        bluetoothParams = null;
                        return;
                    }
                    String command = "";
                    // enabled 1 sends the reported MAC unless it equals the twelve-zero string, in
                    // which case a message is shown and the change dropped; values other than 0
                    // and 1 clear the pending change and send nothing.
                    if (enabled == 0) {
                        command = CommandFactory.getInstance().getCommand(BlueToothCommand.AUTO_MAC) + "," + "000000000000";
                    } else if (enabled == 1) {
                        command = CommandFactory.getInstance().getCommand(BlueToothCommand.AUTO_MAC) + "," + mac;
                        if (TextUtils.equals(mac,"000000000000")){
                            showTokenMessage("未获取到本机蓝牙信息，请详见说明书进行设备蓝牙配对");
                            bluetoothParams = null;
                            return;
                        }
                    } else {
                        bluetoothParams = null;
                    }
                    // The MAC is stored in the params so the later successful AUTO reply can bind
                    // it on the server.
                    if (!(bluetoothParams == null || TextUtils.isEmpty(command))) {
                        bluetoothParams.setMac(mac);
                        BluetoothUtils.sendCommand(command);
                    }
                } else {
                    // With no pending change, the server's recorded MAC for this device is
                    // fetched. When either MAC is empty or both match, onestart follows isAuto;
                    // otherwise onestart and seamless are both shown as off. A failed fetch, or a
                    // missing device id, falls back to onestart from isAuto.
                    String deviceId = CommandFactory.getInstance().getDeviceId();
                    if (!TextUtils.isEmpty(deviceId)) {
                        DisposableObserver deviceObserver = new DisposableObserver<String>() {
                            @Override
                            public void onNext(String currentMac) {
                                dismissDialogOf(this);
                                BluetoothStatusEntity entity = BleManager.getInstance().getDeviceStatus();
                                if (entity != null) {
                                    if (TextUtils.isEmpty(currentMac) || TextUtils.isEmpty(mac) || TextUtils.equals(currentMac, mac)) {
                                        entity.setOnestart(entity.isAuto() ? 1 : 0);
                                    }else{
                                        entity.setOnestart(0);
                                        entity.setSeamless(0);
                                    }
                                    webView.loadUrl("javascript:getBluetoothConfigSuccess(" + new Gson().toJson(entity) + ")");
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                dismissDialogOf(this);
                                BluetoothStatusEntity entity = BleManager.getInstance().getDeviceStatus();
                                if (entity != null) {
                                    entity.setOnestart(entity.isAuto() ? 1 : 0);
                                    webView.loadUrl("javascript:getBluetoothConfigSuccess(" + new Gson().toJson(entity) + ")");
                                }
                            }

                            @Override
                            public void onComplete() {
                            }
                        };
                        new DeviceApi().getDeviceMac(deviceId).observeOn(RxSchedulers.mainThread())
                                .subscribe(deviceObserver);
                        addDisposable(deviceObserver);
                    } else {
                        BluetoothStatusEntity entity = BleManager.getInstance().getDeviceStatus();
                        if (entity != null) {
                            entity.setOnestart(entity.isAuto() ? 1 : 0);
                            webView.loadUrl("javascript:getBluetoothConfigSuccess(" + new Gson().toJson(entity) + ")");
                        }
                    }
                }
                break;
            // The reply is searched for SW and HW versions in dotted three-part form:
            // SW1.2.3,HW4.5.6 gives firmware 1.2.3 and hardware 4.5.6. A reply without that
            // pattern is ignored.
            case GET_VERSION:
                // 匹配软件版本和硬件版本
                Pattern pattern = Pattern.compile("SW(\\d+\\.\\d+\\.\\d+),HW(\\d+\\.\\d+\\.\\d+)");
                final Matcher matcher = pattern.matcher(message);
                if (matcher.find()) {
                    final String currentFirmVerCode = matcher.group(1);
                    final String currentHardVer = matcher.group(2);
                    DisposableObserver deviceObserver = new DisposableObserver<UpgradeInfoEntity>() {
                        @Override
                        public void onNext(UpgradeInfoEntity upgradeInfo) {
                            dismissDialogOf(this);
                            upgradeInfo.setCurrentHardVer(currentHardVer);
                            upgradeInfo.setCurrentFirmVerCode(currentFirmVerCode);
                            // upgradeFromWeb, set by the page's last getUpgradeInfo or upgrade
                            // message, decides between reporting the info and downloading the
                            // firmware.
                            if (!upgradeFromWeb) {
                                webView.loadUrl("javascript:getDeviceUpgradeInfo(" + new Gson().toJson(upgradeInfo) + ")");
                            } else {
                                downloadFirmware(upgradeInfo);
                            }
                        }

                        // When the server check fails, a page that only asked for info still
                        // receives the current versions; an upgrade attempt reports an error in
                        // the page's language instead.
                        @Override
                        public void onError(Throwable t) {
                            dismissDialogOf(this);
                            UpgradeInfoEntity upgradeInfo = new UpgradeInfoEntity();
                            upgradeInfo.setCurrentHardVer(currentHardVer);
                            upgradeInfo.setCurrentFirmVerCode(currentFirmVerCode);
                            if (!upgradeFromWeb) {
                                webView.loadUrl("javascript:getDeviceUpgradeInfo(" + new Gson().toJson(upgradeInfo) + ")");
                            } else {
                                if (!LanguageUtils.isChineseLocale()) {
                                    webView.loadUrl("javascript:getError('" + getString(R.string.intl_webview_upgrade_fail) + "')");
                                } else {
                                    webView.loadUrl("javascript:getError('获取升级信息失败，请重试')");
                                }
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    };
                    // The hardware type sent to the server is a fixed string for RH vehicles and
                    // otherwise the first two characters of the device id.
                    String hardType = CommandFactory.getInstance().getBluetoothType() == BluetoothType.RH ? "ECYC" : CommandFactory.getInstance().getDeviceId().substring(0, 2);
                    new DeviceApi().checkFirmwareUpgrade(currentHardVer, currentFirmVerCode, hardType).observeOn(RxSchedulers.mainThread())
                            .subscribe(deviceObserver);
                    addDisposable(deviceObserver);
                }
                break;
        }
    }

    /**
     * Keeps the page message before starting the scanner so the 2001 result can call its success
     * function. Without camera permission a rationale dialog comes first: agreeing starts the
     * scanner activity, refusing does nothing.
     */
    private void scanQrCode(BaseWebMessageEntity entity) {
        if (!CameraPermissions.hasPermission(this, Manifest.permission.CAMERA)) {
            DialogHelper.showPermissionDialog(this,
                    getString(R.string.intl_permission_sign),
                    getString(R.string.intl_permission_camera), new DialogHelper.PermissionListener() {
                        @Override
                        public void onRefuse() {
                        }

                        @Override
                        public void onAgree() {
                            pendingMessage = entity;
                            ScanActivity.startScanForResult(WebViewActivity.this,2001);
                        }
                    });
            return;
        }
        pendingMessage = entity;
        ScanActivity.startScanForResult(this,2001);
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onScanResultEvent(DeviceFoundEvent event) {
        // Passes a found device's name and MAC to the page's scanResult, each escaped for its
        // single-quoted argument.
        if (event != null) {
            webView.loadUrl("javascript:scanResult('" + escapeJsString(event.getDeviceName()) + "', '" + escapeJsString(event.getDeviceMac()) + "')");
        }
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onGetStatusEvent(StatusEvent event) {
        // TYPE_B statuses carry the auto settings. onestart is derived from isAuto, and when auto
        // or seamless is on, CONNECT_MAC is sent so the MAC check in onGetReceiveEvent decides
        // what the page sees. Otherwise the status goes to the page at once.
        if (event.getStatusType() == StatusEvent.StatusType.TYPE_B && event.getStatusEntity() != null) {
            BluetoothStatusEntity entity = event.getStatusEntity();
            entity.setOnestart(entity!=null && entity.isAuto() ? 1 : 0);
            if (entity.isAuto() || (entity.isSeamless()!=null && entity.isSeamless()==1)) {
                BleManager.getInstance().sendCommand(CommandFactory.getInstance().getCommand(BlueToothCommand.CONNECT_MAC));
            } else {
                webView.loadUrl("javascript:getBluetoothConfigSuccess(" + new Gson().toJson(entity) + ")");
            }
        } else if (event.getStatusType() == StatusEvent.StatusType.TYPE_Y && event.getStatusEntity() != null) {
            // The sound settings the page asked for with soundSettings (GET_VOICE).
            webView.loadUrl("javascript:getBluetoothConfigSuccess(" + new Gson().toJson(event.getStatusEntity()) + ")");
        }
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onGetUpgradeEvent(UpgradeEvent event) {
        // Mirrors the BLE upgrade stages to the page. Progress goes out as upgradeProgress and
        // success as upgradeSuccess. A failure is shown through getError or upgradeError depending
        // on locale, and VERIFY_PASS tells the manager to send the finish step.
        if (event.getStatus() == UpgradeEvent.Status.SUCCESS) {
            webView.loadUrl("javascript:upgradeSuccess()");
            // For Z-type vehicles the device is reset 100 ms after upgradeSuccess has been passed
            // to the page.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CommandFactory.getInstance().getBluetoothType() == BluetoothType.Z) {
                        CommandFactory.getInstance().resetDevice();
                    }
                }
            }, 100);
        } else if (event.getStatus() == UpgradeEvent.Status.UPGRADING && event.getProgress() != null) {
            webView.loadUrl("javascript:upgradeProgress(" + event.getProgress() + ")");
        } else if (event.getStatus() == UpgradeEvent.Status.FAILED) {
            if (!LanguageUtils.isChineseLocale()) {
                webView.loadUrl("javascript:getError('" + getString(R.string.intl_webview_upgrade_fail) + "')");
            } else {
                webView.loadUrl("javascript:upgradeError('" + event.getMsg() + "')");
            }
        } else if (event.getStatus() == UpgradeEvent.Status.VERIFY_PASS) {
            BleManager.getInstance().sendUpgradeFinish();
        }
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void dispatchOnOffLineEvent(OnOfflineEvent event) {
        // Only Bluetooth link changes are forwarded to the page, as 1 or 0; other event types are
        // ignored.
        if (event.getType() == OnOfflineEvent.Type.TY_BT) {
            webView.loadUrl("javascript:btOnlineStatus(" + (event.isOnline() ? 1 : 0) + ")");
        }
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    public void onInitEvent(InitEvent event) {
        // Finishes the startBtScan path: scanning starts once a Bluetooth init requested with code
        // 2003 succeeds.
        if (event != null && event.getStatus() == InitEvent.Status.SUCCESS && event.getRequestCode() == 2003) {
            BleManager.getInstance().startScan(2003);
        }
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    private void handleAudioConfigEvent(AudioConfigEvent event) {
        // Reports audio transfer stages through audioConfigProgress, with 1 as the first argument
        // and a percentage as the second. On success, the configuration downloaded by
        // configureAudio is saved on the server when audioConfigEntity is set.
        if (event.getStatus() == AudioConfigEvent.Status.SUCCESS) {
            webView.loadUrl("javascript:audioConfigProgress(1, 100)");
            showTokenMessage("配置成功，开始播放音效");
            if (audioConfigEntity != null) {
                submitAudioConfig();
            }
        } else if (event.getStatus() == AudioConfigEvent.Status.FAIL) {
            webView.loadUrl("javascript:getError('" + event.getMessage() + "')");
        } else if (event.getStatus() == AudioConfigEvent.Status.START) {
            webView.loadUrl("javascript:audioConfigProgress(1, 0)");
        } else if (event.getStatus() == AudioConfigEvent.Status.SENDING) {
            webView.loadUrl("javascript:audioConfigProgress(1, " + event.getValue() + ")");
        }
    }

    /**
     * Makes the public Pictures directory if needed and names the file by date stamp plus epoch
     * milliseconds, so two captures on the same day get different names. Only the File object is
     * built here; the capture writes the file.
     */
    public File createCameraImageFile() {
        File picturesDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!picturesDirectory.exists()) {
            picturesDirectory.mkdirs();
        }
        final Date today = new Date();
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
        final String dateStamp = dateFormatter.format(today);
        final String fileName = dateStamp + "_" + today.getTime() + ".jpg";
       return new File(picturesDirectory, fileName);
    }

    /**
     * Answers whichever chooser callback is waiting with null, meaning no file, and drops it so it
     * cannot be answered a second time.
     */
    private void clearFileCallbacks() {
        if (uploadCallback != null) {
            uploadCallback.onReceiveValue(null);
            uploadCallback = null;
        }
        if (uploadCallbackAboveL != null) {
            uploadCallbackAboveL.onReceiveValue(null);
            uploadCallbackAboveL = null;
        }
    }

    /**
     * Offers two sources for the page's file input. Index 0 takes a photo into a new cameraFile,
     * returning under 2002; index 1 opens the album under 3003; and -1 answers the page with no
     * file. Refusing a permission dialog also releases the page's chooser.
     */
    private void showImagePicker(final String acceptType) {
        DialogHelper.showSingleSelectDialog(this, new String[]{
                getString(R.string.intl_webview_photo),
                getString(R.string.intl_webview_image)
        }, new DialogHelper.SelectionListener() {
            @Override
            public void onSelected(int[] results) {
                if (results != null && isAlive()) {
                    switch (results[0]) {
                        case -1:
                            clearFileCallbacks();
                            break;
                        case 0:
                            boolean cameraPermission = CameraPermissions.hasPermission(WebViewActivity.this, Manifest.permission.CAMERA);
                            if (cameraPermission) {
                                cameraFile = createCameraImageFile();
                                CameraIntentHelper.startPhotoCapture(WebViewActivity.this, cameraFile, 3001, 2002);
                            } else {
                                DialogHelper.showPermissionDialog(webView.getContext(),
                                        getString(R.string.intl_permission_sign),
                                        getString(R.string.intl_permission_head_one), new DialogHelper.PermissionListener() {
                                            @Override
                                            public void onRefuse() {
                                                clearFileCallbacks();
                                            }

                                            @Override
                                            public void onAgree() {
                                                cameraFile = createCameraImageFile();
                                                CameraIntentHelper.startPhotoCapture(WebViewActivity.this, cameraFile, 3001, 2002);
                                            }
                                        });
                            }
                            break;
                        case 1:
                            if (Build.VERSION.SDK_INT < 30) {
                                boolean albumPermission = CameraPermissions.hasPermission(WebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (albumPermission) {
                                    CameraIntentHelper.openAlbumWithPermission(WebViewActivity.this, 3003);
                                } else {
                                    DialogHelper.showPermissionDialog(webView.getContext(),
                                            getString(R.string.intl_permission_sign),
                                            getString(R.string.intl_permission_head_two), new DialogHelper.PermissionListener() {
                                                @Override
                                                public void onRefuse() {
                                                    clearFileCallbacks();
                                                }

                                                @Override
                                                public void onAgree() {
                                                    CameraIntentHelper.openAlbumWithPermission(WebViewActivity.this, 3003);
                                                }
                                            });
                                }
                            } else {
                                // From API 30 the album needs all-files access; agreeing releases
                                // the page's chooser first and opens system settings, so the user
                                // has to pick again after granting.
                                if (!Environment.isExternalStorageManager()) {
                                    DialogHelper.showPermissionDialog(webView.getContext(),
                                            getString(R.string.intl_permission_sign),
                                            getString(R.string.intl_permission_head_two),
                                            new DialogHelper.PermissionListener() {
                                                @Override
                                                public void onRefuse() {
                                                    clearFileCallbacks();
                                                }

                                                @Override
                                                public void onAgree() {
                                                    clearFileCallbacks();
                                                    Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                                    startActivity(intent);
                                                }
                                            });
                                } else {
                                    CameraIntentHelper.openAlbumWithPermission(WebViewActivity.this, 3003);
                                }
                                break;
                            }
                            break;
                    }
                }
            }
        });
    }

    /**
     * Shows the trimmer for the file, with the loading dialog covering the trim; a trimmed result
     * goes on to naming and upload, and a failure is shown as a message.
     */
    private void trimAudioFile(String audioPath) {
        DialogHelper.showAudioCutter(this, audioPath, new AudioTrimmerView.TrimListener() {
            @Override
            public void onStart() {
                showLoadingDialogInternal();
            }

            @Override
            public void onComplete(String outputPath, int duration) {
                dismissDialog();
                nameAndUploadAudio(outputPath, duration);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(String message) {
                dismissDialog();
                showTokenMessage(message);
            }
        });
    }

    private void nameAndUploadAudio(String audioPath, int duration) {
        // AddAudioListener receives this activity, the trimmed path and its duration, and is used
        // once the user enters a name.
        DialogHelper.showAudioNameInput(this, new AddAudioListener(this, audioPath, duration));
    }

    /**
     * Downloads the firmware from the URL in the upgrade info with an encoded token, then hands
     * the file and its SHA-256 to the BLE upgrade. Page progress starts at 0 and moves to 5 once
     * the file is on disk, and later progress comes from UpgradeEvent. A missing or empty file, or
     * a failed download, reports an error in the page's language.
     */
    private void downloadFirmware(final UpgradeInfoEntity entity) {
        webView.loadUrl("javascript:upgradeProgress(0)");
        DisposableObserver<File> deviceObserver = new DisposableObserver<File>() {
            @Override
            public void onNext(File response) {
                if (response.exists() && response.length() > 0) {
                    webView.loadUrl("javascript:upgradeProgress(5)");
                    BleManager.getInstance().startUpgrade(response, entity.getSha256());
                } else {
                    if (!LanguageUtils.isChineseLocale()) {
                        webView.loadUrl("javascript:getError('" + getString(R.string.intl_webview_upgrade_fail) + "')");
                    } else {
                        webView.loadUrl("javascript:getError('下载升级包失败，请重试')");
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                if (!LanguageUtils.isChineseLocale()) {
                    webView.loadUrl("javascript:getError('" + getString(R.string.intl_webview_upgrade_fail) + "')");
                } else {
                    webView.loadUrl("javascript:getError('下载升级包失败，请重试')");
                }
            }

            @Override
            public void onComplete() {
            }
        };
        new DeviceApi().downloadFirmware(entity.getFirmDownloadUrl(),
                CommandFactory.getInstance().encodeToken(UserManager.getToken()))
                .observeOn(RxSchedulers.mainThread())
                .subscribe(deviceObserver);
        addDisposable(deviceObserver);
    }

    /**
     * Downloads the audio into the app's external Downloads directory as name.format, then starts
     * sending it to the vehicle. audioConfigEntity is set only after the download succeeds, so a
     * later AudioConfigEvent success saves this configuration.
     */
    private void downloadAudio(final ConfigAudioMessageEntity entity) {
        File downloadsDir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        String audioFileName = entity.getParams().getName() + "." + entity.getParams().getFormat();
        // Rejects names that resolve outside the directory, such as one starting with ../; the
        // page gets no reply in that case.
        if (!isInsideDir(downloadsDir, audioFileName)) {
            return;
        }
        DisposableObserver<String> observer = new DisposableObserver<String>() {
            @Override
            public void onNext(String response) {
                dismissDialog();
                audioConfigEntity = entity;
                // The format string is turned into the numeric code the vehicle transfer takes,
                // alongside the downloaded file path and the audio type.
                int code = AudioFileUtils.getFormatCode(entity.getParams().getFormat());
                BleManager.getInstance().startAudioConfig(response, entity.getParams().getAudioType(), code);
            }

            @Override
            public void onError(Throwable t) {
                dismissDialog();
                showTokenMessage(t.getMessage());
            }

            @Override
            public void onComplete() {
            }
        };
        showLoadingDialogInternal();
        new OrderApi().downloadAudio(entity.getParams().getUrl(), downloadsDir, audioFileName)
                .observeOn(RxSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Compares canonical paths so . and .. segments and links are resolved first. Example: base /d
     * with name a.mp3 gives /d/a.mp3, which starts with /d/ and passes, while ../x.mp3 gives
     * /x.mp3 and fails. A null directory resolves against the current directory, and an
     * IOException fails the check.
     */
    private static boolean isInsideDir(File dir, String fileName) {
        try {
            File base = (dir != null ? dir : new File("")).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            // Requiring the base path plus a separator also rejects a name that resolves to the
            // directory itself or to a sibling such as /dx.
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Saves the audio configuration on the server for the connected device from the values kept in
     * audioConfigEntity; the outcome is not reported to the page.
     */
    private void submitAudioConfig() {
        DisposableObserver observer = new DisposableObserver<BaseResponse>() {
            @Override
            public void onNext(BaseResponse baseResponse) {
                dismissDialogOf(this);
            }

            @Override
            public void onError(Throwable t) {
                dismissDialogOf(this);
            }

            @Override
            public void onComplete() {
            }
        };
        new OrderApi()
                .saveAudioConfig(CommandFactory.getInstance().getDeviceId(), audioConfigEntity.getParams().getAudioType(), audioConfigEntity.getParams().getFromSource(),
                        audioConfigEntity.getParams().getId(), audioConfigEntity.getParams().getName())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(observer);
    }

    @Subscribe(observeOnThread = EventThread.MAIN)
    private void handleWxPayResult(WxPayResultEntity entity) {
        // Reports the WeChat pay outcome to the page with the order id kept from createOrder; a
        // failure also passes the result's message.
        if (entity.isSuccess()) {
            webView.loadUrl("javascript:getPayOk('" + payOrderId + "')");
        } else {
            webView.loadUrl("javascript:getPayError('" + payOrderId + "', '" + entity.getMsg() + "')");
        }
    }

    /**
     * Creates the order on the server from the page's pay params. For wechat orders with prepay
     * data, it builds a PayReq from that JSON and sends it through the WeChat API, and the outcome
     * returns later as a WxPayResultEntity event. Without WeChat installed, the page gets
     * getPayError with an empty order id.
     */
    private void requestPayment(PayMessageEntity payMessageEntity){
        if (!WxApiHelper.isWxAppInstalled()) {
            webView.loadUrl("javascript:getPayError('', '未安装微信或微信版本过低')");
            return;
        }
        DisposableObserver observer = new DisposableObserver<CreateOrderEntity>() {
            @Override
            public void onNext(CreateOrderEntity entity) {
                dismissDialogOf(this);
                if (entity != null) {
                    // Kept for handleWxPayResult and the error callback, which both pass it to the
                    // page.
                    payOrderId = entity.getOrderId();
                    // Only a wechat pay type with non-empty prepay data starts the payment; other
                    // orders are created without a follow-up here.
                    if (TextUtils.equals("wechat",entity.getPayType()) && !TextUtils.isEmpty(entity.getPrepayWithRequestData())) {
                        PayReq req = new PayReq();
                        WxPayEntity wxPayEntity = new Gson().fromJson(entity.getPrepayWithRequestData(), WxPayEntity.class);
                        req.appId = wxPayEntity.getAppid();
                        req.sign = wxPayEntity.getSign();
                        req.partnerId = wxPayEntity.getPartnerId();
                        req.prepayId = wxPayEntity.getPrepayId();
                        req.nonceStr = wxPayEntity.getNonceStr();
                        req.timeStamp = wxPayEntity.getTimestamp();
                        req.packageValue = wxPayEntity.getPackageVal();
                        WxApiHelper.getWxApi().sendReq(req);
                    }
                }
            }

            @Override
            public void onError(Throwable t) {
                dismissDialogOf(this);
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:getPayError('" + payOrderId + "', '支付失败！')");
                    }
                });
            }

            @Override
            public void onComplete() {
            }
        };
        new OrderApi()
                .createOrder(payMessageEntity.getParams().getPayType()
                , payMessageEntity.getParams().getPayChannel()
                , payMessageEntity.getParams().getPackageId()
                , payMessageEntity.getParams().getDid())
                .observeOn(RxSchedulers.mainThread())
                .subscribe(observer);
        addDisposable(observer);
    }
}
