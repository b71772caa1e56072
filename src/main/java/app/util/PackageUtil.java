/*
 * Holds package-manager and click-timing helpers; the click check keeps its last time in a static
 * field shared by all callers.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class PackageUtil {
    private static long lastClickTime;

    /**
     * 判断APP是否安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        // A package without a launch intent counts as not installed.
        Intent mainIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (mainIntent == null) {
            return false;
        }
        List<ResolveInfo> appList = packageManager.queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (appList.size() > 0) {
            return true;
        }
        return false;
    }

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A click within 800 ms of the last accepted one returns true and leaves lastClickTime
        // unchanged, so clicks at 0, 500 and 1000 ms give false, true, false.
        if (0L < timeD && timeD < 800L) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
