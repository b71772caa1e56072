package app.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.zy.elecyc.AppContext;
import com.zy.elecyc.module.user.ui.NoDeviceActivity;
import com.zy.elecyc.module.user.ui.NoDeviceIntlActivity;
import com.zy.elecyc.module.user.ui.UserLoginActivity;
import com.zy.elecyc.module.user.ui.UserLoginIntlActivity;
import com.zy.elecyc.module.user.ui.VerifyCodeActivity;
import com.zy.elecyc.module.user.ui.VerifyCodeIntlActivity;

import java.util.Locale;

/**
 * The app's language: a Chinese locale runs the domestic screens, any other the overseas ones.
 * Routing to the login, verify-code and no-device pages picks the matching variant.
 */
public class LanguageUtils {
    public static boolean isChineseLocale() {
        // Only the language is compared, so zh-TW and zh-HK also count as Chinese.
        return "zh".equals(Locale.getDefault().getLanguage());
    }

    public static boolean isInternational() {
        return !isChineseLocale();
    }

    public static boolean isDarkMode() {
        // The mask keeps only the night bits of uiMode.
        int mode = AppContext.getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Opens the login page as the only screen of the task.
     */
    public static void openLoginPage(Activity activity) {
        Intent intent = new Intent(activity, isInternational() ? UserLoginIntlActivity.class : UserLoginActivity.class);
        // Clearing the task means back cannot return to the screens left behind.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Pushed on top of the current task, unlike the login page.
     */
    public static void openNoDevicePage(Activity activity) {
        activity.startActivity(new Intent(activity, isInternational() ? NoDeviceIntlActivity.class : NoDeviceActivity.class));
    }

    public static void toVerifyCode(Activity activity, String phone, String areaCode) {
        if (isInternational()) {
            // Only the overseas page takes the area code. The domestic one gets the phone alone.
            VerifyCodeIntlActivity.start(activity, phone, areaCode);
        } else {
            VerifyCodeActivity.start(activity, phone);
        }
    }
}
