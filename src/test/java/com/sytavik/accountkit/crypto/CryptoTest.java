/*
 * Checks two helpers used on request bodies. A body that is compressed with Gzip and then
 * encrypted by AesCipher must come back byte-identical after decryption and decompression, and Hex
 * must encode and decode without dropping zero nibbles.
 */
package com.sytavik.accountkit.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class CryptoTest {

    @Test
    public void requestBodyRoundTripsThroughGzipAndAes() throws Exception {
        byte[] body = "{\"account\":\"user@example.com\"}".getBytes(StandardCharsets.UTF_8);
        AesCipher cipher = new AesCipher(AesCipher.generateKey());

        // Compression runs before encryption, so the way back must decrypt first and decompress
        // second, as the assertion below does.
        byte[] sealed = cipher.encrypt(Gzip.compress(body));

        assertFalse(Arrays.equals(body, sealed));
        assertArrayEquals(body, Gzip.decompress(new ByteArrayInputStream(cipher.decrypt(sealed))));
    }

    @Test
    public void hexKeepsLeadingZeros() {
        byte[] data = {0x00, 0x0f, (byte) 0xff};
        // Lower-cased because the test does not fix the case Hex emits; 0x00 must give "00" and
        // 0x0f must give "0f", not "0" and "f".
        assertEquals("000fff", Hex.toHex(data).toLowerCase());
        assertArrayEquals(data, Hex.fromHex("000fff"));
    }
}
