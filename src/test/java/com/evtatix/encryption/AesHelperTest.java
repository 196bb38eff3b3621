/*
 * Checks that AesHelper round-trips text through AES/CBC, with and without gzip, and that a bad
 * key gives an empty string instead of an exception.
 */
package com.evtatix.encryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class AesHelperTest {
    /**
     * Both strings are 16 bytes: a 128-bit AES key and an IV of one AES block.
     */
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "fedcba9876543210";
    private static final String SUITE = "AES/CBC/PKCS5Padding";

    @Test
    public void roundTripsWithAndWithoutGzip() {
        // The non-ASCII password checks that multi-byte UTF-8 text survives the round trip.
        String text = "{\"email\":\"a@b.c\",\"pwd\":\"密码\"}";
        for (boolean gzip : new boolean[]{false, true}) {
            String secret = AesHelper.encrypt(text, KEY, IV, SUITE, gzip);
            assertNotEquals(text, secret);
            assertEquals(text, AesHelper.decrypt(secret, KEY, IV, SUITE, gzip));
        }
    }

    @Test
    public void badKeyGivesEmpty() {
        // A 5-byte key is not a valid AES key length, so encrypt is expected to give "".
        assertEquals("", AesHelper.encrypt("text", "short", IV, SUITE, false));
        String secret = AesHelper.encrypt("text", KEY, IV, SUITE, false);
        // Decrypting with a different key than the one used to encrypt is expected to give "".
        assertEquals("", AesHelper.decrypt(secret, "fedcba9876543210", IV, SUITE, false));
    }
}
