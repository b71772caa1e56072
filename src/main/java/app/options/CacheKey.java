/*
 * Contract for keys that feed themselves into a MessageDigest and define equality, sharing UTF-8
 * as their charset.
 */
package app.options;

import androidx.annotation.NonNull;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface CacheKey {
  Charset CHARSET = Charset.forName("UTF-8");

  void updateDigest(@NonNull MessageDigest messageDigest);

  @Override
  boolean equals(Object o);

  @Override
  int hashCode();
}
