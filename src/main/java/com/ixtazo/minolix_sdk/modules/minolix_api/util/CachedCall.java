/*
 * Pairs a Retrofit call with a TDPApiCache so that a saved response can be served instead of
 * making a network request. execute checks the cache first. In both cases the result reaches the
 * caller's MinolixApiCallback through a CachedRetrofitCallbackWrapper built with the same cache.
 */
package com.ixtazo.minolix_sdk.modules.minolix_api.util;

import com.ixtazo.minolix_sdk.modules.minolix_api.cache.TDPApiCache;
import com.ixtazo.minolix_sdk.modules.minolix_api.callbacks.CachedRetrofitCallbackWrapper;
import com.ixtazo.minolix_sdk.modules.minolix_api.callbacks.MinolixApiCallback;

import retrofit2.Call;

public class CachedCall<ResponseType> {
    private final Call<ResponseType> httpCall;
    private final TDPApiCache<ResponseType> tdpApiCache;

    public CachedCall(Call<ResponseType> httpCall, TDPApiCache<ResponseType> tdpApiCache) {
        this.httpCall = httpCall;
        this.tdpApiCache = tdpApiCache;
    }

    public static <T> CachedCall<T> fromHttpCall(Call<T> httpCall, TDPApiCache<T> tdpApiCache) {
        return new CachedCall<>(httpCall, tdpApiCache);
    }

    public void execute(MinolixApiCallback<ResponseType> callback) {
        ResponseType cachedResponse = tdpApiCache.getSavedResponse();
        CachedRetrofitCallbackWrapper<ResponseType> callbackWrapper = new CachedRetrofitCallbackWrapper(callback, tdpApiCache);

        // A null saved response counts as a miss. On a hit the call is cancelled and never
        // enqueued, so no request goes out, and the wrapper is given the cached value directly.
        if (cachedResponse != null) {
            httpCall.cancel();
            callbackWrapper.onCachedResponse(httpCall, cachedResponse);
        } else {
            httpCall.enqueue(callbackWrapper);
        }

    }
}
