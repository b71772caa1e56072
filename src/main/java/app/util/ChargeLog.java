/*
 * Gates debug and warning output by a static level compared with android.util.Log priorities, and
 * writes through Log under the fixed tag "Charge" with the caller's tag in brackets. A message is
 * written only when its level check passes and isLogDisabled returns false.
 */
package app.util;

import android.util.Log;

public class ChargeLog
{
    private static int level = Log.VERBOSE;

    public static void logDebug(String tag, String message)
    {
        if (!isDebugEnabled())
        {
            return;
        }
        if (!isLogDisabled())
        {
            Log.d("Charge", "[" + tag + "] " + message);
        }
    }

    public static boolean isDebugEnabled() {
        return level <= Log.DEBUG;
    }

    public static boolean isLogDisabled() {
        return true;
    }

    public static boolean isWarnEnabled() {
        return level <= Log.WARN;
    }
    public static void logWarning(String tag, String message) {
        if (!isWarnEnabled()) {
            return;
        }
        if (!isLogDisabled()) {
            Log.w("Charge", "[" + tag + "] " + message);
        }
    }
}
