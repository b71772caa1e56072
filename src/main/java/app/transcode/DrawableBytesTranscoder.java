/*
 * Turns a Drawable resource into bytes by picking a delegate from the drawable's runtime type. A
 * BitmapDrawable has its bitmap wrapped in a pooled BitmapResource and sent to the bitmap
 * transcoder. A GifDrawable keeps its resource, recast, and goes to the GIF transcoder. Any other
 * drawable type yields null.
 */
package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import app.options.Options;

/**
 * Converts {@link Drawable}s into bytes.
 */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
  private final BitmapPool bitmapPool;
  private final ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder;
  private final ResourceTranscoder<GifDrawable, byte[]> gifTranscoder;

  public DrawableBytesTranscoder(
      BitmapPool bitmapPool,
      ResourceTranscoder<Bitmap, byte[]> bitmapTranscoder,
      ResourceTranscoder<GifDrawable, byte[]> gifTranscoder) {
    this.bitmapPool = bitmapPool;
    this.bitmapTranscoder = bitmapTranscoder;
    this.gifTranscoder = gifTranscoder;
  }

  @Override
  public Resource<byte[]> transcode(
      Resource<Drawable> toTranscode, Options options) {
    Drawable drawable = toTranscode.get();
    if (drawable instanceof BitmapDrawable) {
      // The wrapper ties the bitmap to bitmapPool, so when the delegate recycles it, as
      // BitmapBytesTranscoder does, the bitmap is handed to the pool.
      return bitmapTranscoder.transcode(
          BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), bitmapPool), options);
    }else if (drawable instanceof GifDrawable) {
      return gifTranscoder.transcode(asGifResource(toTranscode), options);
    }
    // Reached for any drawable that is neither a BitmapDrawable nor a GifDrawable.
    return null;
  }

  @SuppressWarnings("unchecked")
  private static Resource<GifDrawable> asGifResource(
      Resource<Drawable> toTranscode) {
    // The cast through Resource<?> is unchecked. It holds only because transcode has just seen
    // that the held drawable is a GifDrawable.
    return (Resource<GifDrawable>) (Resource<?>) toTranscode;
  }
}
