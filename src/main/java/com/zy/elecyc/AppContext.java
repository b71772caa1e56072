package com.zy.elecyc;

import android.app.Application;
import android.content.Context;

import app.util.GlideImageLoader;

import wechat.WxApiHelper;

/**
 * The application: holds the process-wide context and starts the SDKs once the user has agreed
 * to the privacy terms.
 */
public class AppContext extends Application {
    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until this runs. Code that runs before Application.onCreate, such as a content
        // provider's onCreate, sees null.
        instance = this;
        GlideImageLoader.setAppContext(this);
    }

    /**
     * Starts the third-party SDKs; called only after privacy consent. (WeChat is registered here;
     * the maps and X5 start on first use.)
     */
    public void initSdk() {
        WxApiHelper.getWxApi();
    }
}
