/*
 * Hashes a string with SHA-256 and returns the 32-byte digest as 64 lowercase hex characters; no
 * salt is added.
 */
package com.torvalor.util.encryption;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256Encryption {

	public static String encryptOneWay(String plainPassword) throws NoSuchAlgorithmException {
        MessageDigest sh = MessageDigest.getInstance("SHA-256"); 
        // Uses the default charset, so non-ASCII input can hash differently on other platforms.
        sh.update(plainPassword.getBytes()); 
        byte byteData[] = sh.digest();
        
        //convert the bytes to hex format
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < byteData.length; i++) {
         // Adding 0x100 forces three hex digits, and dropping the first keeps a leading zero: 0x0a
         // becomes 266, then "10a", then "0a".
         sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
        }
        return sb.toString();
	}
}
