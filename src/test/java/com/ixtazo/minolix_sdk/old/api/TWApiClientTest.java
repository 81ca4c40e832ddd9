/*
 * Checks the older HTTP clients against a local MockWebServer served over TLS through TrustedTls.
 * One test shows TWApiClient.execute posting its JSON as the raw body to the given URL plus the
 * method name over HTTPS, run on a worker thread. The other shows DownloadHelper's client
 * accepting a certificate for the server's host name and refusing one issued for another name.
 */
package com.ixtazo.minolix_sdk.old.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixtazo.minolix_sdk.TrustedTls;
import com.ixtazo.minolix_sdk.exposed.SdkSetup;
import com.ixtazo.minolix_sdk.old.api.cdn.DownloadHelper;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.SSLException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class TWApiClientTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void jsonPostGoesOverHttpsAsTheRawBody() throws Exception {
        SdkSetup.configure(context, 7);
        // TrustedTls takes the name the certificate should carry; here it is the server's own
        // host, and try-with-resources closes it with the server.
        try (MockWebServer server = new MockWebServer(); TrustedTls tls = new TrustedTls(server, server.getHostName())) {
            server.enqueue(new MockResponse().setBody("{\"Status\":\"success\"}"));
            // Holds either the JSON answer or the exception from the worker thread, so a failure
            // shows up in the assertion below.
            AtomicReference<Object> answer = new AtomicReference<>();
            // AQuery's sync call must not run on the main thread
            Thread caller = new Thread(() -> {
                try {
                    answer.set(new TWApiClient(context).execute(server.url("/Session/").toString(), "Confirm_Download", new JSONObject().put("DownloadId", 5)));
                } catch (Exception e) {
                    answer.set(e);
                }
            });
            caller.start();
            // Waits until the worker has finished, so the answer has been set before it is read.
            SdkSetup.await(() -> !caller.isAlive());

            assertEquals("success", ((JSONObject) answer.get()).getString("Status"));
            RecordedRequest request = server.takeRequest();
            // The method name is appended to the given "/Session/" path and sent as a POST.
            assertEquals("POST /Session/Confirm_Download HTTP/1.1", request.getRequestLine());
            // A recorded handshake shows the request came over TLS.
            assertTrue(request.getHandshake() != null);
            // The body parses straight back into the JSON object, so it was sent raw rather than
            // form-encoded.
            assertEquals(5, new JSONObject(request.getBody().readUtf8()).getInt("DownloadId"));
        }
    }

    @Test
    public void downloadClientChecksTheServerNameInTheCertificate() throws Exception {
        try (MockWebServer server = new MockWebServer(); TrustedTls tls = new TrustedTls(server, server.getHostName())) {
            server.enqueue(new MockResponse().setBody("%PDF"));
            HttpResponse response = DownloadHelper.createHttpClient().execute(new HttpGet(server.url("/Pdf-1.pdf").toString()));
            assertEquals("%PDF", EntityUtils.toString(response.getEntity()));
        }
        try (MockWebServer server = new MockWebServer(); TrustedTls tls = new TrustedTls(server, "cdn.example.invalid")) {
            server.enqueue(new MockResponse().setBody("%PDF"));
            // The certificate names a host other than the one connected to, so the client must
            // fail the handshake with an SSLException.
            assertThrows(SSLException.class, () -> DownloadHelper.createHttpClient().execute(new HttpGet(server.url("/Pdf-1.pdf").toString())));
        }
    }
}
