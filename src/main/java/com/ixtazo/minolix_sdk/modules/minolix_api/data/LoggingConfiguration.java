/*
 * Holds the three credential strings used for log delivery, which are decrypted from a profile
 * value. fromProfileValue derives a key from the brand and brand product in the
 * ReplicaApiConfiguration held by ReplicaReaderConfigurator. It decrypts the profile value's
 * direct JWE with that key, reads three JSON fields, and hands them to the constructor, which
 * rejects any that are missing or empty.
 */
package com.ixtazo.minolix_sdk.modules.minolix_api.data;

import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaApiConfiguration;
import com.ixtazo.minolix_sdk.modules.minolix_api.model.ProfileValue;
import com.ixtazo.minolix_sdk.modules.minolix_api.util.JWE;

import java.util.Map;

import javax.crypto.SecretKey;

public class LoggingConfiguration {
    /**
     * These are the field names expected in the decrypted JSON payload.
     */
    public static final String AWS_ACCESS_KEY_ID_JSON_KEY = "awsAccessKeyId";
    public static final String AWS_SECRET_KEY_JSON_KEY = "awsSecretKey";
    public static final String STREAM_NAME_JSON_KEY = "streamName";

    private final String awsAccessKeyId;
    private final String awsSecretKey;
    private final String streamName;

    public LoggingConfiguration(String awsAccessKeyId, String awsSecretKey, String streamName) {
        // All three values are required, so an instance always holds non-empty strings. For
        // example, a payload without streamName passes null here and fails with
        // IllegalArgumentException.
        if ((awsAccessKeyId == null) || (awsSecretKey == null) || (streamName == null)
                || awsAccessKeyId.isEmpty() || awsSecretKey.isEmpty() || streamName.isEmpty()) {
            throw new IllegalArgumentException("Invalid logging configuration");
        }

        this.awsAccessKeyId = awsAccessKeyId;
        this.awsSecretKey = awsSecretKey;
        this.streamName = streamName;
    }

    public static LoggingConfiguration fromProfileValue(ProfileValue profileValue) throws JWE.JWEDecryptionException {
        String keyString = getLoggingConfigurationJWEBase64Key();
        Map<String, Object> accessTokenJsonObject = JWE.decryptDirectJweWithJsonPayload(profileValue.value, keyString);

        // A field that is absent yields null, and the constructor then rejects it. A field that is
        // present but not a JSON string makes the cast throw ClassCastException.
        String awsAccessKeyId = (String) accessTokenJsonObject.get(AWS_ACCESS_KEY_ID_JSON_KEY);
        String awsSecretKey = (String) accessTokenJsonObject.get(AWS_SECRET_KEY_JSON_KEY);
        String streamName = (String) accessTokenJsonObject.get(STREAM_NAME_JSON_KEY);

        return new LoggingConfiguration(awsAccessKeyId, awsSecretKey, streamName);
    }

    public String getAwsAccessKeyId() {
        return awsAccessKeyId;
    }

    public String getAwsSecretKey() {
        return awsSecretKey;
    }

    public String getStreamName() {
        return streamName;
    }

    /**
     * Joins the brand and brand product around a fixed infix and zero-pads the UTF-8 text to the
     * preferred method's key length. The result is returned as Base64, which is the form
     * decryptDirectJweWithJsonPayload takes. Text longer than that length throws
     * IllegalArgumentException.
     */
    public static String getLoggingConfigurationJWEBase64Key() {
        ReplicaApiConfiguration replicaApiConfiguration = ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration();

        String key = replicaApiConfiguration.getBrand() + "-minolix-logging-configuration-" + replicaApiConfiguration.getBrandProduct();
        SecretKey secretKey = JWE.generateKeyFromSecretStringWithPreferredEncryptionMethod(key);
        return JWE.secretKeyToBase64(secretKey);
    }

}
