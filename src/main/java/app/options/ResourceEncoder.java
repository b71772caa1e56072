/*
 * Disk encoder for Glide Resource wrappers that also reports, for given Options, which
 * EncodeStrategy it uses.
 */
package app.options;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.engine.Resource;

public interface ResourceEncoder<T> extends DiskEncoder<Resource<T>> {
  /**
   * Returns the {@link com.bumptech.glide.load.EncodeStrategy} this encoder uses.
   */
  @NonNull
  EncodeStrategy getEncodeStrategy(@NonNull Options options);
}
