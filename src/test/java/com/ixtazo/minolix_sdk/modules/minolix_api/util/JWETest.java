/*
 * Checks that a JSON payload encrypted as a direct JWE with a key derived from a secret string
 * decrypts only with a key from the same secret, and that an over-long secret is refused before
 * any key is made.
 */
package com.ixtazo.minolix_sdk.modules.minolix_api.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class JWETest {

    /**
     * Derives a key from the secret and returns its Base64 form, which both the encrypt and
     * decrypt calls take; the round trip relies on the same secret always giving the same key.
     */
    private static String key(String secret) {
        return JWE.secretKeyToBase64(JWE.generateKeyFromSecretStringWithPreferredEncryptionMethod(secret));
    }

    @Test
    public void encryptedPayloadDecryptsWithTheSameDerivedKey() throws Exception {
        Map<String, Object> payload = new HashMap<>();
        payload.put("loggingToken", "abc");
        String jwe = JWE.generateDirectEncryptedJweWithJsonPayloadWithPreferredEncryptionMethod(payload, key("short secret"));

        assertEquals("abc", JWE.decryptDirectJweWithJsonPayload(jwe, key("short secret")).get("loggingToken"));
        // A key from another secret and a string that only looks like three JWE segments must both
        // fail with JWEDecryptionException rather than yield a payload.
        assertThrows(JWE.JWEDecryptionException.class, () -> JWE.decryptDirectJweWithJsonPayload(jwe, key("other secret")));
        assertThrows(JWE.JWEDecryptionException.class, () -> JWE.decryptDirectJweWithJsonPayload("not.a.jwe", key("short secret")));
    }

    @Test
    public void secretLongerThanTheKeyIsRefused() {
        // A new char array is all '\0', so replacing that character gives 65 'x' characters, which
        // the test expects to be longer than the key.
        String tooLong = new String(new char[65]).replace('\0', 'x');
        assertThrows(IllegalArgumentException.class, () -> JWE.generateKeyFromSecretStringWithPreferredEncryptionMethod(tooLong));
    }
}
