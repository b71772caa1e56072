package app.web;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import app.util.ImageUriResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Helpers for the files a page's sound picker hands over.
 */
public class FileUtils {
    /**
     * All entries are lowercase. getMediaType lowercases the extension before looking it up.
     */
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "mov", "avi", "flv", "wmv", "webm", "m4v", "mpg", "mpeg", "ts");

    /**
     * A readable file path for a picked uri: the path the provider names, else a copy of the
     * content in the app's cache; null if the content cannot be read.
     */
    public static String getFilePath(Context context, Uri uri) {
        Uri resolved = ImageUriResolver.resolve(context, uri);
        if (resolved == null) {
            // This fallback returns the uri itself when no path is found, so resolved is never
            // null here.
            resolved = ImageUriResolver.resolveFallback(context, uri);
        }
        // A named path can still be unreadable. Then the content is copied instead.
        if ("file".equals(resolved.getScheme()) && new File(resolved.getPath()).canRead()) {
            return resolved.getPath();
        }
        File dir = new File(context.getCacheDir(), "picked");
        dir.mkdirs();
        // Only the last part of the display name is used, so the copy stays in this folder. A file
        // with the same name is overwritten.
        File copy = new File(dir, displayName(context, uri));
        // Reads from the original uri. A null stream fails in copy, and the catch returns null.
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            copy(in, out);
            return copy.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static String displayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return new File(cursor.getString(0)).getName();
            }
        } catch (RuntimeException e) {
            // no name from the provider
        }
        // Used when the provider gives no name.
        return "picked_" + System.currentTimeMillis();
    }

    /** "video" for a video file by its extension, else "other". */
    public static String getMediaType(File file) {
        String name = file.getName();
        // With no dot, lastIndexOf gives -1, so the whole name is taken as the extension. For
        // example, "clip.MP4" gives "mp4", which is video.
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        return VIDEO.contains(extension) ? "video" : "other";
    }

    /** The file's MD5 as 32 lowercase hex digits, or null if it cannot be read. */
    public static String getFileMd5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 only at the end of the file. Each update hashes just the n bytes
            // read.
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // A negative byte prints as its unsigned value, for example -85 gives "ab".
                // Sixteen bytes give 32 digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
