/*
 * A typed option identified only by its key string: equals and hashCode ignore the default value
 * and the updater, so two options with the same key are interchangeable as map keys. The key is
 * encoded to UTF-8 bytes lazily, once, and those bytes go to the updater along with a value when a
 * digest is built. Options made by forKey or withValue use a no-op updater, so they add nothing to
 * a digest.
 */
package app.options;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.util.Preconditions;

import java.security.MessageDigest;

public final class Option<T> {
  private final String key;
  @Nullable
  private final T value;
  private final Updater<T> updater;

  @Nullable
  private volatile byte[] keyBytes;

  @NonNull
  public static <T> Option<T> of(
      @NonNull String key, @Nullable T value, @NonNull Option.Updater<T> updater) {
    return new Option<>(key, value, updater);
  }

  @NonNull
  private static <T> Option.Updater<T> emptyUpdater() {
    // The unchecked cast holds because the shared no-op updater never reads its value.
    return (Option.Updater<T>) EMPTY_UPDATER;
  }

  @NonNull
  private byte[] getKeyBytes() {
    if (keyBytes == null) {
      keyBytes = key.getBytes(CacheKey.CHARSET);
    }
    return keyBytes;
  }

  @NonNull
  public static <T> Option<T> forKey(@NonNull String key) {
    return new Option<>(key, null, Option.<T>emptyUpdater());
  }

  @NonNull
  public static <T> Option<T> withValue(@NonNull String key, @Nullable T value) {
    return new Option<>(key, value, Option.<T>emptyUpdater());
  }

  private Option(@NonNull String key, @Nullable T value, @NonNull Option.Updater<T> updater) {
    // A null or empty key and a null updater are rejected here, so key is always usable in equals
    // and hashCode.
    this.key = Preconditions.checkNotEmpty(key);
    this.value = value;
    this.updater = Preconditions.checkNotNull(updater);
  }

  @Nullable
  public T getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Option) {
      Option<?> other = (Option<?>) o;
      return key.equals(other.key);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  @Override
  public String toString() {
    return "Option{" + "key='" + key + '\'' + '}';
  }

  public interface Updater<T> {

    // Lets the option add its key bytes and value to the digest.
    void update(
        @NonNull byte[] keyBytes, @NonNull T value, @NonNull MessageDigest messageDigest);
  }

  public void update(@NonNull  T value, @NonNull MessageDigest messageDigest) {
    updater.update (getKeyBytes(), value, messageDigest);
  }

  private static final Option.Updater<Object> EMPTY_UPDATER =
          new Updater<Object>() {
            @Override
            public void update(
                    @NonNull byte[] keyBytes, @NonNull Object value, @NonNull MessageDigest messageDigest) {

            }
          };

}
