package com.torvalor.util.encryption;

/**
 * Base64 text for the ciphers of this package (standard alphabet, padded, no line breaks).
 */
public class Base64 {

	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String text) {
		return java.util.Base64.getDecoder().decode(text);
	}
}
