package app.options;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/**
 * Decodes a source of type T into a resource of type Z, at the requested width and height.
 */
public interface ResourceDecoder<T, Z> {

  /** Returns true if this decoder can decode the given source. */
  boolean handles(@NonNull T source,  Options options) throws IOException;

  Resource<Z> decode(@NonNull T source, int width, int height, @NonNull Options options)
      throws IOException;
}
