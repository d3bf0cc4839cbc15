/*
 * Checks that AesCrypto fails at each entry point while its algorithm and charset names are blank.
 * Encrypt with a 16-character key throws UnsupportedEncodingException, the other calls give null,
 * and getToken gives an empty string after setSeed.
 */
package cn.jiguang.thread.crypto;

import static org.junit.Assert.*;

import java.io.UnsupportedEncodingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// the algorithm and charset names are blank strings: each call runs to where they decide
@RunWith(RobolectricTestRunner.class)
public class AesCryptoTest {
    @Test
    public void blankNamesGiveNoCipherText() throws Exception {
        try {
            AesCrypto.encrypt("text", "0123456789abcdef");
            fail();
        } catch (UnsupportedEncodingException expected) {
        }
        assertNull(AesCrypto.encrypt("text", "short"));
        assertNull(AesCrypto.decrypt("dGV4dA==", "0123456789abcdef"));
        assertNull(AesCrypto.decryptBytes("0123456789abcdef", new byte[16]));
        AesCrypto.setSeed(12345);
        assertNull(AesCrypto.encryptPacket(new byte[40], 0));
        assertEquals("", AesCrypto.getToken());
    }
}
