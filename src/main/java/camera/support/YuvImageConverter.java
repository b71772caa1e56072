/*
 * Converts camera frames held as three YUV 4:2:0 planes into upright Bitmaps. toBitmap packs the
 * planes into one NV21 byte array, compresses that to JPEG at quality 80 with YuvImage, then
 * decodes the JPEG and rotates it by the frame's rotation degrees. Packing uses a fast bulk copy
 * when the U and V buffers already overlap in NV21 order, and otherwise copies every sample row by
 * row.
 */
package camera.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;

import androidx.camera.core.ImageProxy;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class YuvImageConverter {
    private static boolean areUvPlanesNv21(Image.Plane[] planes, int width, int height) {
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();
        int vBufferStartPosition = vBuffer.position();
        int uBufferStartLimit = uBuffer.limit();
        // Shift V by one and trim U by one so that interleaved NV21 data compares equal
        vBuffer.position(vBufferStartPosition + 1);
        uBuffer.limit(uBufferStartLimit - 1);
        // In overlapping NV21 memory V reads V0 U0 V1 U1 ... and U starts one byte later, so after
        // the shift and trim both hold the same bytes. For a 4x4 frame the shifted V must have 8 -
        // 2 = 6 bytes left. Position and limit are restored below because the bulk copy reads from
        // the original bounds.
        boolean areNV21 = vBuffer.remaining() == ((width * height) * 2) / 4 - 2 && vBuffer.compareTo(uBuffer) == 0;
        vBuffer.position(vBufferStartPosition);
        uBuffer.limit(uBufferStartLimit);
        return areNV21;
    }

    public static Bitmap toBitmap(ImageProxy image) {
        Image.Plane[] planes = image.getImage().getPlanes();
        int width = image.getWidth();
        int height = image.getHeight();
        int rotationDegrees = image.getImageInfo().getRotationDegrees();
        ByteBuffer nv21 = yuv420ToNv21(planes, width, height);
        return yuvToJpegBitmap(nv21, width, height, rotationDegrees);
    }

    public static Bitmap yuvToJpegBitmap(ByteBuffer data, int width, int height,
            int rotation) {
        data.rewind();
        // rewind together with limit copies the whole buffer, whatever its current position.
        int imageInBuffer = data.limit();
        byte[] bytes = new byte[imageInBuffer];
        data.get(bytes, 0, bytes.length);
        try {
            YuvImage yuv =
                    new YuvImage(bytes, ImageFormat.NV21, width, height, null);
            ByteArrayOutputStream out =
                    new ByteArrayOutputStream();
            yuv.compressToJpeg(new Rect(0, 0, width, height), 80, out);
            byte[] compressed = out.toByteArray();
            Bitmap bitmap =
                    BitmapFactory.decodeByteArray(compressed, 0, compressed.length);
            out.close();
            return rotateAndFlip(bitmap, rotation, false,
                    false);
        } catch (Exception e) {
            MlKitLogger.logError("Error: " + e.getMessage());
            return null;
        }
    }

    private static Bitmap rotateAndFlip(Bitmap source, int rotation, boolean flipHorizontal,
            boolean flipVertical) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        float scaleX = flipHorizontal ? -1 : 1;
        float scaleY = flipVertical ? -1 : 1;
        matrix.postScale(scaleX, scaleY);
        Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
                source.getHeight(), matrix, true);
        // createBitmap can return the source itself when the matrix changes nothing, so the source
        // is recycled only when a new bitmap was made.
        if (rotated != source) {
            source.recycle();
        }
        return rotated;
    }

    private static void copyPlane(Image.Plane plane, int width, int height,
            byte[] data, int offset, int pixelStride) {
        ByteBuffer buffer = plane.getBuffer();
        buffer.rewind();
        // Rounds up because the last row may end short of a full row stride. For example, a
        // 640x480 chroma plane with row stride 640 and limit 153599 gives 240 rows, scale factor 2
        // and 320 columns.
        int numRow = (buffer.limit() + plane.getRowStride() - 1) / plane.getRowStride();
        if (numRow == 0) {
            return;
        }
        int scaleFactor = height / numRow;
        int numCol = width / scaleFactor;

        int outputPos = offset;
        int rowStart = 0;
        for (int row = 0; row < numRow; row++) {
            int inputPos = rowStart;
            for (int col = 0; col < numCol; col++) {
                data[outputPos] = buffer.get(inputPos);
                // pixelStride is the output step: 1 for luma, and 2 so that U and V samples
                // interleave.
                outputPos += pixelStride;
                inputPos += plane.getPixelStride();
            }
            rowStart += plane.getRowStride();
        }
    }

    public static ByteBuffer yuv420ToNv21(Image.Plane[] planes, int width, int height) {
        int imageSize = width * height;
        byte[] out = new byte[imageSize + 2 * (imageSize / 4)];
        if (areUvPlanesNv21(planes, width, height)) {
            planes[0].getBuffer().get(out, 0, imageSize);
            ByteBuffer uBuffer = planes[1].getBuffer();
            ByteBuffer vBuffer = planes[2].getBuffer();
            vBuffer.get(out, imageSize, 1);
            // After the first V byte, the U buffer supplies U0 V1 U1 ... for the remaining
            // 2*imageSize/4 - 1 bytes, e.g. 7 for a 4x4 frame, which completes the VU chroma
            // block.
            uBuffer.get(out, imageSize + 1, 2 * imageSize / 4 - 1);
        } else {
            copyPlane(planes[0], width, height, out, 0, 1);
            copyPlane(planes[1], width, height, out, imageSize + 1, 2);
            // V fills the even offsets from imageSize and U the odd ones after them, giving NV21's
            // V-first order.
            copyPlane(planes[2], width, height, out, imageSize, 2);
        }
        return ByteBuffer.wrap(out);
    }
}
