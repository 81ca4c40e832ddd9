/*
 * Retrofit interface that posts a ReportOpenNewspaperPayload as the JSON request body to
 * Report_OpenNewspaper and parses the reply into a ReportOpenNewspaperResponse.
 */
package com.ixtazo.minolix_sdk.modules.minolix_api.service;

import com.ixtazo.minolix_sdk.modules.minolix_api.data.ReportOpenNewspaperPayload;
import com.ixtazo.minolix_sdk.modules.minolix_api.model.ReportOpenNewspaperResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SessionService {
    @POST("Session/SessionService.svc/json/Report_OpenNewspaper")
    Call<ReportOpenNewspaperResponse> reportOpenNewspaper(@Body ReportOpenNewspaperPayload reportOpenNewspaperPayload);
}
