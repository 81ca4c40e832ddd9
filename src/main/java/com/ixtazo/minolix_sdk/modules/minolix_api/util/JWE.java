/*
 * Wraps the Nimbus JOSE library for direct-key JWE. It decrypts a compact token to a JSON map,
 * encrypts a JSON map to a compact token, and turns secret text into a key of fixed length. Keys
 * pass between methods as Base64 strings: the output of
 * generateKeyFromSecretStringWithPreferredEncryptionMethod plus secretKeyToBase64 is what the
 * encrypt and decrypt methods decode. Parse and crypto failures from the library are rethrown as
 * the checked JWEDecryptionException or JWEGenerationException.
 */
package com.ixtazo.minolix_sdk.modules.minolix_api.util;

import com.nimbusds.jose.EncryptionMethod;
import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWEAlgorithm;
import com.nimbusds.jose.JWEHeader;
import com.nimbusds.jose.JWEObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.crypto.DirectDecrypter;
import com.nimbusds.jose.crypto.DirectEncrypter;
import com.nimbusds.jose.util.Base64;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.Map;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class JWE {
    /**
     * A256CBC_HS512 needs a 512-bit (64-byte) content encryption key, and this fixes the padded
     * key length used below.
     */
    public static final EncryptionMethod PREFERRED_ENCRYPTION_METHOD = EncryptionMethod.A256CBC_HS512;

    public static Map<String, Object> decryptDirectJweWithJsonPayload(String jweToken, String secretKeyBase64EncodedString) throws JWEDecryptionException {
        try {
            JWEObject jweObject = JWEObject.parse(jweToken);
            // The key bytes are labelled with the method named in the token's own header, not with
            // PREFERRED_ENCRYPTION_METHOD.
            SecretKey secretKey = getSecretKeyFromBase64EncodedKey(secretKeyBase64EncodedString, jweObject.getHeader().getEncryptionMethod().getName());

            jweObject.decrypt(new DirectDecrypter(secretKey));

            return jweObject.getPayload().toJSONObject();
        } catch (ParseException e) {
            throw new JWEDecryptionException("Error parsing JWE: " + e.getMessage() + " for JWE: " + jweToken);
        } catch (JOSEException e) {
            throw new JWEDecryptionException("JWE decryption error: " + e.getMessage() + " for JWE: " + jweToken);
        }
    }

    public static String generateDirectEncryptedJweWithJsonPayloadWithPreferredEncryptionMethod(Map<String, Object> jsonPayload, String secretKeyBase64EncodedString) throws JWEGenerationException {
        return generateDirectEncryptedJweWithJsonPayload(jsonPayload, secretKeyBase64EncodedString, PREFERRED_ENCRYPTION_METHOD);
    }

    private static String generateDirectEncryptedJweWithJsonPayload(Map<String, Object> jsonPayload, String secretKeyBase64EncodedString, EncryptionMethod encryptionMethod) throws JWEGenerationException {
        try {
            SecretKey secretKey = getSecretKeyFromBase64EncodedKey(secretKeyBase64EncodedString, encryptionMethod.getName());
            // With JWEAlgorithm.DIR the shared key itself serves as the content key, so the header
            // carries no wrapped key.
            JWEHeader jweHeader = new JWEHeader(JWEAlgorithm.DIR, encryptionMethod);
            JWEObject jweObject = new JWEObject(jweHeader, new Payload(jsonPayload));

            jweObject.encrypt(new DirectEncrypter(secretKey));

            return jweObject.serialize();
        } catch (JOSEException e) {
            throw new JWEGenerationException("Error generating JWE: " + e.getMessage() + " for payload: " + jsonPayload.toString());
        }
    }

    public static SecretKey generateKeyFromSecretStringWithPreferredEncryptionMethod(String secretString) {
        return generateKeyFromSecretString(secretString, PREFERRED_ENCRYPTION_METHOD.getName());
    }

    private static SecretKey generateKeyFromSecretString(String secretString, String encryptionMethod) {
        byte[] bytes = secretString.getBytes(StandardCharsets.UTF_8);
        EncryptionMethod encryptionMethodInstance = EncryptionMethod.parse(encryptionMethod);
        // For A256CBC_HS512 this is 512 bits, or 64 bytes. A 40-byte UTF-8 secret is therefore
        // copied into a new 64-byte array ending in 24 zero bytes. A 64-byte secret is used as it
        // is, and a 65-byte secret throws.
        int contentEncryptionKeyBitLength = encryptionMethodInstance.cekBitLength();
        int contentEncryptionKeyByteLength = contentEncryptionKeyBitLength / 8;

        // Shorter secrets are zero-padded up to the content encryption key length
        byte[] finalSecretString = null;
        if(bytes.length > contentEncryptionKeyByteLength) throw new IllegalArgumentException("passed secret is too long!");
        else if (bytes.length < contentEncryptionKeyByteLength) {
            finalSecretString = new byte[contentEncryptionKeyByteLength];
            System.arraycopy(bytes, 0, finalSecretString, 0, bytes.length);
        } else finalSecretString = bytes;

        // The key is labelled with the method name string, the same label that
        // getSecretKeyFromBase64EncodedKey applies.
        return new SecretKeySpec(finalSecretString, encryptionMethod);
    }

    /**
     * getEncoded gives the raw key bytes, including any zero padding. The Base64 text therefore
     * decodes back to those same bytes in getSecretKeyFromBase64EncodedKey.
     */
    public static String secretKeyToBase64(SecretKey secretKey) {
        byte[] encoded = secretKey.getEncoded();
        Base64 base64Key = Base64.encode(encoded);
        return base64Key.toString();
    }

    /**
     * Decodes standard Base64 into raw bytes without checking their length against the encryption
     * method.
     */
    private static SecretKey getSecretKeyFromBase64EncodedKey(String secretKeyBase64EncodedString, String encryptionMethod) {
        Base64 base64Key = new Base64(secretKeyBase64EncodedString);
        byte[] encoded = base64Key.decode();
        return new SecretKeySpec(encoded, encryptionMethod);
    }

    /**
     * Checked wrapper that carries only a message built from the library error; the library
     * exception is not attached as the cause.
     */
    public static class JWEDecryptionException extends Exception {
        public JWEDecryptionException(String message) {
            super(message);
        }
    }

    public static class JWEGenerationException extends Exception {
        public JWEGenerationException(String message) {
            super(message);
        }
    }
}
