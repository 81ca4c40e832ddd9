/*
 * Builds and holds a Retrofit client for the environment's paywall URL, on an OkHttp client with
 * the caller's network and analytics interceptors plus timeout and network-limitation
 * interceptors. The init block builds it, and reset() builds a fresh client, reading the URL
 * again.
 */
package io.fenteno.network

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import io.fenteno.ext.Fenteno
import io.fenteno.managers.PLYManager
import java.io.File
import okhttp3.Cache
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit

internal class PaywallService(private val networkInterceptor: NetworkInterceptor, private val analyticsInterceptor: AnalyticsInterceptor) {
    var retrofit: Retrofit
    /**
     * Assigned on each provideOkHttpClient call, so every rebuild replaces it with a new Cache
     * over the same directory.
     */
    private lateinit var cache : Cache

    init {
        this.retrofit = buildRetrofit()
    }

    private fun buildRetrofit(): Retrofit {
        return Retrofit.Builder()
                .client(provideOkHttpClient())
                .baseUrl(Fenteno.environment.paywallUrl)
                .addConverterFactory(PLYJsonProvider.json.asConverterFactory("application/json".toMediaType()))
                .build()
    }

    private fun provideOkHttpClient(): OkHttpClient {
        // The cache is 20 MiB, 20 * 1024 * 1024 = 20,971,520 bytes, under the cache directory's
        // "fenteno_http_cache" folder.
        cache = Cache(File(PLYManager.context.cacheDir,  "fenteno_http_cache"), 20 * 1024 * 1024)
        val okHttpClientBuilder = OkHttpClient.Builder()
                .cache(cache)
                .eventListener(PLYHttpEventListener())
                .addNetworkInterceptor(networkInterceptor)
                .addNetworkInterceptor(analyticsInterceptor)
                .addInterceptor(TimeoutInterceptor())
                .addInterceptor(NetworkLimitationInterceptor(PLYManager.storage))


        okHttpClientBuilder.addNetworkInterceptor(DebugInterceptor())
        okHttpClientBuilder.addInterceptor(DebugInterceptor().httpLoggingInterceptor())

        okHttpClientBuilder.addInterceptor(PaywallServiceInterceptor())
        return okHttpClientBuilder.build()
    }

    fun reset() {
        this.retrofit = buildRetrofit()
    }
}
