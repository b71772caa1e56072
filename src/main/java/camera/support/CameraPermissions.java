/*
 * Wraps runtime permission checks and requests from AndroidX, and reads a permission result back
 * for one permission name.
 */
package camera.support;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class CameraPermissions {

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String permission, int requestCode) {
        requestPermissions(activity, new String[] {permission }, requestCode);
    }


    public static void requestPermissions(final Activity activity,String[] permissions,int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Walks permissions and grantResults in parallel, as a permission result callback delivers
     * them. The result is true only when the target name appears with a granted result at the same
     * index, e.g. {CAMERA} with {PERMISSION_DENIED} gives false. grantResults must be at least as
     * long as permissions.
     */
    public static boolean isPermissionGranted(String targetPermission,String[] permissions,int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            if (targetPermission.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }
}
