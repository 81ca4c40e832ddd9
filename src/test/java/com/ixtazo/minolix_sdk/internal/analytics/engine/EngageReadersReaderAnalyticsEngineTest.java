/*
 * Robolectric tests that check reader analytics events reach the JavaScript SDK inside ErSDK's
 * WebView as ErSdk.track calls with JSON payloads, and that nothing is sent when Engage Readers is
 * disabled. Each test resets SDK state, then configures the SDK, Engage Readers settings and an
 * edition. It then takes the WebView by reflection and waits until a new WebViewClient is
 * installed, which shows the SDK downloaded from the local zip server was loaded. After that,
 * analytics calls are made, and nextTrack polls the last evaluated script to read each event in
 * turn.
 */
package com.ixtazo.minolix_sdk.internal.analytics.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtazo.lib.ersdk.ErSDK;
import com.ixtazo.lib.ersdk.SdkPaths;
import com.ixtazo.lib.ersdk.SdkZipServer;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderKit;
import com.ixtazo.minolix_sdk.exposed.SdkSetup;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaERConfiguration;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.internal.analytics.ReaderAnalyticsManager;
import com.ixtazo.minolix_sdk.old.data.database.helper.ContentPackageHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.ExecutorService;

@RunWith(RobolectricTestRunner.class)
public class EngageReadersReaderAnalyticsEngineTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void forgetEarlierSdk() throws Exception {
        // Every test initializes the SDK from the start, so earlier state is cleared before each
        // one.
        SdkSetup.reset();
    }

    /** Initializes the SDK with Engage Readers as configured and waits until the downloaded JavaScript SDK is loaded. */
    private WebView initializeWithEngageReaders(SdkZipServer server, boolean enabled) throws Exception {
        SdkSetup.configure(context, 7);
        // The user reference "u1" and user type "subscriber" set here are the values the first
        // test later finds in each event's user object.
        ReplicaReaderConfigurator.getInstance().setReplicaERConfiguration(new ReplicaERConfiguration.Builder().tag("tag1")
                .enabled(enabled).dailyDownloadTokens(Collections.singletonList("daily")).userReference("u1").userType("subscriber").build());
        ReplicaReaderKit.initialize(context);
        // The pair 1 and 10 stored here is the same pair passed to trackOpenPublication and
        // trackVisibleReplicaPages below.
        SdkSetup.storeEdition(MinolixSDKInternal.getInstance().getDaoSession(), 1, 10, new Date());

        // webView is a private field of ErSDK and is read by reflection, so renaming that field
        // makes this line throw NoSuchFieldException.
        Field field = ErSDK.class.getDeclaredField("webView");
        field.setAccessible(true);
        WebView webView = (WebView) field.get(ErSDK.getInstance(context));
        // The client that is present right after initialize is kept, so the wait below can tell
        // when a different client replaces it.
        WebViewClient assetSdkClient = shadowOf(webView).getWebViewClient();
        // the downloaded SDK is loaded anew
        SdkSetup.await(() -> shadowOf(webView).getWebViewClient() != assetSdkClient);
        // Exactly one download must have hit the server, so the SDK was fetched once and not
        // again.
        assertEquals(1, server.downloads.get());
        assertTrue(new File(SdkPaths.getSdkDir(context), "minolix-er-sdk.min.js").exists());
        assertTrue(SdkPaths.getSurveyIndexFile(context).exists());
        // The shadow WebView does not load pages by itself, so the test calls onPageFinished on
        // the current client by hand.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/");
        return webView;
    }

    /** The event of the next ErSdk.track call the WebView runs. */
    private static JsonObject nextTrack(WebView webView, String previous) throws InterruptedException {
        // The wait ends on any script that is non-null and differs from previous, so two identical
        // scripts in a row cannot be told apart.
        SdkSetup.await(() -> shadowOf(webView).getLastEvaluatedJavascript() != null
                && !shadowOf(webView).getLastEvaluatedJavascript().equals(previous));
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("ErSdk.track("));
        // The script has the form ErSdk.track("…") plus two trailing characters, which the
        // substring drops. The argument is a JSON string literal, so it is parsed once to get the
        // string and again to get the object.
        String json = JsonParser.parseString(script.substring("ErSdk.track(".length(), script.length() - 2)).getAsString();
        return JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    public void readerEventsReachTheLoadedSdkWithOriginAndUser() throws Exception {
        try (SdkZipServer server = new SdkZipServer()) {
            WebView webView = initializeWithEngageReaders(server, true);
            ReaderAnalyticsManager analytics = ReaderAnalyticsManager.getInstance();

            analytics.trackOpenPublication(1, 10);
            // null is passed as previous because no script has been evaluated yet in this test.
            JsonObject opened = nextTrack(webView, null);
            assertEquals("OPENED_PUBLICATION", opened.get("origin").getAsString());
            assertEquals("replicareader", opened.get("source").getAsString());
            assertEquals("u1", opened.getAsJsonObject("user").get("userReference").getAsString());
            JsonObject bundle = opened.getAsJsonObject("data").getAsJsonObject("bundle");
            assertEquals("Daily", bundle.get("productName").getAsString());
            assertEquals("Replica", bundle.getAsJsonObject("publication").get("format").getAsString());

            // The current script is captured before each call, so nextTrack waits for the next
            // event and does not return this one again.
            String before = shadowOf(webView).getLastEvaluatedJavascript();
            analytics.trackVisibleReplicaPages(1, 10, ContentPackageHelper.publicationPagesForPublicationId(10, context));
            JsonObject pages = nextTrack(webView, before);
            assertEquals("VIEW_PAGES_REPLICA", pages.get("origin").getAsString());
            JsonObject firstPage = pages.getAsJsonObject("data").getAsJsonObject("bundle").getAsJsonObject("publication")
                    .getAsJsonArray("pages").get(0).getAsJsonObject();
            assertEquals(1, firstPage.get("pageNumber").getAsInt());
            // The first entry in the pages array must be page 1 with 50 percent in view.
            assertEquals(50, firstPage.get("percentageInView").getAsInt());

            before = shadowOf(webView).getLastEvaluatedJavascript();
            analytics.trackClosePublication();
            JsonObject closed = nextTrack(webView, before);
            assertEquals("CLOSED_PUBLICATION", closed.get("origin").getAsString());
            assertEquals("subscriber", closed.getAsJsonObject("user").get("type").getAsString());
        }
    }

    @Test
    public void disabledEngageReadersSendsNothing() throws Exception {
        try (SdkZipServer server = new SdkZipServer()) {
            WebView webView = initializeWithEngageReaders(server, false);

            ReaderAnalyticsManager.getInstance().trackOpenPublication(1, 10);
            ReaderAnalyticsManager.getInstance().trackClosePublication();
            Field executor = EngageReadersReaderAnalyticsEngine.class.getDeclaredField("executorService");
            executor.setAccessible(true);
            ((ExecutorService) executor.get(EngageReadersReaderAnalyticsEngine.getInstance())).submit(() -> { }).get();
            SdkSetup.await(() -> true);
            // null means the WebView has never evaluated any script, so neither the open event nor
            // the close event was sent.
            assertNull(shadowOf(webView).getLastEvaluatedJavascript());
        }
    }
}
