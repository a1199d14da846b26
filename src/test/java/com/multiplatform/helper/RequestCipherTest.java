/*
 * Checks that TextDecoder.encode hides a request's JSON and that ResponseParser.decodeText
 * reverses it, while EasyGPS built with another key fails to decrypt it.
 */
package com.multiplatform.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestCipherTest {

    @Test
    public void requestIsEncryptedWithTheNativeKeyAndDecryptsBack() {
        String json = "{\"user_id\":\"12\",\"device\":\"1\"}";
        String param = TextDecoder.encode(json);
        // The field name no longer appears, so the JSON is not sent readable.
        assertFalse(param.contains("user_id"));
        assertEquals(json, ResponseParser.decodeText(param));
        // Plain JSON is no cipher text: the decrypt gives nothing, which is why requests encrypt.
        assertNull(ResponseParser.decodeText(json));
    }

    @Test(expected = RuntimeException.class)
    public void anotherKeyCannotReadTheRequest() {
        String param = TextDecoder.encode("{\"user_id\":\"12\"}");
        // Passes another key string with EasyGPS.stringRandom() as the last argument; the test
        // passes only if decryptBase64 throws a RuntimeException.
        new EasyGPS("another key", 128, EasyGPS.stringRandom()).decryptBase64(param);
    }
}
