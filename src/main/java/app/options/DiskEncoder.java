package app.options;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Persists a value of type T into a file, with encoding controlled by options.
 */
public interface DiskEncoder<T> {

  /**
   * Writes the given data to the given file.
   *
   * @param data The data to write.
   * @param file The File to write the data to.
   * @param options The set of {@link Options}s to apply when encoding.
   */
  boolean write(@NonNull T data, @NonNull File file, @NonNull Options options);
}
