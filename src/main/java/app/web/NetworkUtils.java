package app.web;

import app.util.ConnectionChecker;

import com.zy.elecyc.AppContext;

public class NetworkUtils {
    /**
     * Makes the connectivity checks of the repositories and web pages usable.
     */
    public static void init() {
        // Initializes only once, so calling init again is harmless.
        if (!ConnectionChecker.isInitialized()) {
            ConnectionChecker.init(AppContext.getContext());
        }
    }

    public static boolean isNetworkAvailable() {
        // Callers need not call init first.
        init();
        return ConnectionChecker.getInstance().isNetworkConnected();
    }
}
