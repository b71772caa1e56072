package app.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 数据
 */
public class PreferenceUtil {
    /**
     * Every method lazily caches one shared preferences file; the first context passed is the one
     * used.
     */
    private static String PREFS_NAME = "elecyc";

    private static SharedPreferences preferences;

    /**
     * 判断 boolean
     *
     * @param context      上下文
     * @param key          的key
     * @param defaultValue 默认值
     * @return 判断结果
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * 获取 int
     *
     * @param context      上下文
     * @param key          的key
     * @param defaultValue 默认值
     * @return int
     */
    public static int getInt(Context context, String key, int defaultValue) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return preferences.getInt(key, defaultValue);
    }

    /**
     * 获取 String
     *
     * @param context      上下文
     * @param key          key
     * @param defaultValue 默认值
     * @return String 值
     */
    public static String getString(Context context, String key, String defaultValue) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }

        return preferences.getString(key, defaultValue);
    }

    /**
     * 移除
     *
     * @param context 上下文
     * @param key     key
     */
    public static void remove(Context context, String key) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        // commit writes synchronously, so calls block until the write finishes.
        preferences.edit().remove(key).commit();
    }

    /**
     * 保存 boolean
     *
     * @param context 上下文
     * @param key     key
     * @param value   值
     */
    public static void putBoolean(Context context, String key, boolean value) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        // Synchronous commit; the boolean result is discarded.
        preferences.edit().putBoolean(key, value).commit();
    }

    /**
     * 保存 int
     *
     * @param context 上下文
     * @param key     key
     * @param value   值
     */
    public static void putInt(Context context, String key, int value) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        // Synchronous commit; the boolean result is discarded.
        preferences.edit().putInt(key, value).commit();
    }

    /**
     * 保存 String
     *
     * @param context 上下文
     * @param key     key
     * @param value   值
     */
    public static void putString(Context context, String key, String value) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        // Synchronous commit; the boolean result is discarded.
        preferences.edit().putString(key, value).commit();
    }
}
