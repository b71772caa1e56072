package app.options;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

/**
 * Extends CacheKey so the transformation itself can be folded into a cache digest.
 */
public interface ResourceTransformation<T> extends CacheKey {

  /** Returns a resource containing a result of the transformation of the given resource. */
  Resource<T> transform(
      @NonNull Context context,
      @NonNull Resource<T> resource,
      int outWidth,
      int outHeight);
}
