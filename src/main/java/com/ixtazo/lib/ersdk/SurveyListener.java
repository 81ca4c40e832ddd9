/*
 * The calls that the survey page makes through SurveyJsBridge, one method per bridge method, each
 * taking the same arguments.
 */
package com.ixtazo.lib.ersdk;

/**
 * What the survey page asks of the app (through {@link SurveyJsBridge}).
 */
public interface SurveyListener {

    void openStorePage();

    void cancelSurvey(long surveyId);

    void cancelSurveyWithReason(long surveyId, String cancelText);

    void sendEmail(String emailJson);

    void submitSurvey(String jsonResults);
}
