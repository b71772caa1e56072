package app.transcode;

import com.bumptech.glide.load.engine.Resource;

import app.options.Options;

/**
 * Convert data types.
 */
public interface ResourceTranscoder<Z, R> {
  /**
   * Converts the decoded data into a new {@link Resource} to
   * a specified resource type.
   *
   * <p>If the {@link Resource} does not require conversion, then the received 
   * {@link Resource} can be returned so long as the caller will not call
   * {@link Resource#recycle()} on it.
   *
   * @param toTranscode The resource to convert.
   */
  Resource<R> transcode(Resource<Z> toTranscode,Options options);
}
