/*
 * Opens the system image picker and turns its result into an image Uri. The request code ties the
 * two halves together. MIUI ROMs, detected through RomDetector, use ACTION_GET_CONTENT with code
 * 1234, and other devices use ACTION_OPEN_DOCUMENT with 4321. getPickedImageUri accepts only the
 * code that matches the current ROM.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ImagePicker {
    private static final String TAG = "ImagePicker";

    public static Uri getPickedImageUri(Context context, int requestCode, Intent data) {
        //小米手机直接返回uri格式的数据（Intent.ACTION_GET_CONTENT）
        //其他手机则是以Intent.ACTION_OPEN_DOCUMENT打开相册，除返回uri格式的数据外，还返回一个路径格式的数据，需要我们手动去转换一次。
        if (!isAlbumRequest(requestCode)) {
            if (ChargeLog.isDebugEnabled()) {
                ChargeLog.logDebug(TAG, "request code is " + requestCode + ", it's not open album request");
            }
        } else if (data == null || data.getData() == null) {
            if (ChargeLog.isDebugEnabled()) {
                ChargeLog.logDebug(TAG, "data or data.getData is null");
            }
        } else if (requestCode == 1234) {
            return data.getData();
        } else {
            Uri originUri = data.getData();
            // Other results go through ImageUriResolver.resolve, and resolveFallback is tried only
            // when that returns null.
            Uri imagePathFromUri = ImageUriResolver.resolve(context, originUri);
            if (ChargeLog.isDebugEnabled()) {
                ChargeLog.logDebug(TAG, " Original uri is " + originUri);
                ChargeLog.logDebug(TAG, " new uri is " + imagePathFromUri);
            }
            if (imagePathFromUri == null) {
                imagePathFromUri = ImageUriResolver.resolveFallback(context, originUri);
            }
            return imagePathFromUri;
        }
        return null;
    }

    private static boolean isMiuiDevice() {
        return RomDetector.isMiuiRom();
    }

    public static boolean isAlbumRequest(int requestCode) {
        // Each call re-reads build.prop through RomDetector; a 1234 result on a non-MIUI device
        // gives false here, and so does 4321 on MIUI.
        if (isMiuiDevice()) {
            return (requestCode == 1234);
        } else {
            return requestCode == 4321;
        }
    }

    public static void openAlbum(Activity activity) {
        openAlbumWithTitle(activity, null);
    }

    public static void openAlbumWithTitle(Activity activity, String title) {
        if (title == null) {
            // A null title falls back to the built-in chooser label.
            title = "选择图片";
        }
        if (isMiuiDevice()) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            Intent wrapperIntent = Intent.createChooser(intent, title);
            activity.startActivityForResult(wrapperIntent, 1234);
        } else {
            ChargeLog.logDebug(TAG, "Android API is higher than KITKAT, open album use Intent.ACTION_OPEN_DOCUMENT");
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            intent = Intent.createChooser(intent,title);
            activity.startActivityForResult(intent, 4321);
        }
    }
}
