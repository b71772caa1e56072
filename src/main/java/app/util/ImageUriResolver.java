package app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns the content uris the system pickers return into file uris.
 */
public class ImageUriResolver {

    /**
     * A file uri for a document uri (ACTION_OPEN_DOCUMENT) of the media, external-storage or
     * downloads provider; null when the uri is no such document or names no file.
     */
    public static Uri resolve(Context context, Uri uri) {
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            return null;
        }
        // The limit of 2 keeps later colons in the second part. For example, "primary:a:b" gives
        // ["primary", "a:b"].
        String[] id = DocumentsContract.getDocumentId(uri).split(":", 2);
        String path = null;
        switch (uri.getAuthority()) {
            case "com.android.externalstorage.documents":
                // Only the primary volume maps to a path. Other volumes give null.
                if ("primary".equalsIgnoreCase(id[0]) && id.length > 1) {
                    path = new File(Environment.getExternalStorageDirectory(), id[1]).getPath();
                }
                break;
            case "com.android.providers.media.documents":
                if (id.length > 1) {
                    // Any type other than video or audio is looked up among images.
                    Uri table = "video".equals(id[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : "audio".equals(id[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    // id[1] is the row _ID in the chosen table.
                    path = queryPath(context, table, MediaStore.MediaColumns._ID + "=?", new String[]{id[1]});
                }
                break;
            case "com.android.providers.downloads.documents":
                // A "raw:" id carries the file path after the prefix.
                if ("raw".equals(id[0]) && id.length > 1) {
                    path = id[1];
                }
                break;
        }
        return path != null ? Uri.fromFile(new File(path)) : null;
    }

    /**
     * The file the provider names for a plain content uri (ACTION_GET_CONTENT); else the uri itself,
     * which stays readable through the content resolver.
     */
    public static Uri resolveFallback(Context context, Uri uri) {
        // A file uri is already a path.
        if ("file".equals(uri.getScheme())) {
            return uri;
        }
        String path = queryPath(context, uri, null, null);
        return path != null ? Uri.fromFile(new File(path)) : uri;
    }

    private static String queryPath(Context context, Uri uri, String selection, String[] args) {
        // Only the DATA column is read. A null cursor is allowed, and the cursor is closed on
        // every path.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            // the provider has no data column
        }
        return null;
    }
}
