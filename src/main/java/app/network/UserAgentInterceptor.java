/*
 * Rewrites each outgoing request before it proceeds. Unless its URL starts with
 * PoiSearchRequest.suggestionUrl(), UrlParamUtils appends common parameters, and any User-Agent
 * header is replaced by a fixed value.
 */
package app.network;

import androidx.annotation.NonNull;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import app.web.UrlParamUtils;

import request.PoiSearchRequest;

import java.io.IOException;

public class UserAgentInterceptor implements Interceptor {
    @NonNull
    private String userAgent() {
        return "Android/";
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        String url = original.url().toString();
        if (!url.startsWith(PoiSearchRequest.suggestionUrl())) {
            url = UrlParamUtils.appendCommonParams(url);
        }
        // removeHeader before addHeader leaves exactly one User-Agent header, since addHeader
        // appends rather than replaces.
        Request request = original.newBuilder()
                .url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", userAgent())
                .build();
        return chain.proceed(request);
    }
}
