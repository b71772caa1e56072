/*
 * Every WebViewClient set on the view is wrapped in a CacheClient, including the default one
 * installed by the constructor. CacheClient passes each callback to the app's client unchanged.
 * For resource requests, it asks WebViewCache only when that client returns no response.
 * setCacheInterceptor hands the interceptor to the cache, and WebViewCache.get returns null while
 * no interceptor is set.
 */
package com.zy.elecyc.common.widget.cachewebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * The X5 WebView with a resource cache: the WebViewClient it is given is wrapped, and whatever that
 * client does not intercept is served through WebViewCache.
 */
public class CacheWebView extends WebView {
    private final WebViewCache cache;

    public CacheWebView(Context context) {
        this(context, null);
    }

    public CacheWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cache = new WebViewCache(context);
        // This goes through the override below, so resource caching is in place even if the app
        // never sets a client of its own.
        setWebViewClient(new WebViewClient());
    }

    /** FORCE is WebViewCache's only strategy, so there is nothing to change. */
    public void setCacheStrategy(WebViewCache.CacheStrategy strategy) {
    }

    public void setCacheInterceptor(CacheInterceptor interceptor) {
        cache.setCacheInterceptor(interceptor);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // A null client becomes a plain WebViewClient, so CacheClient never calls through null.
        // Each call builds a fresh wrapper around just the given client.
        super.setWebViewClient(new CacheClient(client != null ? client : new WebViewClient()));
    }

    /** Passes every callback on to the app's client; only resource requests also go to the cache. */
    private class CacheClient extends WebViewClient {
        /**
         * The app's client, which gets every callback; it is never null, because of the
         * replacement in setWebViewClient.
         */
        private final WebViewClient client;

        CacheClient(WebViewClient client) {
            this.client = client;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = client.shouldInterceptRequest(view, url);
            // The app client's response wins; otherwise the cache is asked by url alone, since
            // this variant carries no request headers.
            return response != null ? response : cache.get(url, null);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse response = client.shouldInterceptRequest(view, request);
            // Requests the app client already answered, and any method other than GET (a POST, for
            // example), bypass the cache, because a stored body is keyed by url only.
            if (response != null || !"GET".equalsIgnoreCase(request.getMethod())) {
                return response;
            }
            // The page's own request headers are passed along, so the cache's fetch on a miss is
            // sent with them.
            return cache.get(request.getUrl().toString(), request.getRequestHeaders());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Navigation decisions go straight to the app client, as do all the callbacks below.
            return client.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return client.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            client.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            client.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            client.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            client.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            client.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            client.onReceivedHttpError(view, request, response);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The app client alone decides whether to proceed or cancel on a certificate error.
            client.onReceivedSslError(view, handler, error);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            client.doUpdateVisitedHistory(view, url, isReload);
        }
    }
}
