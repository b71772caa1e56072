package app.transcode;

import com.bumptech.glide.load.engine.Resource;

import app.options.Options;

/**
 * Provides a function 
 * {@link #transcode(Resource, Options)}
 * that returns the given resource unchanged.
 */
public class UnitTranscoder<Z> implements ResourceTranscoder<Z, Z> {
  /**
   * One shared instance serves every type, because transcode returns its input untouched and keeps
   * no state.
   */
  private static final UnitTranscoder<?> IDENTITY = new UnitTranscoder<>();

  @SuppressWarnings("unchecked")
  public static <Z> ResourceTranscoder<Z, Z> get() {
    return (ResourceTranscoder<Z, Z>) IDENTITY;
  }

  @Override
  public Resource<Z> transcode(Resource<Z> toTranscode, Options options) {
    return toTranscode;
  }
}
