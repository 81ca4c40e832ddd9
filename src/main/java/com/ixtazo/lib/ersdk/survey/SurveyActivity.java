/*
 * Hosts a survey in a WebView. onCreate reads the survey JSON, id and cancel flag from the
 * launching intent, configures the WebView, and loads the survey index file from the SDK
 * directory. When a page finishes loading, the JSON is injected by running Survey.newSurvey
 * through a javascript: URL. The page is given a SurveyJsBridge registered as SurveyNative, which
 * holds this activity as its SurveyListener. The listener methods forward cancel and submit
 * results to the ErSDK singleton and close the activity, or start store and email intents.
 */
package com.ixtazo.lib.ersdk.survey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ixtazo.lib.ersdk.ErSDK;
import com.ixtazo.lib.ersdk.R;
import com.ixtazo.lib.ersdk.SurveyEmail;
import com.ixtazo.lib.ersdk.SdkLog;
import com.ixtazo.lib.ersdk.SurveyJsBridge;
import com.ixtazo.lib.ersdk.SurveyListener;
import com.ixtazo.lib.ersdk.SdkPaths;
import com.ixtazo.lib.ersdk.DeviceUtils;

import java.io.File;

/**
 * Shows survey within a WebView
 */
public class SurveyActivity extends Activity implements SurveyListener {

	private WebView webView;
	/**
	 * Raw JSON text inserted unquoted into the JavaScript call, so it must be a valid JS
	 * expression such as an object literal.
	 */
	private String surveyData;
	/**
	 * -1 when the intent carries data but no id.
	 */
	private long surveyId;
	/**
	 * Defaults to true when absent from the intent; decides whether the back button cancels the
	 * survey.
	 */
	private boolean cancelable;


	private void showSurvey(String surveyData) {
        SdkLog.debug("ErSDK.SurveyActivity" ,"surveyJavascriptShowSurvey()");
		// Going through loadUrl with a javascript: URL runs the script in the current page rather
		// than navigating away.
		runJavascript("javascript:Survey.newSurvey("+surveyData+")");
	}

    @Override
    public void openStorePage() {
        // The Handler is bound to the looper of the thread calling this method, and the store
        // intent runs as a later message on it.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // If no app handles the market: URL, only a warning is logged and the survey
                    // stays open.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException ex) {
                    SdkLog.warn("ErSDK.SurveyActivity", "No app available to open the store page");
                }
            }
        });
    }

    @Override
    public void cancelSurvey(long surveyId) {
        // Each listener method that ends the survey reports to ErSDK first and then finishes this
        // activity.
        ErSDK.getInstance(getApplicationContext()).cancelSurvey(surveyId);
        finish();
    }

    @Override
    public void cancelSurveyWithReason(long surveyId, String cancelText) {
        ErSDK.getInstance(getApplicationContext()).cancelSurvey(surveyId, cancelText);
        finish();
    }

    protected void readSurveyExtras(Intent intent) {
        // With a null intent nothing is read, and the fields keep their Java defaults: null data,
        // id 0 and cancelable false.
        if (intent != null) {
            if (intent.hasExtra("BUNDLE_SURVEY_DATA")) {
                surveyData = intent.getStringExtra("BUNDLE_SURVEY_DATA");
                surveyId = intent.getLongExtra("BUNDLE_SURVEY_ID", -1L);
                cancelable = intent.getBooleanExtra("BUNDLE_SURVEY_CANCELABLE", true);
            } else {
                SdkLog.error("ErSDK.SurveyActivity", "No survey data in the intent, nothing to show!");
                // finish only schedules closing, so onCreate still configures the WebView and
                // loads the index afterwards.
                finish();
            }
        }
    }

    @Override
    public void sendEmail(final String emailJson) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    Gson gson = new Gson();
                    // Gson maps the JSON onto SurveyEmail; only its address and subject are used.
                    SurveyEmail email = gson.fromJson(emailJson, SurveyEmail.class);

                    Intent sendMail = new Intent(Intent.ACTION_SEND);
                    // The message/rfc822 type limits the chooser to apps that handle mail.
                    sendMail.setType("message/rfc822");
                    sendMail.putExtra(Intent.EXTRA_EMAIL, new String[]{email.address});
                    sendMail.putExtra(Intent.EXTRA_SUBJECT, email.subject);
                    startActivity(Intent.createChooser(sendMail, "Send mail..."));
                } catch (android.content.ActivityNotFoundException ex) {
                    Toast.makeText(SurveyActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    protected void initWebView() {
        SdkLog.debug("ErSDK.SurveyActivity", "initSdkWebview()");
        // initialize the webview for sdk events
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        // Content access and the file-URL access flags are set only where DeviceUtils reports
        // support.
        if (DeviceUtils.isContentAccessSupported()) {
            webView.getSettings().setAllowContentAccess(true);
        }

        webView.getSettings().setBlockNetworkLoads(false);

        if (DeviceUtils.isFileUrlAccessSupported()) {
            // this will make it possible to load all the files with the file scheme
            webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

            webView.getSettings().setAllowFileAccessFromFileURLs(true);
        }

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onLoadResource(WebView view, String url) {
                SdkLog.debug("ErSDK.SurveyActivity", "onLoadResource: "+ url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Fires after every finished page load, so each reload injects the survey again.
                SdkLog.debug("ErSDK.SurveyActivity", "page finished " +url);
                // Page is loaded, lets inject the data
                showSurvey(surveyData);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                SdkLog.debug("ErSDK.SurveyActivity","page started " +url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                SdkLog.warn("ErSDK.SurveyActivity", "error code:" +errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                SdkLog.debug("ErSDK.SurveyActivity","shouldOverrideUrlLoading "+ url);
                // Returning false lets the WebView load every link itself instead of handing it to
                // another app.
                return false;
            }

        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                SdkLog.debug("ErSDK.SurveyActivity","onConsoleMessage "+consoleMessage.message());
                // Returning true marks the message as handled, so only SdkLog records it.
                return true;
            }


            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                SdkLog.debug("ErSDK.SurveyActivity", "onJsAlert "+message);
                // Confirming at once and returning true means no dialog is shown and the page's
                // alert call returns immediately.
                result.confirm();
                return true;
            }
        });
        // Page script reaches the bridge as the global SurveyNative.
        webView.addJavascriptInterface(new SurveyJsBridge(this), "SurveyNative");
    }

    @Override
    public void submitSurvey(String jsonResults) {
        ErSDK.getInstance(getApplicationContext()).submitSurvey(jsonResults);
        finish();
    }

    protected void loadSurveyIndex() {
        File sdkFile = SdkPaths.getSurveyIndexFile(getApplicationContext());
        if (sdkFile.exists()) {
            webView.loadUrl("file:///" + sdkFile.getAbsolutePath());
        } else {
            // With no index nothing is loaded, so onPageFinished never fires and the survey is
            // never injected.
            SdkLog.error("ErSDK.SurveyActivity", "Survey index is not avilable!");
        }
    }

	protected void runJavascript(String javascript) {
        SdkLog.debug("ErSDK.SurveyActivity", "runJavascript: " + javascript);
        if (webView != null) {
            // Skipped while the WebView is not bound yet, as before onCreate assigns it.
            webView.loadUrl(javascript);
        }
	}

	@Override
	public void onBackPressed() {
		// When not cancelable, back presses are ignored and the activity stays open.
		if (cancelable) {
			ErSDK.getInstance(getApplicationContext()).cancelSurvey(surveyId);
			// super.onBackPressed finishes the activity after the cancel has been reported.
			super.onBackPressed();
		} else {
			SdkLog.warn("ErSDK.SurveyActivity", "Native cancelation is not enabled on the survey!");
		}
	}

	@SuppressLint({"SetJavaScriptEnabled", "NewApi"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        SdkLog.debug("ErSDK.SurveyActivity","onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_survey);

        webView = (WebView) findViewById(R.id.webViewSurvey);

		// Extras must be read before the page loads, because onPageFinished injects surveyData.
		readSurveyExtras(getIntent());
        initWebView();
        loadSurveyIndex();
	}

}
