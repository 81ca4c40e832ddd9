/*
 * Builds error text for Retrofit calls: one message for a reply with a non-success HTTP status,
 * and one for a call that failed with no reply.
 */
package com.ixtazo.minolix_sdk.modules.minolix_api.util;

import retrofit2.Call;
import retrofit2.Response;

public class RetroFitHelper {
    public static <ResponseType> String getUnsuccessfulCallErrorMessage(Call<ResponseType> call, Response<ResponseType> response) {
        // For example, a 404 with the message Not Found ends in "-> HTTP404 Not Found", with no
        // space after HTTP.
        return "Unsuccessful request: " + call.request().url() + " -> HTTP" + response.code() + " " + response.message();
    }

    public static <ResponseType> String getFailedCallErrorMessage(Call<ResponseType> call, Throwable throwable) {
        return "Failed request: " + call.request().url()+ " -> " + throwable.getMessage();
    }
}
