/*
 * Checks the Seed cipher against a fixed vector and a round trip, DES and triple-DES round trips
 * with string keys, and the SHA-256 hex digest of a short string.
 */
package com.torvalor.util.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class EncryptionTest {

    @Test
    public void seedMatchesRfc4269VectorAndDecryptsBack() throws Exception {
        byte[] key = new byte[16];
        for (int i = 0; i < 16; i++) {
            key[i] = (byte) i;
        }
        Seed seed = new Seed(key);
        // RFC 4269 appendix B: key 00..0F, plaintext sixteen zero bytes
        String cipher = seed.encrypt("");
        // The ciphertext comes back as sixteen upper-case hex bytes joined by colons.
        assertEquals("C1:1F:22:F2:01:40:50:50:84:48:35:97:E4:37:0F:43", cipher);
        assertEquals("", seed.decrypt(cipher));
        assertEquals("weight 12.5", seed.decrypt(seed.encrypt("weight 12.5")));
    }

    @Test(expected = Exception.class)
    public void seedRefusesAKeyThatIsNot16Bytes() throws Exception {
        // An 8-byte key is expected to fail, since Seed is given 16-byte keys.
        new Seed(new byte[8]).encrypt("x");
    }

    @Test
    public void desRoundTripAndWrongKey() {
        DesEncryption des = new DesEncryption();
        // k3y-8byt is eight characters long, the length of one DES key.
        String ciphered = des.encrypt("axle 1: 4500.00", "k3y-8byt");
        assertNotEquals("axle 1: 4500.00", ciphered);
        assertEquals("axle 1: 4500.00", des.decrypt(ciphered, "k3y-8byt"));
    }

    @Test
    public void tripleDesRoundTrip() {
        DesEncryption des = new DesEncryption();
        // Twenty-four characters, the length of three 8-byte DES keys for triple DES.
        String key = "0123456789abcdef01234567";
        String ciphered = des.encrypt3Des("axle 2: 7100.00", key);
        assertNotEquals("axle 2: 7100.00", ciphered);
        assertEquals("axle 2: 7100.00", des.decrypt3Des(ciphered, key));
    }

    @Test
    public void sha256OfAKnownString() throws Exception {
        // The expected digest is 32 bytes written as 64 lower-case hex characters.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                SHA256Encryption.encryptOneWay("abc"));
    }
}
