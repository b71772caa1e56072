/*
 * Encodes a decoded Bitmap into bytes held in memory, using the configured compression format and
 * quality. The input resource is recycled after encoding, and the bytes are returned wrapped in a
 * BytesResource.
 */
package app.transcode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;

import java.io.ByteArrayOutputStream;

import app.options.Options;
import com.bumptech.glide.load.resource.bytes.BytesResource;

/**
 * An {@link ResourceTranscoder} that converts {@link Bitmap}s into byte arrays using
 * {@link Bitmap.CompressFormat#JPEG} and 100 as the quality by default.
 */
public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
  private final Bitmap.CompressFormat format;
  private final int quality;

  public BitmapBytesTranscoder() {
    this(Bitmap.CompressFormat.JPEG, 100);
  }

  public BitmapBytesTranscoder(Bitmap.CompressFormat format, int quality) {
    this.format = format;
    // Passed straight to Bitmap.compress, which expects 0 to 100. Lossless formats such as PNG
    // ignore it.
    this.quality = quality;
  }

  @Override
  public Resource<byte[]> transcode(Resource<Bitmap> toTranscode,Options options) {
    ByteArrayOutputStream os = new ByteArrayOutputStream();
    toTranscode.get().compress(format, quality, os);
    // Recycled only after compress has finished reading the pixels, so the caller must not use the
    // input resource afterwards.
    toTranscode.recycle();
    return new BytesResource(os.toByteArray());
  }
}
