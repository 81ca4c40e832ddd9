/*
 * Builds and holds a Retrofit client for the current environment's tracking URL, on an OkHttp
 * client with a disk cache, fixed timeouts and the caller's network and analytics interceptors.
 * The init block builds it once, and reset() builds both clients again, reading the tracking URL
 * afresh.
 */
package io.fenteno.network

import com.jakewharton.retrofit2.converter.kotlinx.serialization.asConverterFactory
import io.fenteno.ext.Fenteno
import io.fenteno.managers.PLYManager
import java.io.File
import java.util.concurrent.TimeUnit
import okhttp3.Cache
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit

internal class AnalyticsService(private val networkInterceptor: NetworkInterceptor, private val analyticsInterceptor: AnalyticsInterceptor) {

    internal var retrofit: Retrofit

    init {
        this.retrofit = buildRetrofit()
    }

    private fun buildRetrofit(): Retrofit {
        return Retrofit.Builder()
                .client(provideOkHttpClient())
                .baseUrl(Fenteno.environment.trackingUrl)
                .addConverterFactory(PLYJsonProvider.json.asConverterFactory("application/json".toMediaType()))
                .build()
    }

    private fun provideOkHttpClient(): OkHttpClient {

        // The cache is 50 * 1024 * 1024 = 52,428,800 bytes. Connecting may take up to 10 seconds,
        // and each read or write up to 5.
        val okHttpClientBuilder = OkHttpClient.Builder()
                .cache(Cache(File(PLYManager.context.cacheDir, "fenteno_analytics_cache"), 50 * 1024 * 1024))
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .eventListener(PLYHttpEventListener())
                .addNetworkInterceptor(networkInterceptor)
                .addNetworkInterceptor(analyticsInterceptor)

        okHttpClientBuilder.addNetworkInterceptor(DebugInterceptor())
        okHttpClientBuilder.addInterceptor(DebugInterceptor().httpLoggingInterceptor())

        // Application interceptors run in the order they are added, so this one receives each
        // request after the logging interceptor has passed it down the chain.
        okHttpClientBuilder.addInterceptor(AnalyticsServiceInterceptor())
        return okHttpClientBuilder.build()
    }

    fun reset() {
        this.retrofit = buildRetrofit()
    }
}
