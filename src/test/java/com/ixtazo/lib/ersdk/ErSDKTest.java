/*
 * Drives ErSDK end to end against the sdk.zip server: each test initialises the SDK through
 * SdkZipServer.initSdk, then reads the Robolectric WebView shadow to see the page loaded, the
 * JavaScript evaluated and the activity the JavaScript bridge started. lastCall turns the last
 * evaluated ErSdk call back into a JsonObject so assertions can read fields by name.
 */
package com.ixtazo.lib.ersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtazo.lib.ersdk.elements.EventData;
import com.ixtazo.lib.ersdk.elements.EventType;
import com.ixtazo.lib.ersdk.elements.bundle.Bundle;
import com.ixtazo.lib.ersdk.elements.bundle.Page;
import com.ixtazo.lib.ersdk.elements.bundle.Publication;
import com.ixtazo.lib.ersdk.elements.userdata.UserData;
import com.ixtazo.lib.ersdk.survey.SurveyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ErSDKTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The argument of the last ErSdk.function("json") call the WebView was given, parsed. */
    static JsonObject lastCall(WebView webView, String function) {
        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // Uses the script as the failure message when the last call went to another function or is
        // not in the ErSdk.name(...); form.
        assertTrue(script, script.startsWith("ErSdk." + function + "(") && script.endsWith(");"));
        // Skips the prefix, whose length is the name plus 7 for "ErSdk." and "(", and the trailing
        // ");"; for track the slice runs from 12 to two before the end, leaving a JSON string
        // literal whose getAsString gives the unescaped JSON text parsed on the next line.
        String json = JsonParser.parseString(script.substring(function.length() + 7, script.length() - 2)).getAsString();
        return JsonParser.parseString(json).getAsJsonObject();
    }

    @Test
    public void initLoadsTheDownloadedSdkAndTellsItsListener() throws Exception {
        try (SdkZipServer server = new SdkZipServer()) {
            List<String> told = new ArrayList<>();
            WebView webView = SdkZipServer.initSdk(context, told);
            // the asset SDK first, then the downloaded one
            assertEquals(Arrays.asList("started", "started", "finished"), told);
            // The page is loaded as data with a base URL, so the script is expected inline: it
            // must hold the downloaded file's full contents and the init call with the tag.
            String page = shadowOf(webView).getLastLoadDataWithBaseURL().data;
            File js = new File(SdkPaths.getSdkDir(context), "minolix-er-sdk.min.js");
            assertTrue(page.contains(new String(Files.readAllBytes(js.toPath()), StandardCharsets.UTF_8)));
            assertTrue(page.contains("ErSdk.init(\"tag1\");"));

            // the SDK opens a survey through ErSdkNative
            ((ErSDK.NativeBridge) shadowOf(webView).getJavascriptInterface("ErSdkNative")).showSurvey(7, "{\"id\":7}", false);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(SurveyActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("{\"id\":7}", started.getStringExtra("BUNDLE_SURVEY_DATA"));
            assertEquals(7, started.getLongExtra("BUNDLE_SURVEY_ID", -1));
        }
    }

    @Test
    public void trackAndSurveyCallsReachTheSdkAsJson() throws Exception {
        try (SdkZipServer server = new SdkZipServer()) {
            WebView webView = SdkZipServer.initSdk(context);
            // initSdk has reset and rebuilt the singleton, so this is the instance whose WebView
            // was returned.
            ErSDK sdk = ErSDK.getInstance(context);
            // built the way EngageReadersEnricher and EngageReadersReaderAnalyticsEngine.setEventDataPages do
            Publication publication = new Publication.Builder("12", "Daily").setFormat("Replica").build();
            EventData data = new EventData.Builder(new Bundle.Builder("3", new Date(0), "Edition", "tok")
                    .setPublication(publication).build()).build();
            Bundle bundle = new EventData.Builder(data).getBundle();
            // This builder is never built, yet the pages assertion below expects page 1 in the
            // sent publication, so the test relies on Builder copies writing through to the
            // publication held by data.
            new Publication.Builder(new Bundle.Builder(bundle).getPublication())
                    .addPage(new Page.Builder("p1", 1, "Front").setPercentageInView(100).build());
            sdk.track(EventType.elementInViewChanged, data, "VIEW_PAGES_REPLICA", "replicareader",
                    new UserData.Builder().setUserReference("u1").setType("subscriber").build());

            JsonObject event = lastCall(webView, "track");
            assertEquals("elementInViewChanged", event.get("type").getAsString());
            assertEquals("VIEW_PAGES_REPLICA", event.get("origin").getAsString());
            assertEquals("replicareader", event.get("source").getAsString());
            assertEquals("u1", event.getAsJsonObject("user").get("userReference").getAsString());
            JsonObject sentPublication = event.getAsJsonObject("data").getAsJsonObject("bundle").getAsJsonObject("publication");
            assertEquals("Replica", sentPublication.get("format").getAsString());
            assertEquals(1, sentPublication.getAsJsonArray("pages").get(0).getAsJsonObject().get("pageNumber").getAsInt());

            // Each survey call is checked through the argument of the last evaluated script, so
            // only the call just made is seen.
            sdk.cancelSurvey(7, "later");
            assertEquals("later", lastCall(webView, "cancelSurvey").get("cancelText").getAsString());
            sdk.submitSurvey("{\"surveyId\":7,\"answers\":{\"q1\":\"yes\"}}");
            assertEquals("yes", lastCall(webView, "submitSurvey").getAsJsonObject("answers").get("q1").getAsString());
        }
    }
}
