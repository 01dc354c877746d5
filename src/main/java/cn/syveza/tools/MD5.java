package cn.syveza.tools;

import java.security.MessageDigest;

/**
 * MD5 digest of a text, as the server expects passwords: 32 lowercase hex digits of the UTF-8
 * bytes.
 */
public class MD5 {

	public static String Md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are always present on Android.
			throw new IllegalStateException(e);
		}
	}
}
