/*
 * Hashes a file's bytes with MD5, reading 8 KB chunks, and returns the digest as hex text.
 */
package com.ralsadex.base.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5 {

	/**
	 * 文件内容的MD5，32位小写十六进制；读取失败返回null
	 */
	public static String calculateMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}
			// %032x restores the leading zeros that BigInteger drops, so the result is always 32
			// digits.
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (Exception e) {
			e.printStackTrace();
			// A missing or unreadable file gives null.
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
