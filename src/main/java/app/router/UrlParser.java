/*
 * Splits a URL's query into a ParsedQuery. It takes the text after the first '?' and before the
 * next '#', splits it on '&', splits each pair at its first '=', and URL-decodes both sides. For
 * example, "?x=1&y=a%3Db&z#f" gives x="1" and y="a=b", and drops z.
 */
package app.router;

import java.net.URLDecoder;

public class UrlParser {
    /**
     * 解析 URL 中 ? 之后、# 之前的查询参数
     */
    public static ParsedQuery parseQuery(String url) {
        ParsedQuery query = null;
        // With no '?', the result is an empty ParsedQuery, never null.
        if (url != null && url.indexOf('?') > -1) {
            String params = url.substring(url.indexOf('?') + 1);
            int s = params.indexOf('#');
            if (s > -1) {
                params = params.substring(0, s);
            }

            query = UrlParser.parseParams(params);
        }

        return query == null ? new ParsedQuery() : query;
    }

    public static ParsedQuery parseParams(String params) {
        ParsedQuery query = new ParsedQuery();
        // An empty query gives one empty pair, which has no '=' and is skipped.
        String[] paramArr = params.split("&");
        if (paramArr == null || paramArr.length <= 0) {
            return query;
        }

        for (String pair : paramArr) {
            // The limit of 2 keeps later '=' signs in the value. "x=" gives an empty value, which
            // is still stored.
            String[] ps = pair.split("=", 2);
            if (ps == null || ps.length != 2) {
                continue;
            }
            try {
                query.put(URLDecoder.decode(ps[0]), URLDecoder.decode(ps[1]));
            } catch (IllegalArgumentException e) {
                // A malformed escape such as "%zz" is skipped like a pair without '='.
            }
        }

        return query;
    }
}
