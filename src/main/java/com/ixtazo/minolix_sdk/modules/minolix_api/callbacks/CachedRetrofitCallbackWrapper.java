/*
 * Extends the plain callback wrapper so that each network outcome also updates the cache before
 * the caller is told. A successful response with a non-null, non-empty body is saved. An error
 * status, a null body, an empty list or a transport failure clears the entry instead.
 * onCachedResponse sends stored content to the caller as a success without touching the network.
 */
package com.ixtazo.minolix_sdk.modules.minolix_api.callbacks;

import android.util.Log;

import com.ixtazo.minolix_sdk.modules.minolix_api.cache.TDPApiCache;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Wrapper around Retrofit's {@link Callback <>} interface that does the error handling and
 * passes on the data via our own {@link MinolixApiCallback} interface.
 */
public class CachedRetrofitCallbackWrapper<ResponseType> extends RetrofitCallbackWrapper<ResponseType>{

    private static final String TAG = RetrofitCallbackWrapper.class.getSimpleName();

    private final TDPApiCache<ResponseType> tdpApiCache;

    public CachedRetrofitCallbackWrapper(MinolixApiCallback<ResponseType> callback, TDPApiCache<ResponseType> tdpApiCache) {
        super(callback);
        this.tdpApiCache = tdpApiCache;
    }

    @Override
    public void onResponse(Call<ResponseType> call, Response<ResponseType> response) {
        boolean responseNull = response.body() == null;
        // The instanceof check lets one wrapper serve both list and single-value responses; only
        // lists can count as empty.
        boolean responseIsEmptyList = (response.body() instanceof List) && ((List<?>) response.body()).isEmpty();

        if (!response.isSuccessful() || responseNull || responseIsEmptyList) {
            tdpApiCache.clearSavedResponse();
        } else {
            tdpApiCache.saveResponse(response.body());
        }
        // Called after the cache update, so the caller gets the same outcome as without caching;
        // an empty successful list is still sent to onSuccess, even though it is not cached.
        super.onResponse(call, response);
    }

    @Override
    public void onFailure(Call<ResponseType> call, Throwable t) {
        tdpApiCache.clearSavedResponse();
        super.onFailure(call, t);
    }


    public void onCachedResponse(Call<ResponseType> call, ResponseType cachedContent) {
        Log.d(TAG, call.request().url() + " using cached response");
        callback.onSuccess(cachedContent);
    }
}
