package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zy.elecyc.module.system.ui.WebViewActivity;

/**
 * Opens the app's H5 pages in WebViewActivity.
 */
public class WebLauncher {
    /** Query parameter telling a page that it runs inside the app (it then draws its own header). */
    static final String NATIVE_PARAM = "fromNative";

    public static void open(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extra_url", url);
        // Starting an activity from a non-Activity context, such as the application, requires
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses the call.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The url with the native marker, e.g. "https://host/page?fromNative=1"; callers append
     * "&did=..." to it.
     */
    public static String buildNativeUrl(String url) {
        return url + (url.contains("?") ? "&" : "?") + NATIVE_PARAM + "=1";
    }
}
