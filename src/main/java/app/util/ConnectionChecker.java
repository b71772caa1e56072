/*
 * Reports whether the device has an active network, using an application Context stored by init.
 * init must run before getInstance, which otherwise logs a warning and returns null. It must also
 * run before isNetworkConnected, which reads the stored context. isInitialized lets callers check
 * this first, and calling init again replaces both the context and the instance.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionChecker
{
    private static final String TAG = "ConnectionChecker";
    private static ConnectionChecker instance = null;
    private static Context appContext = null;
    private boolean enabled = true;

    private ConnectionChecker() {}

    public static ConnectionChecker getInstance() {
        if (instance == null)
        {
            ChargeLog.logWarning(TAG, "instance is null");
        }
        return instance;
    }

    public static void init(Context context) {
        appContext = context;
        instance = new ConnectionChecker();
    }

    public static boolean isInitialized()
    {
        return instance != null;
    }

    public boolean isNetworkConnected()
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean connected = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // A network that is still connecting also counts as connected; a missing
            // ConnectivityManager or active network yields false.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
                connected = true;
            }
        }
        return connected;
    }
}
