/*
 * Shows a short toast through the application context; a null or empty message shows nothing.
 */
package app.util;

import android.text.TextUtils;
import android.widget.Toast;

import com.zy.elecyc.AppContext;

public class ToastUtils {
    public static void show(String message) {
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }
}
