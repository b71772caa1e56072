/*
 * Builds and launches camera capture and album intents after checking runtime permissions. Each
 * start method asks its private builder for an intent. When a permission is missing, the builder
 * requests it under requestPermissionCode and returns null, and nothing is launched in that call.
 * Otherwise getFileUri turns the target File into a uri that is passed as the capture output, and
 * the activity starts for result under requestCode. openAlbumWithPermission opens
 * ImagePicker.openAlbum only once storage permission is settled.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import camera.support.CameraPermissions;

import java.io.File;

public class CameraIntentHelper {

    private static Intent buildPhotoIntent(Activity activity, File file, int requestPermissionCode , int requestCode) {
        // 先检查拍照权限
        if (!CameraPermissions.hasPermission(activity, Manifest.permission.CAMERA)) {
            // The capture is not started here; only a later call that finds the camera permission
            // granted gets past this check.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},
                    requestPermissionCode);
            return null;
        }
        Uri fileUri = getFileUri(activity, file);
        if (fileUri == null) {
            return null;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Lets the camera app write the captured photo into the uri it is given.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        return intent;
    }

    /**
     * Needs the camera permission and, before Android R, the storage permission; if one is missing
     * they are requested and null returned.
     */
    private static Intent buildVideoIntent(Activity activity, File file, int requestPermissionCode , int requestCode) {// 相机权限
        // From Android R the capture writes through the FileProvider uri without the storage permission.
        boolean storagePermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || CameraPermissions.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean isPermissions = (storagePermission && CameraPermissions.hasPermission(activity, Manifest.permission.CAMERA));
        if (!isPermissions) {
            // Requests camera alone when storage is already satisfied, otherwise camera and
            // storage together.
            ActivityCompat.requestPermissions(activity, storagePermission ? new String[]{ Manifest.permission.CAMERA}
                    : new String[]{ Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestPermissionCode);
            return null;
        }
        Intent intent = new Intent();
        intent.setAction(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);

        // Removes any earlier file at this path, so the capture produces a new file instead of
        // landing on an existing one.
        if (file.exists()) {
            file.delete();
        }

        Uri fileUri = getFileUri(activity, file);
        if (fileUri == null) {
            return null;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        return intent;
    }

    /**
     * Returns null for a null file. From Android N a content uri comes from FileProvider with
     * authority "<package>.FileProvider", which has to match a provider declared for the app;
     * older versions get a plain file uri.
     */
    public static Uri getFileUri(Context context, File file) {
        if (file == null) {
            return null;
        }
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(
                    context, context.getPackageName() + ".FileProvider", file);
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    public static void startPhotoCapture(Activity activity, File file, int requestPermissionCode,  int requestCode) {
        Intent intent = buildPhotoIntent(activity, file, requestPermissionCode ,requestCode);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void startVideoCapture(Activity activity, File file, int requestPermissionCode,   int requestCode) {

        Intent intent = buildVideoIntent(activity, file,requestPermissionCode,requestCode);
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void openAlbumWithPermission(Activity activity, int requestCode) {
        boolean hasExternalPermission = CameraPermissions.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // From Android R the album opens without asking. Before R, a missing storage permission is
        // requested under requestCode and the album is not opened in this call.
        if (!hasExternalPermission && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else {
            ImagePicker.openAlbum(activity);
        }
    }
}
