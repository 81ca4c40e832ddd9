/*
 * Robolectric tests of MinolixApi against a local MockWebServer served over https. They check the
 * profile-value request for the logging configuration, its headers and path, the cached second
 * answer, and JWE decryption with a key derived from brand and product. They also check that a
 * plain-http base URL is refused and that an error status reaches onFailure. Setup wraps the
 * server in TrustedTls, stores brand and product in the configurator and points MinolixApi at the
 * server. getLoggingToken turns the asynchronous callback into a blocking call by using a latch
 * and idling the main looper.
 */
package com.ixtazo.minolix_sdk.modules.minolix_api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Looper;

import com.ixtazo.minolix_sdk.TrustedTls;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaApiConfiguration;
import com.ixtazo.minolix_sdk.modules.minolix_api.callbacks.MinolixApiCallback;
import com.ixtazo.minolix_sdk.modules.minolix_api.model.ProfileValue;
import com.ixtazo.minolix_sdk.modules.minolix_api.model.ProfileValueKeys;
import com.ixtazo.minolix_sdk.modules.minolix_api.util.JWE;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class MinolixApiCallsTest {

    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * tls is closed in tearDown only after the server has been shut down.
     */
    private TrustedTls tls;

    /** MinolixApi takes https only, and the platform's trust: the local server is on https with a trusted certificate. */
    @Before
    public void httpsServerAndApi() throws Exception {
        tls = new TrustedTls(server, "localhost", "127.0.0.1");
        // The brand "brand" and product "product" set here must come back as the X-Brand headers,
        // and they are also the inputs to loggingKey in the first test.
        ReplicaReaderConfigurator.getInstance().setReplicaApiConfiguration(new ReplicaApiConfiguration.Builder().brand("brand")
                .brandProduct("product").apiUrl("https://unused/").accessToken("a").regionToken("r").subscriptionType("s").build());
        MinolixApi.init(server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        tls.close();
    }

    /** MinolixApi.getProfileValues(context, LOGGING_CONFIGURATION, callback), waiting for the answer. */
    private Object[] getLoggingToken() throws InterruptedException {
        // result[0] gets the success list and result[1] gets the failure, and whichever callback
        // runs counts the latch down once.
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        MinolixApi.getInstance().getProfileValues(context, ProfileValueKeys.LOGGING_CONFIGURATION, new MinolixApiCallback<List<ProfileValue>>() {
                    @Override public void onSuccess(List<ProfileValue> response) { result[0] = response; done.countDown(); }
                    @Override public void onFailure(Throwable t) { result[1] = t; done.countDown(); }
                });
        // The loop allows at most 500 waits of 10 ms, about five seconds. After each miss it idles
        // the Robolectric main looper so that callbacks posted there can run.
        for (int i = 0; i < 500 && !done.await(10, TimeUnit.MILLISECONDS); i++) Shadows.shadowOf(Looper.getMainLooper()).idle();
        // If neither callback has come within that bound, the count is still 1 and the test fails
        // here.
        assertEquals(0, done.getCount());
        return result;
    }

    /** The key LoggingConfiguration derives from brand and brand product. */
    private static String loggingKey(String brand, String product) {
        // The secret is brand, then "-minolix-logging-configuration-", then product, so ("brand",
        // "product") gives "brand-minolix-logging-configuration-product".
        return JWE.secretKeyToBase64(JWE.generateKeyFromSecretStringWithPreferredEncryptionMethod(brand + "-minolix-logging-configuration-" + product));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void loggingTokenIsFetchedCachedAndDecrypted() throws Exception {
        Map<String, Object> configuration = new HashMap<>();
        configuration.put("awsAccessKeyId", "AKIDTEST");
        configuration.put("awsSecretKey", "secret");
        configuration.put("streamName", "replica-logs");
        // The token is encrypted with the key for the brand and product configured in setup, so
        // decrypting the fetched value with that same key must give back the map.
        String token = JWE.generateDirectEncryptedJweWithJsonPayloadWithPreferredEncryptionMethod(configuration, loggingKey("brand", "product"));
        // The body is a JSON array with one entry whose Value field holds the token.
        server.enqueue(new MockResponse().setBody("[{\"Description\":\"logging\",\"Value\":\"" + token + "\"}]"));

        List<ProfileValue> values = (List<ProfileValue>) getLoggingToken()[0];
        RecordedRequest request = server.takeRequest();
        assertTrue(request.getRequestUrl().isHttps() && request.getHandshake() != null);
        // The path must end in loggingToken, the value sent for LOGGING_CONFIGURATION.
        assertEquals("/Data/DataService.svc/GetProfileValues/loggingToken", request.getPath());
        assertEquals("brand", request.getHeader("X-Brand"));
        assertEquals("product", request.getHeader("X-Brand-Product"));
        assertEquals(configuration, JWE.decryptDirectJweWithJsonPayload(values.get(0).value, loggingKey("brand", "product")));

        // The second call is answered from the 48 h cache, without a request.
        assertEquals(token, ((List<ProfileValue>) getLoggingToken()[0]).get(0).value);
        // The server count stays at 1, so the second value came without a new request.
        assertEquals(1, server.getRequestCount());

        // Another brand's key does not open the token; a secret longer than the key is refused.
        try {
            // The brand "other" gives a different secret and so a different key, and decryption
            // must throw JWEDecryptionException.
            JWE.decryptDirectJweWithJsonPayload(token, loggingKey("other", "product"));
            fail();
        } catch (JWE.JWEDecryptionException expected) { }
        try {
            // These inputs make a secret of 24 + 31 + 24 = 79 bytes, which is over 64, so key
            // derivation must throw IllegalArgumentException.
            loggingKey("a-brand-name-long-enough", "to-pass-sixty-four-bytes");
            fail();
        } catch (IllegalArgumentException expected) { }
    }

    @Test
    public void plainHttpIsRefused() {
        // The exception must come from init itself, so nothing is ever sent to port 1.
        assertThrows(IllegalArgumentException.class, () -> MinolixApi.init("http://127.0.0.1:1/"));
    }

    @Test
    public void errorStatusEndsInTheErrorCallback() throws Exception {
        // With a 503 answer, onSuccess never runs, and the failure message must contain HTTP503.
        server.enqueue(new MockResponse().setResponseCode(503));
        Object[] result = getLoggingToken();
        assertNull(result[0]);
        assertTrue(((Throwable) result[1]).getMessage(), ((Throwable) result[1]).getMessage().contains("HTTP503"));
    }
}
