package com.zy.elecyc.common.widget.cachewebview;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import app.http.CacheInfo;
import app.http.HttpResponse;
import app.util.Md5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The page resources (scripts, styles, images, fonts) CacheWebView keeps on disk, one body file and
 * one CacheInfo file per url, in the app's cache dir.
 */
public class WebViewCache {

    public enum CacheStrategy {
        /** Serves a stored copy while its Expires / max-age say it is fresh, else asks the server again. */
        NORMAL,
        /** Serves any stored copy without asking the server. */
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
    private CacheStrategy strategy = CacheStrategy.NORMAL;
    private CacheInterceptor interceptor;

    public WebViewCache(Context context) {
        dir = new File(context.getCacheDir(), "web_cache");
    }

    public void setCacheStrategy(CacheStrategy strategy) {
        this.strategy = strategy;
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
        if (mimeType == null || interceptor == null || !interceptor.shouldCache(url)) {
            return null;
        }
        String key = Md5Util.md5(url);
        File body = new File(dir, key);
        File infoFile = new File(dir, key + ".info");
        CacheInfo info = body.exists() ? readInfo(infoFile) : null;
        if (info != null && (strategy == CacheStrategy.FORCE || !info.isStale())) {
            return open(mimeType, body);
        }
        try {
            HttpResponse response = fetch(url, requestHeaders, info);
            if (response.getStatusCode() == HttpURLConnection.HTTP_NOT_MODIFIED && info != null) {
                info.setDate(header(response, "Date"));
                writeInfo(infoFile, info);
                return open(mimeType, body);
            }
            if (response.getStatusCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            store(response, body, infoFile);
            return open(mimeType, body);
        } catch (IOException e) {
            // Offline: a stale copy is better than none.
            return info != null ? open(mimeType, body) : null;
        }
    }

    private static String mimeTypeOf(String url) {
        String path = Uri.parse(url).getPath();
        if (!url.startsWith("http") || path == null || path.lastIndexOf('.') < 0) {
            return null;
        }
        return TYPES.get(path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.US));
    }

    private static HttpResponse fetch(String url, Map<String, String> requestHeaders, CacheInfo info) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (requestHeaders != null) {
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        if (info != null && !TextUtils.isEmpty(info.getEtag())) {
            connection.setRequestProperty("If-None-Match", info.getEtag());
        }
        if (info != null && !TextUtils.isEmpty(info.getLastModified())) {
            connection.setRequestProperty("If-Modified-Since", info.getLastModified());
        }
        HttpResponse response = new HttpResponse();
        response.setStatusCode(connection.getResponseCode());
        response.setMessage(connection.getResponseMessage());
        HashMap<String, String> headers = new HashMap<>();
        for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
            if (header.getKey() != null && !header.getValue().isEmpty()) {
                headers.put(header.getKey().toLowerCase(Locale.US), header.getValue().get(0));
            }
        }
        response.setHeaders(headers);
        if (response.getStatusCode() == HttpURLConnection.HTTP_OK) {
            response.setContent(connection.getInputStream());
        }
        return response;
    }

    private static String header(HttpResponse response, String name) {
        Object value = response.getHeaders().get(name.toLowerCase(Locale.US));
        return value != null ? value.toString() : "";
    }

    /** Writes the body next to the final file first, so a reader never sees half a file. */
    private void store(HttpResponse response, File body, File infoFile) throws IOException {
        dir.mkdirs();
        File part = File.createTempFile(body.getName(), ".part", dir);
        try (InputStream in = response.getContent(); OutputStream out = new FileOutputStream(part)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        if (!part.renameTo(body)) {
            part.delete();
            throw new IOException("cannot store " + body);
        }
        CacheInfo info = new CacheInfo();
        info.setCacheControl(header(response, "Cache-Control"));
        info.setEtag(header(response, "ETag"));
        info.setExpires(header(response, "Expires"));
        info.setLastModified(header(response, "Last-Modified"));
        info.setPragma(header(response, "Pragma"));
        info.setDate(header(response, "Date"));
        writeInfo(infoFile, info);
    }

    private static WebResourceResponse open(String mimeType, File body) {
        try {
            return new WebResourceResponse(mimeType, "UTF-8", new FileInputStream(body));
        } catch (IOException e) {
            return null;
        }
    }

    private static CacheInfo readInfo(File file) {
        try (Reader reader = new FileReader(file)) {
            return new Gson().fromJson(reader, CacheInfo.class);
        } catch (Exception e) {
            return null;
        }
    }

    private static void writeInfo(File file, CacheInfo info) {
        try (Writer writer = new FileWriter(file)) {
            new Gson().toJson(info, writer);
        } catch (IOException e) {
            file.delete();
        }
    }
}
