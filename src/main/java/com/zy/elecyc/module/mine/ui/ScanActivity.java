/*
 * Runs one capture-and-decode round. onCreate asks the camera app to write a photo to a fixed
 * cache file. onActivityResult decodes that file, passes the text back through setResult and
 * finishes. decode first reads only the picture's size, picks a power-of-two subsample, loads the
 * pixels and runs a QR reader over them. The photo field is shared by both callbacks and is
 * rebuilt from the same path each time the activity is created.
 */
package com.zy.elecyc.module.mine.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zy.elecyc.R;

import app.util.CameraIntentHelper;
import app.util.ToastUtils;

import java.io.File;
import java.util.Collections;

/**
 * QR code scan: takes a picture with the camera app and reads the QR code in it. The code's text
 * comes back as extra "result"; no code, or no picture, ends the screen without a result.
 */
public class ScanActivity extends Activity {
    /**
     * Request code for the camera round trip; results that carry any other code are ignored.
     */
    private static final int REQUEST_CAPTURE = 1;
    /** Pictures are scaled down to about this many pixels on their longer side before decoding. */
    private static final int MAX_SIDE = 1600;

    private File photo;

    /**
     * The caller gets the decoded text as extra "result" in its own onActivityResult for
     * requestCode.
     */
    public static void startScanForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ScanActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        photo = new File(getCacheDir(), "scan.jpg");
        // Only on a fresh start: after recreation the camera request is already open, and its
        // result comes back to the rebuilt activity at the same file path.
        if (savedInstanceState == null) {
            // Removes an earlier picture, so a reply from the camera that writes nothing cannot
            // decode an old scan.
            photo.delete();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, CameraIntentHelper.getFileUri(this, photo));
            // Lets the camera app write to the URI of the cache file.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAPTURE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // On cancel or failure decoding is skipped, and the screen finishes with no result set.
        if (resultCode == RESULT_OK) {
            String text = decode(photo);
            if (text != null) {
                setResult(RESULT_OK, new Intent().putExtra("result", text));
            } else {
                ToastUtils.show(getString(R.string.scan_no_qr_code));
            }
        }
        finish();
    }

    /** The text of the QR code in the picture, or null. */
    static String decode(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only outWidth and outHeight and loads no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits. E.g. for 4000x3000: 4000/1 = 4000
        // and 4000/2 = 2000 are too large, 4000/4 = 1000 fits, so inSampleSize is 4 and the bitmap
        // is about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        // The file is missing or can't be read as a picture.
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The pixels are already copied out, so the bitmap can be freed before the slow decode.
        bitmap.recycle();
        try {
            BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            // TRY_HARDER makes the reader search longer; a picture without a readable code throws
            // ReaderException, which turns into null.
            return new QRCodeReader().decode(image, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (ReaderException e) {
            return null;
        }
    }
}
