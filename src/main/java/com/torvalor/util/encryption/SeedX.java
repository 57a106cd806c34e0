package com.torvalor.util.encryption;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SEED-128 block operations for Seed, handed on to BouncyCastle's SEEDEngine. The round key array
 * carries the 16-byte user key (big-endian, in its first four words); the engine derives the rounds.
 */
public class SeedX {

	public static void SeedRoundKey(int[] pdwRoundKey, byte[] pbUserKey) {
		for (int i = 0; i < 4; i++) {
			pdwRoundKey[i] = ((pbUserKey[4 * i] & 0xff) << 24) | ((pbUserKey[4 * i + 1] & 0xff) << 16)
					| ((pbUserKey[4 * i + 2] & 0xff) << 8) | (pbUserKey[4 * i + 3] & 0xff);
		}
	}

	public static void SeedEncrypt(byte[] pbData, int[] pdwRoundKey, byte[] pbCipher) {
		process(true, pbData, pdwRoundKey, pbCipher);
	}

	public static void SeedDecrypt(byte[] pbCipher, int[] pdwRoundKey, byte[] pbData) {
		process(false, pbCipher, pdwRoundKey, pbData);
	}

	private static void process(boolean encrypt, byte[] in, int[] pdwRoundKey, byte[] out) {
		byte[] key = new byte[16];
		for (int i = 0; i < 16; i++) {
			key[i] = (byte) (pdwRoundKey[i / 4] >>> (24 - 8 * (i % 4)));
		}
		SEEDEngine engine = new SEEDEngine();
		engine.init(encrypt, new KeyParameter(key));
		engine.processBlock(in, 0, out, 0);
	}
}
