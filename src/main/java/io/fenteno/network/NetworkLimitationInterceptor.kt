/*
 * Rejects a request that repeats the last restricted URL too soon. intercept reads the window in
 * seconds from storage configuration, throws TooManyRequestException when blockRequest says so,
 * and otherwise records restricted URLs with a timestamp in the shared companion lastRequest
 * before proceeding.
 */
package io.fenteno.network

import io.fenteno.common.ExcludeGenerated
import io.fenteno.ext.LogLevel
import io.fenteno.ext.PLYLogger
import io.fenteno.storage.PLYStorage
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

@ExcludeGenerated
internal class NetworkLimitationInterceptor(private val storage: PLYStorage) : Interceptor {

    companion object {
        const val DEFAULT_REQUEST_THRESHOLD = 1.0
        /**
         * Shared by all instances: the URL and epoch-millis of the last restricted request.
         */
        var lastRequest: Pair<String, Long>? = null
    }

    private var limitationThreshold: Double = DEFAULT_REQUEST_THRESHOLD

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val newRequest = chain.request().newBuilder()

        // The threshold is re-read from configuration on every call while the field still equals
        // the default.
        if (limitationThreshold == DEFAULT_REQUEST_THRESHOLD) {
            limitationThreshold = storage.configuration.requestLimitationThreshold
        }

        // Block request if appropriate
        if (blockRequest(chain)) {
            val service = urlWithRestriction(chain.request().url.toString())?.replace("/", "")
            PLYLogger.internalLog("Too many calls on $service", null, LogLevel.ERROR)
            throw TooManyRequestException("Too many calls on $service")
        }

        // If the request has to be limited, then save
        if (urlWithRestriction(chain.request().url.toString()) != null) {
            // The request is recorded before proceed, so a failed call still starts the window.
            lastRequest = Pair(
                chain.request().url.toString(),
                System.currentTimeMillis()
            )
        }
        return chain.proceed(newRequest.build())
    }

    /**
     * Check if the request has to be blocked
     */
    private fun blockRequest(chain: Interceptor.Chain): Boolean {
        val isNoCache = chain.request().header("Cache-Control")?.contains("no-cache") == true
        val lastRequestUrl = lastRequest?.first
        val lastRequestTimestamp = lastRequest?.second ?: 0

        // Example: threshold 1.0 gives 1000 ms, so the same URL 400 ms later is blocked unless
        // Cache-Control has no-cache.
        return !isNoCache &&
            lastRequestUrl == chain.request().url.toString() &&
            System.currentTimeMillis() - lastRequestTimestamp < limitationThreshold * 1000
    }

    private fun urlWithRestriction(url: String): String? {
        // Case-insensitive substring match; the first hit in this order is returned.
        val services = arrayListOf("configuration", "/presentations/", "users/transfers")
        services.forEach {
            if (url.contains(it, true)) return it
        }
        return null
    }

}
