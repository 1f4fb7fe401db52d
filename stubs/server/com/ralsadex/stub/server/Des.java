// Stands in for the server side of the app's DES transport (base.utils.DESCrypto on the client):
// DES/ECB/PKCS5Padding, the 8-byte key "YOUR_KEY" (UTF-8), UTF-8 plaintext, lowercase hex ciphertext.
package com.ralsadex.stub.server;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

final class Des {

    static final String KEY = "YOUR_KEY";

    private Des() {
    }

    /** Decrypts a lowercase (or uppercase) hex cipher text; throws on malformed input. */
    static String decrypt(String hex) throws Exception {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length");
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                .generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
        return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
    }
}
