package com.zy.elecyc.common.widget.cachewebview;

import android.content.Context;
import android.net.Uri;

import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import app.util.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The page resources (scripts, styles, images, fonts) CacheWebView keeps on disk, one body file per
 * url, in the app's cache dir. A stored copy is served as it is, without asking the server again.
 */
public class WebViewCache {

    public enum CacheStrategy {
        /** Serves any stored copy without asking the server (the only strategy). */
        FORCE
    }

    /** Cached file types, by extension, with their MIME type. */
    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("js", "application/javascript");
        TYPES.put("css", "text/css");
        TYPES.put("png", "image/png");
        TYPES.put("jpg", "image/jpeg");
        TYPES.put("jpeg", "image/jpeg");
        TYPES.put("gif", "image/gif");
        TYPES.put("webp", "image/webp");
        TYPES.put("svg", "image/svg+xml");
        TYPES.put("ico", "image/x-icon");
        TYPES.put("woff", "font/woff");
        TYPES.put("woff2", "font/woff2");
        TYPES.put("ttf", "font/ttf");
    }

    private final File dir;
    private CacheInterceptor interceptor;

    public WebViewCache(Context context) {
        // The system may clear the cache dir when space is low; a missing file is simply fetched
        // again.
        dir = new File(context.getCacheDir(), "web_cache");
    }

    public void setCacheInterceptor(CacheInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    /**
     * The resource from the cache, fetched and stored first when needed; null lets the WebView load
     * it itself (not a cached type, refused by the interceptor, or the server did not answer 200).
     */
    public WebResourceResponse get(String url, Map<String, String> requestHeaders) {
        String mimeType = mimeTypeOf(url);
        // With no interceptor set, nothing is cached.
        if (mimeType == null || interceptor == null || !interceptor.shouldCache(url)) {
            return null;
        }
        // Named by the md5 of the full url, so urls differing only in their query get separate
        // entries.
        File body = new File(dir, Md5Util.md5(url));
        // Served without any age or freshness check.
        if (body.exists()) {
            return open(mimeType, body);
        }
        try {
            HttpURLConnection connection = fetch(url, requestHeaders);
            // Any code but 200 is left to the WebView and nothing is stored.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // Stored before serving, so even the first load reads from the file.
            store(connection.getInputStream(), body);
            return open(mimeType, body);
        } catch (IOException e) {
            return null;
        }
    }

    private static String mimeTypeOf(String url) {
        String path = Uri.parse(url).getPath();
        // The prefix matches http and https; other schemes, and paths without a dot, are not
        // cached.
        if (!url.startsWith("http") || path == null || path.lastIndexOf('.') < 0) {
            return null;
        }
        // Extension after the last dot, lower-cased: /a/b.min.JS gives js.
        return TYPES.get(path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US));
    }

    private static HttpURLConnection fetch(String url, Map<String, String> requestHeaders) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (requestHeaders != null) {
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    /** Writes the body next to the final file first, so a reader never sees half a file. */
    private void store(InputStream content, File body) throws IOException {
        dir.mkdirs();
        // A unique temp name, so two fetches of one url never write the same part file.
        File part = File.createTempFile(body.getName(), ".part", dir);
        try (InputStream in = content; OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        // On a failed rename the part file is removed, and get falls back to the WebView.
        if (!part.renameTo(body)) {
            part.delete();
            throw new IOException("cannot store " + body);
        }
    }

    private static WebResourceResponse open(String mimeType, File body) {
        try {
            // UTF-8 is given for every type, including images and fonts.
            return new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(body));
        } catch (IOException e) {
            // A file removed after the exists() check ends here as null, so the WebView loads it
            // itself.
            return null;
        }
    }
}
