/*
 * Turns Retrofit's two callback paths into MinolixApiCallback calls. A 2xx response is logged and
 * its body, which may be null, goes to onSuccess. Any other status becomes an Exception built from
 * RetroFitHelper's message. Transport errors pass their Throwable to onFailure unchanged.
 */
package com.ixtazo.minolix_sdk.modules.minolix_api.callbacks;

import android.util.Log;

import com.ixtazo.minolix_sdk.modules.minolix_api.util.RetroFitHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wrapper around Retrofit's {@link Callback <>} interface that does the error handling and
 * passes on the data via our own {@link MinolixApiCallback} interface.
 */
public class RetrofitCallbackWrapper<ResponseType> implements Callback<ResponseType> {

    private static final String TAG = RetrofitCallbackWrapper.class.getSimpleName();

    /**
     * Protected so that subclasses can deliver content directly; may be null, in which case
     * outcomes are only logged.
     */
    protected final MinolixApiCallback<ResponseType> callback;

    public RetrofitCallbackWrapper(MinolixApiCallback<ResponseType> callback) {
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<ResponseType> call, Response<ResponseType> response) {
        // isSuccessful covers only 2xx codes, so a 4xx or 5xx response reaches onFailure even
        // though a response arrived.
        if (response.isSuccessful()) {
            Log.d(TAG, call.request().url() + " -> " + response.body());

            if (callback != null) {
                callback.onSuccess(response.body());
            }
        } else {
            String message = RetroFitHelper.getUnsuccessfulCallErrorMessage(call, response);
            Log.w(TAG, message);
            if (callback != null) {
                callback.onFailure(new Exception(message));
            }
        }
    }

    @Override
    public void onFailure(Call<ResponseType> call, Throwable t) {
        Log.e(TAG, RetroFitHelper.getFailedCallErrorMessage(call, t), t);

        if (callback != null) {
            callback.onFailure(t);
        }
    }
}
