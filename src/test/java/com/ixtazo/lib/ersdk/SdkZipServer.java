// Stand-in for the Engage Readers sdk.zip server (an S3 object): serves /production/sdk.zip on 127.0.0.1 with its md5 in x-amz-meta-s3cmd-attrs.
package com.ixtazo.lib.ersdk;

import android.content.Context;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The zip holds the JavaScript SDK (src/main/assets/minolix-er-sdk.min.js) and the survey page (test resource ersdk/survey/index.html).
 * The system property ersdk.sdkZipUrl points SdkDownloader at it.
 */
public class SdkZipServer implements AutoCloseable {

    /**
     * Counts only answers that carry the body; HEAD requests leave it unchanged.
     */
    public final AtomicInteger downloads = new AtomicInteger();
    private final HttpServer server;

    /**
     * Builds the zip in memory once and serves the same bytes to every request; the URL property
     * is set last, so a downloader must be created after this constructor.
     */
    public SdkZipServer() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes);
             InputStream survey = SdkZipServer.class.getResourceAsStream("/ersdk/survey/index.html")) {
            zip.putNextEntry(new ZipEntry("minolix-er-sdk.min.js"));
            // A path relative to the working directory, so the test must run from the module root.
            zip.write(Files.readAllBytes(Paths.get("src/main/assets/minolix-er-sdk.min.js")));
            zip.putNextEntry(new ZipEntry("survey/index.html"));
            StreamUtils.copy(survey, zip);
        }
        final byte[] body = bytes.toByteArray();
        // %032x keeps the leading zeros BigInteger drops, so a digest whose first byte is 0x0a
        // still gives 32 hex digits starting with 0.
        final String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(body)));
        // Port 0 lets the system pick a free port, read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/production/sdk.zip", exchange -> {
            exchange.getResponseHeaders().add("x-amz-meta-s3cmd-attrs", "atime:1700000000/gid:0/md5:" + md5 + "/mode:33188/uid:0");
            boolean head = "HEAD".equals(exchange.getRequestMethod());
            // -1 tells HttpServer there is no body, as a HEAD answer needs; otherwise the exact
            // length is sent.
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) {
                downloads.incrementAndGet();
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        System.setProperty("ersdk.sdkZipUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/production/sdk.zip");
    }

    /**
     * A fresh ErSDK, initialised with tag "tag1" until its downloaded SDK page has loaded; returns its WebView.
     */
    public static WebView initSdk(Context context, List<String> told) throws IOException, InterruptedException {
        // Both singletons are dropped so the new SDK and its downloader use this server's URL
        // rather than instances from an earlier test whose server has stopped.
        ErSDK.instance = null;
        SdkDownloader.instance = null;
        ErSDK sdk = ErSDK.getInstance(context);
        sdk.init("tag1", new ErSdkLoadingListener() {
            @Override public void onLoadStarted() { told.add("started"); }
            @Override public void onLoadFinished() { told.add("finished"); }
        });
        for (int i = 0; i < 200 && told.size() < 2; i++) { // the downloaded SDK is loaded again
            Thread.sleep(25);
            // Runs tasks posted to the main looper, such as the listener calls, which do not run
            // on their own while this thread sleeps.
            ShadowLooper.idleMainLooper();
        }
        // Robolectric's WebView loads no pages, so the client's onPageFinished is called by hand;
        // ErSDKTest expects this to produce the final finished call.
        org.robolectric.Shadows.shadowOf(sdk.webView).getWebViewClient().onPageFinished(sdk.webView, "file:///android_asset/");
        return sdk.webView;
    }

    public static WebView initSdk(Context context) throws IOException, InterruptedException {
        return initSdk(context, new ArrayList<>());
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
