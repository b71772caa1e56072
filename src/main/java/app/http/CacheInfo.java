/*
 * Holds the caching headers of an HTTP response as plain strings and decides from them whether a
 * cached copy is stale. isStale looks at Expires first and then at the max-age directive of
 * Cache-Control, counted from the Date value. Where neither rule can show the entry is fresh, the
 * answer is stale.
 */
package app.http;

import android.text.TextUtils;

import app.date.DateUtil;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CacheInfo {

    private  String cacheControl = "";//Cache-Control
    private String etag = "";//Etag
    private String expires = "";//Expires
    private String lastModified = "";//Last-Modified
    private String pragma = "";
    private String date;
    private String charset ="UTF-8";

    /**
     * Returns false only when Cache-Control holds max-age=N with N above zero and Date plus N
     * seconds is still in the future. For example, max-age=60 with Date ten seconds ago gives
     * false. A missing directive, max-age=0, a number too large for Integer, or any exception
     * while reading Date all give true.
     */
    private boolean isMaxAgeExpired() {
        if (!TextUtils.isEmpty(getCacheControl())) {
            Pattern pattern = Pattern.compile("max-age=(\\d+)");
            Matcher matcher = pattern.matcher(getCacheControl());
            if (matcher.find()) {
                String time = matcher.group(1);
                try {
                    Integer second = Integer.valueOf(time);
                    if (second == 0) {
                        return true;
                    }
                    Date date = DateUtil.parseDate(getDate());
                    // Multiplying by 1000L keeps the millisecond sum in long arithmetic, so large
                    // max-age values do not wrap around as int would.
                    return !DateUtil.isAfter(new Date(date.getTime() + second * 1000L), new Date());
                } catch (Exception e) {
                    return true;
                }
            }
        }
        return true;
    }

    public String getCacheControl() {
        return cacheControl;
    }

    public String getDate() {
        return date;
    }

    public String getEtag() {
        return etag;
    }

    public String getExpires() {
        return expires;
    }

    public String getLastModified() {
        return lastModified;
    }

    /**
     * 判断缓存是否已经失效
     */
    public boolean isStale() {
        //有过期时间就看过期时间
        if (!TextUtils.isEmpty(getExpires())) {
            // An Expires value that cannot be parsed is ignored, and max-age alone decides.
            Date date = DateUtil.tryParseDate(getExpires());
            if (date == null) {
                return isMaxAgeExpired();
            } else {
                // A readable Expires that is still ahead means fresh without consulting max-age.
                // Once it has passed, a max-age that has not yet run out can still keep the entry
                // fresh.
                return DateUtil.isAfter(new Date(), date) ? isMaxAgeExpired() : false;
            }
        } else {
            return isMaxAgeExpired();
        }
    }

    public void setCacheControl(String cacheControl) {
        this.cacheControl = cacheControl;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public void setPragma(String pragma) {
        this.pragma = pragma;
    }
}
