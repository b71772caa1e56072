package app.web;

import android.net.Uri;

/**
 * What WebViewActivity reads from the url it was started with: whether it shows its own title bar,
 * and the url to load.
 */
public class WebPageParams {
    private final boolean showBar;
    private final String url;

    private WebPageParams(boolean showBar, String url) {
        this.showBar = showBar;
        this.url = url;
    }

    /**
     * A page opened with the native marker (WebLauncher.buildNativeUrl) draws its own header, so the
     * title bar is shown only for other pages. The common parameters are added to the url.
     */
    public static WebPageParams parse(String url) {
        // The marker is read from the URL as given, before the common parameters are added. Only
        // the exact value "1" counts. A null url shows the bar.
        boolean nativePage = url != null && "1".equals(Uri.parse(url).getQueryParameter(WebLauncher.NATIVE_PARAM));
        // A null url stays null, because appendCommonParams returns it unchanged.
        return new WebPageParams(!nativePage, UrlParamUtils.appendCommonParams(url));
    }

    public boolean isShowBar() {
        return showBar;
    }

    public String getUrl() {
        return url;
    }
}
