package app.options;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.collection.SimpleArrayMap;

import java.security.MessageDigest;

/**
 * A set of {@link Option}s and their values.
 */
public final class Options implements CacheKey {
  /**
   * Holds only explicitly set values. Options that are absent fall back to the option's own
   * default in get.
   */
  private final SimpleArrayMap<Option<?>, Object> values = new androidx.collection.ArrayMap<>();

  private static <T> void updateEntry(
          @NonNull Option<T> option, @NonNull Object value,  MessageDigest messageDigest) {
    // This unchecked cast relies on set storing only a T for an Option<T>.
    option.update((T) value, messageDigest);
  }

  @Override
  public void updateDigest( MessageDigest messageDigest) {
    // Each stored entry adds to the digest through its option's updater. Defaults that were never
    // set add nothing.
    for (int i = 0; i < values.size(); i++) {
      updateEntry(values.keyAt(i), values.valueAt(i), messageDigest);
    }
  }

  @Nullable
  public <T> T get(@NonNull Option<T> option) {
    // Testing containsKey rather than null means a stored entry wins over the option's default.
    return values.containsKey(option) ? (T) values.get(option) : option.getValue();
  }

  /** Copies all options and their values from other into this Options object. */
  public void putAll(Options other) {
    values.putAll(other.values);
  }

  /** Removes the given option and its value from this {@link Options} object if present. */
  @NonNull
  public Options remove(@NonNull Option<?> option) {
    values.remove(option);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Options) {
      Options other = (Options) o;
      // Only stored values are compared, so defaults never affect equality or hashCode.
      return values.equals(other.values);
    }

    return false;
  }

  /** Replaces the previous value with the new value. */
  @NonNull
  public <T> Options set(
      @NonNull Option<T> option, @NonNull T value) {
    values.put(option, value);
    return this;
  }

  @Override
  public int hashCode() {
    return this.values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{" + "values=" + this.values + "}";
  }

}
