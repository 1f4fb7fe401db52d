/*
 * A hex MD5 helper whose only failure path is wrapped in an unchecked exception.
 */
package com.ralsadex.push.android.crypto;

import java.security.MessageDigest;

/**
 * MD5 of the UTF-8 text as 32 lowercase hex digits.
 */
public final class Md5Hash {

    public static String hash(String content) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(content.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff makes the byte non-negative, and %02x keeps a leading zero. So
                // 0x0a prints as 0a, and each of the 16 bytes gives exactly two digits.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always present
            throw new IllegalStateException(e);
        }
    }
}
