package com.zy.elecyc.common.widget.cachewebview;

/**
 * Decides which urls CacheWebView may keep in its cache.
 */
public interface CacheInterceptor {
    /**
     * Asked for each url of a cached type; with no interceptor set, nothing is cached.
     */
    boolean shouldCache(String url);
}
