package app.web;

import android.content.Context;
import android.content.pm.PackageManager;

import com.zy.elecyc.AppContext;

/**
 * Facts about the installed app.
 */
public class AppInfoUtils {
    /** The manifest's versionName, or "" when it cannot be read. */
    public static String getVersionName() {
        Context context = AppContext.getContext();
        try {
            // Flags 0 asks only for basic package info. versionName is null when the manifest sets
            // none.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
