/*
 * Command-line tool that encrypts listed values inside a target text file with a freshly generated
 * triple-DES key. run reads a property file and first rewrites every occurrence of the previous
 * "key" value in the target to the new key. It then encrypts each comma-separated "list" entry,
 * with braces stripped, and replaces the braced entry as written in the target with its Base64
 * ciphertext. Every replacement is a separate changeContents pass, which rewrites the whole file
 * through a ".bak" copy. decrypt reverses encrypt when given the same key.
 */
package com.torvalor.util.encryption;

import com.torvalor.util.FileUtil;
import com.torvalor.util.Property;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public class FileContentsEncryption {
	
	private void log(String message, Object...obj) {
		System.out.println(String.format(message, obj));
	}
	
	public static void main(String args[]) {
		// With fewer than two arguments the tool exits silently without doing anything.
		if (args != null && args.length >= 2) {
			FileContentsEncryption instance = new FileContentsEncryption();
			instance.run(args[0], args[1]);
		}
	}
	
	/**
	 * Returns false when the config cannot be loaded or has no "list" entry; in the first case the
	 * target is left untouched.
	 */
	public boolean run(String config, String target) {
		log("config: %s", config);
		log("target: %s", target);
		
		// A UUID without dashes is 32 hex characters; encrypt uses only the first 24 as the DESede
		// key.
		String key = UUID.randomUUID().toString().replace("-", "");
		log("key: %s", key);
		
		Property keyProperty = Property.getInstance(config);
		if (keyProperty == null) {
			log("Config File not found: %s", config);
			return false;
		}
		
		String keyBefore = keyProperty.getString("key");
		if (keyBefore != null) {
			log("changed: %s -> %s", keyBefore, key);
			// This runs before encryption, so the old key text in the target becomes the new key
			// even if the list loop later fails.
			changeContents(target, keyBefore, key);
		}
		
		String value = keyProperty.getString("list");
		if (value == null) {
			return false;
		}
		
		// Entries are not trimmed: "{a}, {b}" yields " {b}", which is encrypted as " b" and only
		// replaced where the leading space also appears.
		for (String val : value.split(",")) {
			// For the entry "{pw}", the text "pw" is encrypted, and all "{pw}" occurrences in the
			// target become the ciphertext.
			String encryptedValue = encrypt(val.replace("{", "").replace("}", ""), key);
			log("encrypted: %s -> %s", val, encryptedValue);
			changeContents(target, val, encryptedValue);
		}
		
		return true;
	}
	
	/**
	 * 암호화 TripleDES
	 */
	private String encrypt(String plainText, String triKey) {
		try {
			// ASCII encoding is used here and for the plaintext; non-ASCII characters become '?'
			// and do not survive decryption.
			byte[] keyBits = triKey.getBytes("ASCII");
			DESedeKeySpec desKeySpec = new DESedeKeySpec(keyBits);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
			SecretKey key = keyFactory.generateSecret(desKeySpec);
			byte[] clearText = plainText.getBytes("ASCII");
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			byte[] ciphered = cipher.doFinal(clearText);
			return Base64.encode(ciphered);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public String decrypt(String ciphered, String triKey) {
		try {
			// The default charset is used here, which matches the ASCII bytes in encrypt for the
			// hex keys that run generates.
			byte[] keyBits = triKey.getBytes();
			DESedeKeySpec spec = new DESedeKeySpec(keyBits);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
			SecretKey key = keyFactory.generateSecret(spec);
			Cipher cipher = Cipher.getInstance("DESede");
			cipher.init(Cipher.DECRYPT_MODE, key);
			byte[] clearText = cipher.doFinal(Base64.decode(ciphered));
			return new String(clearText, "ASCII");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Works line by line, so a before string that spans a line break is never matched, and every
	 * output line ends with "\n" whatever the original line endings were.
	 */
	private void changeContents(String target, String before, String after) {
		String backupFile = target + ".bak";
		
		BufferedReader br = null;
		BufferedWriter bw = null;
		try {
			br = new BufferedReader(new InputStreamReader(new FileInputStream(target), "UTF-8"));
			bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(backupFile), "UTF-8"));
			
			String line = null;
			while ((line = br.readLine()) != null) {
				if (line.contains(before)) {
					line = line.replace(before, after);
				}
				
				bw.write(line + "\n");
			}
		} catch (Exception e) {
			// errors are ignored; the rewritten copy is still moved over the target
		} finally {
			if (br != null) try { br.close(); } catch (Exception e) {}
			if (bw != null) try { bw.close(); } catch (Exception e) {}
			
			// Runs in finally, so after a read error the partial copy still replaces the target.
			FileUtil.copyfile(backupFile, target);
			FileUtil.deletefile(backupFile);
		}
	}
	
}
