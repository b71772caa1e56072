/*
 * Decides whether an Intent carries an app link it can handle. handleIntent rejects a missing or
 * empty data Uri or path, checks the scheme and host against AppLinkConfig through isValidUri, and
 * parses the query. It then returns true only for the paths "/web" and "/native".
 */
package app.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class IntentRouter {

    public static Map<String, Class<?>> routes = new HashMap<String, Class<?>>();

    public static boolean handleIntent(Context context, Intent intent) {
        Uri intentUri = intent.getData();
        if (intentUri == null) {
            return false;
        }

        String uri = intentUri.toString();
        if (TextUtils.isEmpty(uri)) {
            return false;
        }

        String path = intentUri.getPath();
        if (TextUtils.isEmpty(path)) {
            return false;
        }

        // Re-parses the string form of the Uri, so the scheme and host are compared exactly as
        // written, with case kept.
        if (!isValidUri(uri)) {
            return false;
        }

        ParsedQuery params = UrlParser.parseQuery(uri);
        params.keys();


        // The match is exact, so "/web/" or "/Web" falls through to false.
        if(TextUtils.equals("/web",path)){
            return true;
        }else if(TextUtils.equals("/native",path)){
            return true;
        }
        return false;
    }

    public static boolean isValidUri(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        Uri parms = Uri.parse(uri);
        String scheme = parms.getScheme();
        String host = parms.getHost();
        boolean hosted = false;
        if (TextUtils.equals(AppLinkConfig.SCHEME, scheme) && TextUtils.equals(AppLinkConfig.HOST, host)) {
            hosted = true;
        }
        return hosted;
    }


}
