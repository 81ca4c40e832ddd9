/*
 * Keeps one shared client for the TDP middleware. init checks for an https base URL, then builds a
 * Retrofit instance with Gson conversion and an OkHttp client that carries a
 * ClientIdentifierHeaderInterceptor built from the configured brand and brand product. getInstance
 * must come after init. Profile values are fetched through DataService with a SharedPreferences
 * cache between the call and the caller. Newspaper-open reports go straight through
 * SessionService.
 */
package com.ixtazo.minolix_sdk.modules.minolix_api;

import android.content.Context;

import com.google.gson.GsonBuilder;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaApiConfiguration;
import com.ixtazo.minolix_sdk.modules.minolix_api.cache.SharedPreferencesListTDPApiCache;
import com.ixtazo.minolix_sdk.modules.minolix_api.cache.TDPApiCache;
import com.ixtazo.minolix_sdk.modules.minolix_api.callbacks.RetrofitCallbackWrapper;
import com.ixtazo.minolix_sdk.modules.minolix_api.callbacks.MinolixApiCallback;
import com.ixtazo.minolix_sdk.modules.minolix_api.data.ReportOpenNewspaperPayload;
import com.ixtazo.minolix_sdk.modules.minolix_api.interceptors.ClientIdentifierHeaderInterceptor;
import com.ixtazo.minolix_sdk.modules.minolix_api.model.ProfileValue;
import com.ixtazo.minolix_sdk.modules.minolix_api.model.ProfileValueKeys;
import com.ixtazo.minolix_sdk.modules.minolix_api.model.ReportOpenNewspaperResponse;
import com.ixtazo.minolix_sdk.modules.minolix_api.service.DataService;
import com.ixtazo.minolix_sdk.modules.minolix_api.service.SessionService;
import com.ixtazo.minolix_sdk.modules.minolix_api.util.CachedCall;

import java.util.List;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The interface to the TDP middleware service.
 */
public class MinolixApi {

    private static final String TAG = MinolixApi.class.getSimpleName();

    /**
     * Preferences file shared by all profile-value cache entries; each entry is stored inside it
     * under its own profile key.
     */
    private static final String PROFILE_VALUES_CACHE_NAME = "com.ixtazo.minolix_sdk.profile_values";
    /**
     * Entries saved longer ago than this are treated as absent: 48 hours adds 172,800,000 ms to
     * the save time.
     */
    private static final int PROFILE_VALUES_CACHE_TIME_HOURS = 48;

    /**
     * Set only by init; a second init replaces it, but callers that kept the old instance still
     * use the old base URL.
     */
    private static MinolixApi INSTANCE;

    private final Retrofit retrofit;

    /** Service to fetch TDP data from the TDP middleware.*/
    private final DataService dataService;

    /** Service to report events to the TDP middleware.*/
    private final SessionService sessionService;

    /**
     * Private so that every instance goes through init, which checks the URL first. The brand
     * values are read from ReplicaReaderConfigurator once here, when the interceptor is built.
     */
    private MinolixApi(String baseUrl) {
        /** Initialize the Retrofit client(s): the TDP middleware is reachable through an HTTPS connection.*/
        ReplicaApiConfiguration replicaApiConfiguration = ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration();
        OkHttpClient okHttpClient = new OkHttpClient.Builder().addInterceptor(new ClientIdentifierHeaderInterceptor(replicaApiConfiguration.getBrand(),
                replicaApiConfiguration.getBrandProduct()
        )).build();

        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
                .build();

        /** Initialize our interface: {@link DataService} and {@link SessionService}*/
        dataService = retrofit.create(DataService.class);

        sessionService = retrofit.create(SessionService.class);
    }

    /**
     * Initialize the service with the base url.
     *
     * @param baseUrl the base url that should be used
     * @throws IllegalArgumentException when the base url is invalid
     */
    public static void init(String baseUrl) {
        if (!isValidUrl(baseUrl)) {
            throw new IllegalArgumentException(baseUrl + " is not a valid url!");
        }

        INSTANCE = new MinolixApi(baseUrl);
    }

    public static MinolixApi getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("MinolixApi has not been initialized yet. Please call init() first.");
        }

        return INSTANCE;
    }

    public void getProfileValues(Context context, ProfileValueKeys profileValueKeys, MinolixApiCallback<List<ProfileValue>> callback) {
        // The profile key is both the request argument and the cache key, so each key gets its own
        // stored entry and its own expiry.
        String tdpMiddlewareEnvironmentId = profileValueKeys.getTDPProfileValueKey();
        TDPApiCache<List<ProfileValue>> cache = new SharedPreferencesListTDPApiCache<>(
                                                                    context,
                                                                   PROFILE_VALUES_CACHE_NAME,
                                                            tdpMiddlewareEnvironmentId,
                                                     PROFILE_VALUES_CACHE_TIME_HOURS);
        Call<List<ProfileValue>> call = dataService.getProfileValues(tdpMiddlewareEnvironmentId);

        // CachedCall receives both the network call and the cache, and the caller's results and
        // errors arrive through callback.
        CachedCall.fromHttpCall(call, cache).execute(callback);
    }

    public void reportOpenNewsPaper(int tenDigitCode, int productId, int paperId, int userId, String startSequence,
            MinolixApiCallback<ReportOpenNewspaperResponse> callback) {
        Call<ReportOpenNewspaperResponse>
                call = sessionService.reportOpenNewspaper(new ReportOpenNewspaperPayload(tenDigitCode, productId, paperId, userId, startSequence));

        // Sent asynchronously with no caching; an HTTP error status reaches callback.onFailure as
        // an Exception carrying the message built by RetroFitHelper.
        call.enqueue(new RetrofitCallbackWrapper<>(callback));
    }

    private static boolean isValidUrl(String url) {
        return url != null && url.startsWith("https://");
    }
}
