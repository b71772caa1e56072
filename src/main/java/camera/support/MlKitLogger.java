/*
 * Writes Log output tagged with the calling code's location, gated by a static enabled flag and a
 * minimum level compared with Log priorities. Each public log method calls getCallerTag directly,
 * which reads the current stack at a fixed depth and formats that frame as
 * "MLKit|Class.method(File:line)".
 */
package camera.support;

import android.util.Log;

import java.util.Locale;

public class MlKitLogger {
    private static boolean enabled = true;
    private static int minLevel = 1;

    public static void logDebug(String message) {
        if (enabled && minLevel <= Log.DEBUG) {
            Log.d(getCallerTag(), String.valueOf(message));
        }
    }

    public static void logError(String message) {
        if (enabled && minLevel <= Log.ERROR) {
            Log.e(getCallerTag(), String.valueOf(message));
        }
    }

    public static void logErrorWithTrace(Throwable ex) {
        if (enabled && minLevel <= Log.ERROR) {
            Log.e(getCallerTag(), getStackTraceText(ex));
        }
    }

    private static String buildTagFrom(StackTraceElement stackElement) {
        String className = stackElement.getClassName();

        // Simple class name without the package
        className = className.substring(className.lastIndexOf(".") + 1);
        String tagPrefix = "MLKit";

        // Prepare tag information
        return tagPrefix + "|" + String.format(Locale.getDefault(),
                "%s.%s(%s:%d)",
                className,
                stackElement.getMethodName(),
                stackElement.getFileName(),
                stackElement.getLineNumber());
    }

    private static String getCallerTag() {
        // The fixed depth assumes exactly this chain: a public log method calls getCallerTag,
        // which calls getStackElement. Adding or removing a wrapper frame shifts the tag to a
        // different method.
        return buildTagFrom(getStackElement(5));
    }

    public static StackTraceElement getStackElement(int depth) {
        return Thread.currentThread().getStackTrace()[depth];
    }

    private static String getStackTraceText(Throwable ex) {
        return Log.getStackTraceString(ex);
    }

    public static void logWarningWithTrace(Throwable ex) {
        if (enabled && minLevel <= Log.WARN) {
            Log.w(getCallerTag(), getStackTraceText(ex));
        }
    }
}
