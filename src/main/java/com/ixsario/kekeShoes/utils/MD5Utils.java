/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex.
 */
package com.ixsario.kekeShoes.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码加密：MD5 摘要
 */
public class MD5Utils {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * 取字符串 UTF-8 字节的 MD5，返回 32 位小写十六进制，如 "123456" → "e10adc3949ba59abbe56e057f20f883e"
	 */
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			// A 16-byte digest becomes 32 hex characters.
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// Bytes are signed, so the shift is masked: 0xE1 (−31) >> 4 gives −2, and & 0x0f
				// gives 14, which is 'e'.
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0f];
				out[i * 2 + 1] = HEX[digest[i] & 0x0f];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 are required on every Java platform, so these are rethrown unchecked.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
