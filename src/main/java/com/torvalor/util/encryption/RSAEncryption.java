/*
 * Wraps Android's RSA support: key generation, export of keys as NO_WRAP Base64 text, and
 * single-block encryption and decryption with RSA/ECB/PKCS1Padding. getPublicKey's output is the
 * X.509 form that encrypt expects. getPrivateKey's output holds the private key's own encoding,
 * normally PKCS#8, which is what decrypt parses. Text crosses the cipher as UTF-8, and ciphertext
 * travels as NO_WRAP Base64.
 */
package com.torvalor.util.encryption;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RSAEncryption {
	
	/**
	 * Private Key를 이용해서 복호화를 수행합니다.
	 * 
	 * @param privateKeyString
	 *            복호화를 위한 privateKey
	 * @param text
	 *            복호화할 암호문(Base64 문자열)
	 * @return String 복호화 결과
	 */
	public String decrypt(String privateKeyString, String text) throws InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		if (privateKeyString == null || text == null) {
			return null;
		}
		
		// DEFAULT flags accept Base64 with line breaks, so a wrapped PEM-style body without its
		// header lines still decodes.
		byte[] encodedKey = android.util.Base64.decode(privateKeyString, android.util.Base64.DEFAULT);
		
		KeyFactory kf = KeyFactory.getInstance("RSA");
		
		PrivateKey key = kf.generatePrivate(new PKCS8EncodedKeySpec(encodedKey));
		
		byte[] encryptedBytes = android.util.Base64.decode(text, android.util.Base64.NO_WRAP);
		
		// PKCS#1 padding limits one block: with a 2048-bit key, the ciphertext is 256 bytes and at
		// most 245 plaintext bytes fit.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		
		cipher.init(Cipher.DECRYPT_MODE, key);
		
		byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
		String decrypted = null;
		try {
			decrypted = new String(decryptedBytes, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Null here means UTF-8 decoding raised an exception; a wrong key or corrupt ciphertext
		// instead throws from doFinal.
		return decrypted;
	}
	
	
	/**
	 * 	Public Key를 이용해서  Data를 Encrypt 한다.
	 * 
	 * 	@param public_key
	 *            Base64 키 스트링
	 *  @param data
	 *            암호화를 위한 평문(문자열)
	 *            
	 */
	public String encrypt(String public_key, String data) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		
		// Only a null key is mapped to null.
		if(public_key == null) return null;
		
		byte[] key = android.util.Base64.decode(public_key, android.util.Base64.DEFAULT);
     		
		KeyFactory keyFact = KeyFactory.getInstance("RSA");
        PublicKey publicKey =  keyFact.generatePublic(new X509EncodedKeySpec(key));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        
        // The UTF-8 plaintext must fit one block, or doFinal throws IllegalBlockSizeException, for
        // example above 245 bytes for a 2048-bit key.
        byte[] cryptedBytes = cipher.doFinal(data.getBytes("UTF-8"));
        // A 2048-bit key yields 256 cipher bytes, which encode as 344 Base64 characters.
        return android.util.Base64.encodeToString(cryptedBytes, android.util.Base64.NO_WRAP);
    }	
	
	
	public KeyPair generateKeyPair(int size) throws NoSuchAlgorithmException {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// size is the modulus length in bits and also fixes the block-size limits seen in encrypt
		// and decrypt.
		generator.initialize(size);
		
		return generator.generateKeyPair();
	}
	
	public String getPrivateKey(KeyPair keyPair) {
		PrivateKey privateKey = keyPair.getPrivate();
		// Wrapping in X509EncodedKeySpec returns the encoded bytes unchanged, so the private key's
		// own encoding is exported, and decrypt parses it as PKCS#8.
		X509EncodedKeySpec ks = new X509EncodedKeySpec(privateKey.getEncoded());
		return android.util.Base64.encodeToString(ks.getEncoded(), android.util.Base64.NO_WRAP);
	}
	
	public String getPublicKey(KeyPair keyPair) {
		PublicKey publicKey = keyPair.getPublic();
		
		X509EncodedKeySpec ks = new X509EncodedKeySpec(publicKey.getEncoded());
		
		return android.util.Base64.encodeToString(ks.getEncoded(), android.util.Base64.NO_WRAP);
	}
	
}
