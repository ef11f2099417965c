package com.valvivel.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) of a text, written as lower-case hex so that it can go into a URL or a
 * SOAP header as it is. The code gives no key: KEY is this app's own.
 */
public class DesUtil {

	private static final String KEY = "vlvl2017";

	/**
	 * The key is the user name followed by KEY (its first 8 bytes), so the result depends on both.
	 */
	public static String encryptPassword(String username, String password) {
		return encrypt(password, username + KEY);
	}

	public static String encryptUserId(String userId) {
		return encrypt(userId == null ? "" : userId, KEY);
	}

	private static String encrypt(String text, String key) {
		try {
			DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(spec));
			return MD5Util.toHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
