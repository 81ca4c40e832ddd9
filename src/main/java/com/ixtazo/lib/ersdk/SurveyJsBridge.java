/*
 * Exposes the survey page's calls to native code as the object named SurveyNative. Each annotated
 * method passes its arguments unchanged to one SurveyListener method, so all behaviour lives in
 * the listener.
 */
package com.ixtazo.lib.ersdk;

import android.webkit.JavascriptInterface;

/**
 * The "SurveyNative" object of the survey page: hands each call on to the {@link SurveyListener}.
 */
public class SurveyJsBridge {

    /**
     * Set once at construction; every bridge call goes to this listener.
     */
    private final SurveyListener listener;

    public SurveyJsBridge(SurveyListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void submitSurvey(String jsonResults) {
        listener.submitSurvey(jsonResults);
    }

    @JavascriptInterface
    public void cancelSurvey(long surveyId) {
        listener.cancelSurvey(surveyId);
    }

    @JavascriptInterface
    public void cancelSurveyWithReason(long surveyId, String cancelText) {
        listener.cancelSurveyWithReason(surveyId, cancelText);
    }

    @JavascriptInterface
    public void sendEmail(String emailJson) {
        listener.sendEmail(emailJson);
    }

    @JavascriptInterface
    public void openStorePage() {
        listener.openStorePage();
    }
}
