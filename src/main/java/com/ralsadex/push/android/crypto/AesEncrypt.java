/*
 * Encrypts a string for the push server with AES, using the app key's bytes.
 */
package com.ralsadex.push.android.crypto;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding over the UTF-8 text, returned as Base64 on one line (it goes into a URL).
 * The key is the app key's bytes; a key that is not 16, 24 or 32 bytes long is cut or
 * zero-padded to 16 bytes (the push server does the same).
 */
public final class AesEncrypt {

    public static String encrypt(String content, byte[] key) throws Exception {
        // Keys of a length AES accepts pass through unchanged; any other length is cut or
        // zero-filled to 16. A 10-byte key gets six zero bytes, and a 20-byte key loses its last
        // four.
        if (key.length != 16 && key.length != 24 && key.length != 32) {
            key = Arrays.copyOf(key, 16);
        }
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        // Padding rounds the ciphertext up to whole 16-byte blocks, so 5 bytes of text give 16 and
        // 16 bytes give 32.
        byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
