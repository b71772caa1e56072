/*
 * Shows a web page in a WebView with the title bar hidden and lets the page close the screen.
 * initWebView configures JavaScript, storage and zoom, and exposes JsBridge to scripts as
 * "android". onResume loads the intent's "url" with common parameters appended. Pages call
 * android.postMessage with JSON, which is parsed on the UI thread and acted on by its method
 * field.
 */
package com.zy.elecyc.module.system.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.zy.elecyc.R;
import com.zy.elecyc.module.system.entity.BaseWebMessageEntity;

import base.DataBindingActivity;
import app.web.UrlParamUtils;

public class UserAgreementWebViewActivity extends DataBindingActivity {
    private WebView webView;

    @Override
    public boolean isSwipeBackEnabled() {
        return false; // 直接屏蔽
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement_webview);
        initWebView();
    }

    public void initWebView() {
        setTitleBarVisibility(View.GONE);//隐藏标题栏样式
        webView = findViewById(R.id.wv);

        WebSettings settings = webView.getSettings();
        //支持js
        settings.setJavaScriptEnabled(true);
        // 设置js可以直接打开窗口，如window.open()，默认为false
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(false);
        // 设置是否支持缩放
        settings.setBuiltInZoomControls(false);
        // HTTPS页面不加载HTTP资源
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // 开启 database storage API 功能
        settings.setDatabaseEnabled(true);
        // DOM storage lets the page use localStorage and sessionStorage.
        settings.setDomStorageEnabled(true);
        //设置HTML的缓存
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setAllowFileAccess(true);
        // 字体缩放设为100%
        settings.setTextZoom(100);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        //Android和H5交互
        webView.addJavascriptInterface(new JsBridge(), "android");
        // This chrome client only calls through to the default title handling.
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        };
        webView.setWebChromeClient(webChromeClient);
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing
        // URLs to another app.
        WebViewClient webViewClient = new WebViewClient();
        webView.setWebViewClient(webViewClient);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page loads once; returning to the screen keeps it where the user left it.
        if (webView.getUrl() != null) {
            return;
        }
        try {
            String url = getIntent().getStringExtra("url");
            // Any exception while reading the extra, adding parameters or loading is swallowed.
            url = UrlParamUtils.appendCommonParams(url);
            webView.loadUrl(url);
        } catch (Exception ex) {
        }
    }


    // 定义一个JavaScript接口类
    private class JsBridge {
        /**
         * Called on the WebView's JavaScript bridge thread, not the main thread, so the work is
         * posted to the WebView before finish() or any other UI call.
         */
        @JavascriptInterface
        public void postMessage(String json) {
            // 在UI线程中执行操作
            webView.post(new Runnable() {
                @Override
                public void run() {
                    // 使用Gson解析JSON字符串
                    Gson gson = new Gson();
                    // A message such as {"method":"back"} closes this screen; any other method
                    // name, a null result or a missing method is ignored.
                    BaseWebMessageEntity webMessageEntity = gson.fromJson(json, BaseWebMessageEntity.class);
                    if (webMessageEntity != null && !TextUtils.isEmpty(webMessageEntity.getMethod())) {
                        switch (webMessageEntity.getMethod()) {
                            case "back":
                                finish();
                                break;
                        }
                    }
                }
            });
        }
    }
}
