/*
 * Generates a 2048-bit RSA key pair and checks that text encrypted with the public key differs
 * from the input and decrypts back with the private key.
 */
package com.torvalor.util.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;

@RunWith(RobolectricTestRunner.class)
public class RsaEncryptionTest {

    @Test
    public void encryptsWithThePublicKeyAndDecryptsWithThePrivate() throws Exception {
        RSAEncryption rsa = new RSAEncryption();
        KeyPair pair = rsa.generateKeyPair(2048);
        String ciphered = rsa.encrypt(rsa.getPublicKey(pair), "serial BV-1234");
        assertNotEquals("serial BV-1234", ciphered);
        assertEquals("serial BV-1234", rsa.decrypt(rsa.getPrivateKey(pair), ciphered));
    }
}
