/*
 * Returns the bytes behind a GifDrawable's buffer, wrapped as a BytesResource. The input resource
 * is not recycled.
 */
package app.transcode;

import com.bumptech.glide.load.engine.Resource;

import java.nio.ByteBuffer;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import app.options.Options;
import com.bumptech.glide.load.resource.bytes.BytesResource;
import com.bumptech.glide.util.ByteBufferUtil;

/**
 * An {@link ResourceTranscoder} that converts {@link GifDrawable}s into
 * byte array.
 */
public class GifBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {

  @Override
  public Resource<byte[]> transcode(Resource<GifDrawable> toTranscode, 
      Options options) {
    GifDrawable gifData = toTranscode.get();
    // This is the GIF's encoded source data, so the output holds the original file bytes and not
    // re-encoded frames.
    ByteBuffer byteBuffer = gifData.getBuffer();
    return new BytesResource(ByteBufferUtil.toBytes(byteBuffer));
  }
}
