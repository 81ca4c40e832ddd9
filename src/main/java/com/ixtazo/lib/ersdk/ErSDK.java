/*
 * Bridges native code to a JavaScript SDK that runs in a hidden WebView. init reads the SDK
 * script, wraps it in an HTML page that calls ErSdk.init with the tag, and loads that page. It
 * then asks SdkDownloader for a newer script and reloads the page if one arrives. Every call
 * becomes a script line on the main thread. Calls made before the page finishes loading wait in
 * pendingScripts and run in order once it has. The page can open the survey screen through the
 * ErSdkNative bridge.
 */
package com.ixtazo.lib.ersdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.ixtazo.lib.ersdk.elements.EventData;
import com.ixtazo.lib.ersdk.elements.EventType;
import com.ixtazo.lib.ersdk.elements.userdata.UserData;
import com.ixtazo.lib.ersdk.survey.SurveyActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Engage Readers SDK: runs the JavaScript SDK that {@link SdkDownloader} keeps in a WebView and hands it
 * the events and survey results, as JSON text. The JavaScript SDK is the global object ErSdk with
 * init(tag), track(json), cancelSurvey(json) and submitSurvey(json); it opens a survey through
 * ErSdkNative.showSurvey(surveyId, surveyJson, cancelable).
 */
public class ErSDK {

    private static final String TAG = "ErSDK";
    private static final String ASSET_URL_PREFIX = "file:///android_asset/";

    /**
     * The single process-wide instance, created lazily by getInstance and visible within the
     * package.
     */
    static ErSDK instance;

    private final Context context;
    /**
     * Carries WebView work from other threads onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Date fields, such as Bundle.publicationDate, are written as text like 2020-01-31.
     */
    private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
    // calls made before the SDK page has loaded, run when it has
    private final List<String> pendingScripts = new ArrayList<>();
    private String erTag;
    /**
     * Read and written only on the main thread, by runOnMainThread tasks and WebViewClient
     * callbacks, so it always agrees with pendingScripts.
     */
    private boolean sdkLoaded;
    WebView webView;

    protected ErSDK(Context context) {
        this.context = context;
    }

    /**
     * The application context is stored, so no Activity is kept alive; the ctx passed on later
     * calls is ignored.
     */
    public static synchronized ErSDK getInstance(Context ctx) {
        if (instance == null) {
            instance = new ErSDK(ctx.getApplicationContext());
        }
        return instance;
    }

    public static void enableDebug(boolean enabled) {
        SdkLog.setDebug(enabled);
    }

    /**
     * Loads the current JavaScript SDK with the given tag, then downloads a newer one and loads that when there is one.
     *
     * @throws IOException when the SDK file can not be read
     */
    public void init(String erTag, final ErSdkLoadingListener listener) throws IOException {
        this.erTag = erTag;
        // The script already on the device is loaded at once. A successful download reloads the
        // page, so the listener hears start and finish a second time.
        loadSdk(listener);
        SdkDownloader.getInstance(context).downloadSDK(new SdkUpdateCallback() {
            @Override
            public void onSuccess() {
                try {
                    loadSdk(listener);
                } catch (IOException e) {
                    SdkLog.error(TAG, "Can not load the downloaded SDK: " + e);
                }
            }

            @Override
            public void onError(int code, Exception error, File file) {
                SdkLog.warn(TAG, "SDK not updated (" + code + "): " + error.getMessage());
            }
        });
    }

    public void track(EventType type, EventData data, String origin, String source, UserData user) {
        JsonObject event = new JsonObject();
        // The enum name goes out unchanged, for example "elementInViewChanged".
        event.addProperty("type", type.name());
        event.addProperty("origin", origin);
        event.addProperty("source", source);
        event.add("data", gson.toJsonTree(data));
        event.add("user", gson.toJsonTree(user));
        // This JSON text is quoted again by callSdk, so the JavaScript side receives it as a
        // string.
        callSdk("track", gson.toJson(event));
    }

    public void cancelSurvey(long surveyId) {
        cancelSurvey(surveyId, null);
    }

    public void cancelSurvey(long surveyId, String cancelText) {
        JsonObject cancel = new JsonObject();
        cancel.addProperty("surveyId", surveyId);
        // The cancelText key is left out entirely when there is no text, rather than sent as null.
        if (cancelText != null) {
            cancel.addProperty("cancelText", cancelText);
        }
        callSdk("cancelSurvey", gson.toJson(cancel));
    }

    public void submitSurvey(String jsonResults) {
        callSdk("submitSurvey", jsonResults);
    }

    private void loadSdk(final ErSdkLoadingListener listener) throws IOException {
        final String script = readSdk(SdkDownloader.getInstance(context).getSdkPath());
        // The tag is written through Gson, so it becomes a quoted, escaped JS literal: abc gives
        // ErSdk.init("abc"), and a null tag gives ErSdk.init(null).
        final String page = "<html><head><script>" + script + "</script><script>ErSdk.init("
                + gson.toJson(erTag) + ");</script></head><body></body></html>";
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The WebView is made lazily and on the main thread; later reloads reuse it.
                if (webView == null) {
                    createWebView();
                }
                // Cleared before every load, so calls made while a reload is in progress are
                // queued instead of reaching a half-loaded page.
                sdkLoaded = false;
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        sdkLoaded = true;
                        // Queued calls run in the order they were made and are then dropped, so
                        // each runs once.
                        for (String pending : pendingScripts) {
                            webView.evaluateJavascript(pending, null);
                        }
                        pendingScripts.clear();
                        listener.onLoadFinished();
                    }
                });
                listener.onLoadStarted();
                webView.loadDataWithBaseURL(ASSET_URL_PREFIX, page, "text/html", "utf-8", null);
            }
        });
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void createWebView() {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // The bridge is added before any page loads, so the page sees ErSdkNative from its first
        // script.
        webView.addJavascriptInterface(new NativeBridge(), "ErSdkNative");
    }

    private String readSdk(String sdkPath) throws IOException {
        InputStream in = sdkPath.startsWith(ASSET_URL_PREFIX)
                ? context.getAssets().open(sdkPath.substring(ASSET_URL_PREFIX.length()))
                : new FileInputStream(sdkPath);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamUtils.copy(in, out);
            return out.toString("UTF-8");
        } finally {
            // The stream is closed whether or not the copy succeeds.
            in.close();
        }
    }

    /**
     * Calls the JavaScript SDK's function with the JSON text as its one (string) argument.
     */
    private void callSdk(String function, String json) {
        // The JSON is turned into one JS string literal: a json of {"a":1} for track gives
        // ErSdk.track("{\"a\":1}");.
        final String script = "ErSdk." + function + "(" + gson.toJson(json) + ");";
        SdkLog.debug(TAG, script);
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // This runs on the main thread, so the check and the queueing cannot race with
                // onPageFinished.
                if (sdkLoaded) {
                    webView.evaluateJavascript(script, null);
                } else {
                    pendingScripts.add(script);
                }
            }
        });
    }

    private void runOnMainThread(Runnable runnable) {
        // Work already on the main thread runs inline, so calls made there keep their order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /**
     * The "ErSdkNative" object of the JavaScript SDK.
     */
    class NativeBridge {

        /**
         * Called by the page's JavaScript on a WebView thread, not the main thread.
         */
        @JavascriptInterface
        public void showSurvey(long surveyId, String surveyJson, boolean cancelable) {
            Intent intent = new Intent(context, SurveyActivity.class)
                    .putExtra("BUNDLE_SURVEY_DATA", surveyJson)
                    .putExtra("BUNDLE_SURVEY_ID", surveyId)
                    .putExtra("BUNDLE_SURVEY_CANCELABLE", cancelable)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
