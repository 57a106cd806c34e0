/*
 * Encrypts and decrypts a single 16-byte block with a 16-byte user key through the SeedX routines,
 * deriving the 32 round keys again on every call. The String overloads pad plaintext of up to 16
 * bytes with zeros. They exchange ciphertext as colon-separated uppercase hex, and decrypt trims
 * the padding off the result. The key length is checked on each call, not in the constructor.
 */
package com.torvalor.util.encryption;

/**
[SEED128 블록암호 알고리즘]
*/
public class Seed {

	/**
	 * Must be exactly 16 bytes, or every encrypt and decrypt call throws.
	 */
	byte[] pbUserKey;
	
	public Seed(byte[] pbUserKey) {
		this.pbUserKey = pbUserKey;
	}
	
	/**
	 * Example: bytes {0x0A, (byte)0xFF} give "0A:FF"; %02X formats a negative byte as its unsigned
	 * value.
	 */
	private String toHexString(byte[] bytes) {
		int len = bytes.length;
		String hexString = "";
		for ( int i = 0; i < len; i++ ) {
			if ( i != len-1) {
				hexString = hexString + String.format("%02X:", bytes[i]);
			} else {
				hexString = hexString + String.format("%02X", bytes[i]);
			}
		}
		return hexString;
	}
	
    ///*
    ///SEED 암호화 함수(encrypt function)
    
    ///매개변수(Parameter): 
    ///pbData               - 입력데이터(input data string)
    ///pbCipher             - 암호화 결과(output data encrypted)
    //*/
	public void encrypt(String pbData, byte[] pbCipher) throws Exception {
		int i;
		int pdwRoundKey[] = new int[32];
		byte pbPlain[] = new byte[16];
		
		if (pbUserKey.length != 16) {
			throw new Exception("The length of pbUserKey must be equal to 16");
		}
		
		if (pbCipher.length != 16) {
			throw new Exception("The length of pbCipher must be equal to 16");
		}
		
		// A null plaintext leaves pbCipher untouched, so encrypt(String) then returns sixteen "00"
		// groups.
		if (pbData == null) {
			return;
		}

		byte[] b = pbData.getBytes();
		// Both lengths are checked because multi-byte characters can exceed 16 bytes with fewer
		// than 16 characters.
		if (pbData.length() > 16 || b.length > 16) {
			throw new Exception("The length of plainText must be less than or equal to 16");
		}
		
		// Bytes after the input remain zero, and decrypt(byte[]) trims them off.
		for (i = 0; i < b.length; i++) {
			pbPlain[i] = b[i];
		}
		
		SeedX.SeedRoundKey(pdwRoundKey, pbUserKey);
		SeedX.SeedEncrypt(pbPlain, pdwRoundKey, pbCipher);		
	}

    ///*
    ///SEED 복호화 함수(decrypt function)
    
    ///매개변수(Parameter): 
    ///pbCipher             - 암호화된 데이터(input data encrypted)
    ///pbPlain              - 복호화 결과(output data decrypted)
    //*/
	public void decrypt(byte[] pbCipher, byte[] pbPlain) throws Exception {
		int pdwRoundKey[] = new int[32];
		
		if (pbUserKey.length != 16) {
			throw new Exception("The length of pbUserKey must be equal to 16");
		}
		
		if (pbCipher.length != 16) {
			throw new Exception("The length of pbCipher must be equal to 16");
		}
		
		if (pbPlain.length != 16) {
			throw new Exception("The length of pbPlain must be equal to 16");
		}
		
		SeedX.SeedRoundKey(pdwRoundKey, pbUserKey);
		SeedX.SeedDecrypt(pbCipher, pdwRoundKey, pbPlain); 
	}
	
	public String encrypt(String plainText) throws Exception {
		byte[] pbCipher = new byte[16];
		encrypt(plainText, pbCipher);
		return toHexString(pbCipher);
	}	
	
	public String decrypt(String cipherText) throws Exception {
		// Expects exactly the toHexString format: 16 two-digit hex groups separated by colons.
		String[] list = cipherText.split(":");
		if (list.length != 16) {
			throw new Exception("The length of cipherText must be equal to 16");
		}
		byte[] bytes = new byte[16];
		for ( int i = 0; i < list.length; i++) {
			// parseInt yields 0–255 and the cast wraps it, so "FF" becomes (byte)-1.
			bytes[i] = (byte) Integer.parseInt(list[i], 16);
		}
		return decrypt(bytes);
	}
	
	public String decrypt(byte[] pbCipher) throws Exception {
		byte[] pbPlain = new byte[16];
		decrypt(pbCipher, pbPlain);
		
		// trim removes the zero padding, but it also strips any leading or trailing spaces or
		// control characters of the original text.
		return new String(pbPlain).trim();
	}
}
