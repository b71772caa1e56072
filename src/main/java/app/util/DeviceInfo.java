/*
 * Reports the device manufacturer and model from Build, plus a random UUID kept in preferences
 * under "sp_uuid": the first call generates and stores it, and later calls return the stored
 * value.
 */
package app.util;

import android.os.Build;
import android.text.TextUtils;

import com.zy.elecyc.AppContext;

import java.util.UUID;

public class DeviceInfo
{
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOrCreateUuid() {
        String uuid = PreferenceUtil.getString(AppContext.getInstance(), "sp_uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            PreferenceUtil.putString(AppContext.getInstance(), "sp_uuid", uuid);
        }
        return uuid;
    }
}
