/*
 * Sets up the SDK's HTTP layer. It provides a shared lenient Json instance for
 * kotlinx.serialization and OkHttp interceptors that add identifying, caching, accept and
 * user-agent headers and apply per-call timeouts. It also supplies an event listener that logs
 * failed calls and a debug logger. Each interceptor rebuilds the request with header, which
 * replaces any earlier value of that name, before passing it on with proceed.
 */
package io.fenteno.network

import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYLogger
import io.fenteno.storage.PLYStorage
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.serialization.json.Json
import okhttp3.Call
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.Response

object PLYJsonProvider {
    /**
     * Unknown keys are skipped. Nulls or unknown enum values fall back to property defaults,
     * absent optional fields decode as null, and defaults are always written when encoding.
     */
    val json: Json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        explicitNulls = false
        coerceInputValues = true
        encodeDefaults = true
    }
}

/** Identifies the app and user on every backend call. */
internal class NetworkInterceptor(private val storage: PLYStorage) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The anonymous user id is always sent. The vendor user id and Accept-Language are sent
        // only when set, the latter as a BCP 47 tag such as "fr-FR".
        val builder = chain.request().newBuilder()
            .header("X-API-Key", Fenteno.apiKey.orEmpty())
            .header("X-SDK-Version", Fenteno.sdkVersion)
            .header("X-Platform", "android")
            .header("X-App-Technology", Fenteno.appTechnology.name)
            .header("X-Anonymous-User-Id", storage.anonymousUserId)
        storage.vendorUserId?.let { builder.header("X-Vendor-User-Id", it) }
        Fenteno.language?.let { builder.header("Accept-Language", it.toLanguageTag()) }
        return chain.proceed(builder.build())
    }
}

/** Adds the SDK's user agent, also on image requests. */
internal class AnalyticsInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("User-Agent", "Fenteno-Android/${Fenteno.sdkVersion}").build())
}

/** Analytics calls are never served from cache. */
internal class AnalyticsServiceInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Cache-Control", "no-store").build())
}

/** Paywall calls ask for JSON. */
internal class PaywallServiceInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("Accept", "application/json").build())
}

/** Applies Fenteno.networkTimeOut (seconds) to paywall calls. */
internal class TimeoutInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val seconds = Fenteno.networkTimeOut.toInt()
        // These timeouts replace the client defaults for this call chain only, with the same value
        // for connect, read and write.
        return chain.withConnectTimeout(seconds, TimeUnit.SECONDS)
            .withReadTimeout(seconds, TimeUnit.SECONDS)
            .withWriteTimeout(seconds, TimeUnit.SECONDS)
            .proceed(chain.request())
    }
}

/** Logs failed calls. */
internal class PLYHttpEventListener : EventListener() {
    /**
     * OkHttp calls this for I/O failures only, not for HTTP error statuses.
     */
    override fun callFailed(call: Call, ioe: IOException) {
        PLYLogger.internalLog("HTTP call to ${call.request().url} failed: ${ioe.message}")
    }
}

/** Debug-only traffic logging (logs request lines when debug mode is on). */
internal class DebugInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // The response code is known only after proceed, so the log line is written after the call
        // returns.
        val response = chain.proceed(chain.request())
        if (Fenteno.isDebugMode) PLYLogger.d("${chain.request().method} ${chain.request().url} -> ${response.code}")
        return response
    }

    /**
     * Both accessors return this same instance.
     */
    fun httpLoggingInterceptor(): Interceptor = this
    fun floconInterceptor(): Interceptor = this
}

/**
 * As an IOException, it can be thrown from an interceptor and reaches the caller as a failed call.
 */
class TooManyRequestException(message: String) : IOException(message)
