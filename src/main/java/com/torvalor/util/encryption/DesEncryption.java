/*
 * Encrypts and decrypts strings with single DES or triple DES (DESede), returning ciphertext as a
 * string produced by the package's Base64 class. Each call builds its key and cipher from scratch,
 * so no state is shared between calls. The key string's bytes in the platform default charset are
 * the key material, and the text is UTF-8. Cipher.getInstance is given only the algorithm name, so
 * mode and padding are the provider's defaults. Any exception is printed and turned into a null
 * result.
 */
package com.torvalor.util.encryption;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;

public class DesEncryption {
	
	/**
	 * (Encryption) DES
	 * 
	 * @param clearText
	 * @param key
	 * @return
	 */
	public String encrypt(String clearText, String key) {
		try {
			// getBytes() uses the platform default charset, so a key with non-ASCII characters can
			// yield different key bytes on different platforms.
			byte[] keyBits = key.getBytes();
			// DESKeySpec uses only the first 8 bytes and throws for fewer than 8, so "abcdefgh12"
			// and "abcdefghXY" give the same key.
			DESKeySpec desKeySpec = new DESKeySpec(keyBits);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key1 = keyFactory.generateSecret(desKeySpec);
			byte[] clearTextUTF8 = clearText.getBytes("UTF8");
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.ENCRYPT_MODE, key1);
			byte[] ciphered = cipher.doFinal(clearTextUTF8);
			return Base64.encode(ciphered);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Reached only after an exception, so callers must treat null as failure: a short key, bad
		// Base64 or a failed doFinal.
		return null;
	}

	/**
	 * (Decryption) DES
	 * 
	 * @param ciphered
	 * @param key
	 * @return
	 */
	public String decrypt(String ciphered, String key) {
		try {
			byte[] keyBits = key.getBytes();
			DESKeySpec desKeySpec = new DESKeySpec(keyBits);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey key1 = keyFactory.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance("DES");
			cipher.init(Cipher.DECRYPT_MODE, key1);
			// Decrypting with a key other than the one used to encrypt typically fails in doFinal
			// and ends in the null return below.
			byte[] clearText = cipher.doFinal(Base64.decode(ciphered));
			return new String(clearText, "UTF8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * (Encryption) 3DES
	 * 
	 * @param clearText
	 * @param key
	 * @return
	 */
	public String encrypt3Des(String clearText, String key) {
		try {
			byte[] keyBits = key.getBytes();
			// DESedeKeySpec needs at least 24 key bytes and ignores any after the 24th.
			DESedeKeySpec desKeySpec = new DESedeKeySpec(keyBits);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
			SecretKey key1 = keyFactory.generateSecret(desKeySpec);
			byte[] clearTextUTF8 = clearText.getBytes("UTF8");
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.ENCRYPT_MODE, key1);
			byte[] ciphered = cipher.doFinal(clearTextUTF8);
			return Base64.encode(ciphered);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * (Decryption) 3DES
	 * 
	 * @param ciphered
	 * @param key
	 * @return
	 */
	public String decrypt3Des(String ciphered, String key) {
		try {
			byte[] keyBits = key.getBytes();
			DESedeKeySpec desKeySpec = new DESedeKeySpec(keyBits);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
			SecretKey key1 = keyFactory.generateSecret(desKeySpec);
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.DECRYPT_MODE, key1);
			byte[] clearText = cipher.doFinal(Base64.decode(ciphered));
			return new String(clearText, "UTF8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	
}
