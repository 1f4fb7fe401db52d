/*
 * Encrypts a string and hex-encodes the result through one lazily created shared instance;
 * getInstance locks the class so that two threads never build two instances, and encrypt keeps no
 * state between calls.
 */
package com.ralsadex.base.utils;

import java.math.BigInteger;
import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 请求参数加密：DES/ECB/PKCS5Padding，8字节密钥，明文UTF-8，密文输出小写十六进制（服务器用同样方式解密）
 */
public class DESCrypto {

	private static final String KEY = "YOUR_KEY";

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private static DESCrypto sInstance;

	public static synchronized DESCrypto getInstance() {
		if (sInstance == null) {
			sInstance = new DESCrypto();
		}
		return sInstance;
	}

	/**
	 * @return 小写十六进制密文，加密失败返回null
	 */
	public String encrypt(String plain) {
		try {
			// A fresh Cipher and key on every call means callers of the singleton share no cipher
			// state.
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(KEY.getBytes(UTF_8))));
			byte[] data = cipher.doFinal(plain.getBytes(UTF_8));
			// BigInteger drops leading zero bytes, so the width of twice the byte length pads them
			// back: 16 bytes of ciphertext always give 32 hex digits.
			return String.format("%0" + (data.length * 2) + "x", new BigInteger(1, data));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
