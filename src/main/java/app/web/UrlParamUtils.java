package app.web;

import android.text.TextUtils;

import app.session.UserManager;

import com.zy.elecyc.module.user.entity.UserEntity;

import okhttp3.HttpUrl;

/**
 * URL helpers for the backend and the app's own H5 pages.
 */
public class UrlParamUtils {

    /**
     * The hosts serving the app's own H5 pages.
     */
    private static final String[] APP_HOSTS = {
            "h5.scooter.example",
            "h5.ebike.example",
            "h5.vendor.example",
            "h5.app.example",
            "mobile.ride-portal.example"
    };

    /**
     * Adds the parameters the server reads from every request: the signed-in user's token and uid
     * (when signed in), the platform and the app version. A parameter already in the URL keeps its
     * value. URLs other than http(s) come back unchanged.
     */
    public static String appendCommonParams(String url) {
        // HttpUrl.parse returns null for malformed or non-http(s) URLs, so those pass through
        // unchanged.
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            return url;
        }
        HttpUrl.Builder builder = parsed.newBuilder();
        UserEntity user = UserManager.getUserEntity();
        // When signed out, token and uid are null, and addIfAbsent adds neither.
        addIfAbsent(parsed, builder, "token", user != null ? user.getToken() : null);
        addIfAbsent(parsed, builder, "uid", user != null ? user.getUid() : null);
        addIfAbsent(parsed, builder, "platform", "android");
        addIfAbsent(parsed, builder, "version", AppInfoUtils.getVersionName());
        return builder.build().toString();
    }

    private static void addIfAbsent(HttpUrl url, HttpUrl.Builder builder, String name, String value) {
        // Checks the parsed original, not the builder. A value already in the URL, even an empty
        // one, wins, and an empty value is never added.
        if (!TextUtils.isEmpty(value) && url.queryParameter(name) == null) {
            builder.addQueryParameter(name, value);
        }
    }

    /**
     * Whether the URL is on one of the app's H5 hosts (or a subdomain of one).
     */
    public static boolean isAppHost(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            return false;
        }
        String host = parsed.host();
        for (String appHost : APP_HOSTS) {
            // The leading "." matches real subdomains only. "a.h5.app.example" matches;
            // "xh5.app.example" does not.
            if (host.equals(appHost) || host.endsWith("." + appHost)) {
                return true;
            }
        }
        return false;
    }
}
