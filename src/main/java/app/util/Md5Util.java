/*
 * Returns the MD5 of a string's default-charset bytes as lowercase hex, or null for null or empty
 * input.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    public static String md5(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] encryptedBytes = digest.digest(value.getBytes());
            StringBuilder hexString = new StringBuilder();

            for (byte encryptedByte : encryptedBytes) {
                // Masking with 0xFF keeps negative bytes positive, and single digits get a leading
                // zero, so byte -1 gives "ff" and byte 10 gives "0a"; the result is always 32
                // characters.
                String hex = Integer.toHexString(0xFF & encryptedByte);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }

            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("MD5加密失败", e);
        }
    }

}
