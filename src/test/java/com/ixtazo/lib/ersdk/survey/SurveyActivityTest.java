/*
 * Tests SurveyActivity under Robolectric: it loads the unpacked survey page, hands it the survey
 * JSON once the page finishes, and forwards results from its SurveyNative bridge to the SDK's
 * WebView before finishing. Other tests cover the mail chooser, the store link, a missing store
 * app and missing survey data.
 */
package com.ixtazo.lib.ersdk.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.ixtazo.lib.ersdk.R;
import com.ixtazo.lib.ersdk.SdkPaths;
import com.ixtazo.lib.ersdk.SdkZipServer;
import com.ixtazo.lib.ersdk.SurveyJsBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SurveyActivityTest {

    /**
     * Passed as the BUNDLE_SURVEY_DATA extra and expected verbatim inside the Survey.newSurvey
     * call.
     */
    private static final String SURVEY = "{\"id\":7,\"title\":\"Your paper\",\"questions\":[{\"id\":\"q1\",\"text\":\"Like it?\"}]}";

    private final Context context = RuntimeEnvironment.getApplication();

    private SurveyActivity start() {
        Intent intent = new Intent(context, SurveyActivity.class)
                .putExtra("BUNDLE_SURVEY_DATA", SURVEY).putExtra("BUNDLE_SURVEY_ID", 7L);
        // setup() runs the activity to resumed, so the extras have been read and the WebView set
        // up before the test looks at it.
        return Robolectric.buildActivity(SurveyActivity.class, intent).setup().get();
    }

    private static SurveyJsBridge bridge(SurveyActivity activity) {
        // Taken from the WebView shadow's registered interface and called directly, as the survey
        // page's JavaScript would.
        return (SurveyJsBridge) shadowOf((WebView) activity.findViewById(R.id.webViewSurvey)).getJavascriptInterface("SurveyNative");
    }

    @Test
    public void showsTheSurveyPageAndHandsTheResultsToTheSdk() throws Exception {
        try (SdkZipServer server = new SdkZipServer()) {
            // initSdk downloads and unpacks the zip, which puts the survey index file in place and
            // creates the SDK WebView the bridge calls go to.
            WebView sdkWebView = SdkZipServer.initSdk(context);
            SurveyActivity activity = start();
            WebView webView = activity.findViewById(R.id.webViewSurvey);
            ShadowWebView shadow = shadowOf(webView);
            assertEquals("file:///" + SdkPaths.getSurveyIndexFile(context).getAbsolutePath(), shadow.getLastLoadedUrl());
            // Finishing the page by hand is what makes the activity pass the survey to the page
            // through a javascript: URL.
            shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadedUrl());
            assertEquals("javascript:Survey.newSurvey(" + SURVEY + ")", shadow.getLastLoadedUrl());

            bridge(activity).submitSurvey("{\"surveyId\":7}");
            // The result reaches the SDK as a JSON string literal, hence the escaped quotes, and
            // the activity finishes once it is sent.
            assertEquals("ErSdk.submitSurvey(\"{\\\"surveyId\\\":7}\");", shadowOf(sdkWebView).getLastEvaluatedJavascript());
            assertTrue(activity.isFinishing());

            activity = start();
            // A fresh activity each time because the previous one has finished; a plain cancel
            // sends only surveyId, a reason adds cancelText.
            bridge(activity).cancelSurvey(7);
            assertEquals("ErSdk.cancelSurvey(\"{\\\"surveyId\\\":7}\");", shadowOf(sdkWebView).getLastEvaluatedJavascript());
            assertTrue(activity.isFinishing());

            activity = start();
            bridge(activity).cancelSurveyWithReason(7, "no time");
            assertEquals("ErSdk.cancelSurvey(\"{\\\"surveyId\\\":7,\\\"cancelText\\\":\\\"no time\\\"}\");",
                    shadowOf(sdkWebView).getLastEvaluatedJavascript());
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void opensMailAndStorePage() {
        SurveyActivity activity = start();
        bridge(activity).sendEmail("{\"address\":\"reader@example.org\",\"subject\":\"Survey\"}");
        // The intents are started from main looper tasks, so the looper is idled before reading
        // them.
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("reader@example.org", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Survey", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        bridge(activity).openStorePage();
        ShadowLooper.idleMainLooper();
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void storePageWithoutAStoreAppLeavesTheSurveyOpen() {
        SurveyActivity activity = start();
        // With checkActivities on, starting an intent that no activity resolves throws; the
        // assertion expects the activity to stay open after that failure.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        bridge(activity).openStorePage();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void finishesWithoutSurveyData() {
        // No extras at all: the activity finishes during setup.
        SurveyActivity activity = Robolectric.buildActivity(SurveyActivity.class, new Intent(context, SurveyActivity.class)).setup().get();
        assertTrue(activity.isFinishing());
    }
}
