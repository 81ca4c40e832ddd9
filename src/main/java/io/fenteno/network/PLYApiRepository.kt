/*
 * Declares the backend's HTTP endpoints as Retrofit interfaces and wraps them in PLYApiRepository,
 * which the rest of the SDK calls. Paywall and analytics calls go through separate Retrofit
 * services that share the same header interceptors. Retrofit Response objects are returned as they
 * are, so callers check isSuccessful themselves. Only the configuration call writes into
 * PLYStorage, and event sending swallows its failures.
 */
package io.fenteno.network

import io.fenteno.ext.PLYLogger
import io.fenteno.models.PLYInternalPresentation
import io.fenteno.models.PLYPurchaseResponse
import io.fenteno.models.PLYReceiptResponse
import io.fenteno.models.PLYWebCheckoutReceiptBody
import io.fenteno.storage.PLYConfigurationResponse
import io.fenteno.storage.PLYStorage
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The property names already are the snake_case JSON keys, so they need no SerialName.
 */
@Serializable
internal data class PLYReceiptBody(
    val product_id: String,
    val purchase_token: String,
    val is_restoration: Boolean = false,
)

internal interface PaywallApi {
    @GET("configuration")
    suspend fun getConfiguration(): Response<PLYConfigurationResponse>

    /**
     * Every query parameter is nullable, and Retrofit leaves a null one out of the URL.
     */
    @GET("presentations/")
    suspend fun getPresentation(
        @Query("placement_id") placementId: String?,
        @Query("presentation_id") presentationId: String?,
        @Query("display_mode") displayMode: String?,
        @Query("template") template: String?,
        @Query("flow_id") flowId: String?,
        @Query("from_step_id") fromStepId: String?,
        @Query("action_id") actionId: String?,
    ): Response<PLYInternalPresentation>

    @GET("users/subscriptions")
    suspend fun getSubscriptions(@Query("invalidate_cache") invalidateCache: Boolean): Response<PLYPurchaseResponse>

    @POST("receipts")
    suspend fun sendReceipt(@Body body: PLYReceiptBody): Response<PLYReceiptResponse>

    @POST("web-checkout/{provider}/receipts")
    suspend fun verifyWebCheckout(@Path("provider") provider: String, @Body body: PLYWebCheckoutReceiptBody): Response<PLYReceiptResponse>

    @GET("web-checkout/{provider}/receipts/{id}")
    suspend fun checkReceipt(@Path("id") receiptId: String, @Path("provider") provider: String): Response<PLYReceiptResponse>
}

internal interface AnalyticsApi {
    @POST("events")
    suspend fun sendEvent(@Body event: JsonObject): Response<EventResponse>
}

/** The paywall backend: configuration, presentations, subscriptions, receipts, events. */
internal class PLYApiRepository(private val storage: PLYStorage) {
    /**
     * One interceptor pair is shared by both services, so every call carries the same identifying
     * headers.
     */
    private val networkInterceptor = NetworkInterceptor(storage)
    private val analyticsInterceptor = AnalyticsInterceptor()
    private val paywallService = PaywallService(networkInterceptor, analyticsInterceptor)
    private val analyticsService = AnalyticsService(networkInterceptor, analyticsInterceptor)

    /**
     * The getter calls create on each access, so calls always use the Retrofit instance the
     * service holds at that moment, including after reset.
     */
    private val paywall: PaywallApi get() = paywallService.retrofit.create(PaywallApi::class.java)
    private val analytics: AnalyticsApi get() = analyticsService.retrofit.create(AnalyticsApi::class.java)

    /** Fetches the configuration and keeps it (settings, products, campaigns) in storage. */
    suspend fun getConfiguration(): Response<PLYConfigurationResponse> {
        val response = paywall.getConfiguration()
        // Storage changes only on a successful response with a body. The response is returned
        // either way so the caller can see errors.
        response.body()?.takeIf { response.isSuccessful }?.let { body ->
            storage.configuration = body.configuration
            storage.products = body.products
            storage.campaigns = body.campaigns
            storage.triggers = body.triggers
        }
        return response
    }

    suspend fun getPresentation(placementId: String?, presentationId: String?, displayMode: String?, template: String?, flowId: String?, fromStepId: String?, actionId: String?) =
        paywall.getPresentation(placementId, presentationId, displayMode, template, flowId, fromStepId, actionId)

    suspend fun getSubscriptions(invalidateCache: Boolean) = paywall.getSubscriptions(invalidateCache)

    suspend fun sendReceipt(productId: String, token: String, isRestoration: Boolean) =
        paywall.sendReceipt(PLYReceiptBody(productId, token, isRestoration))

    suspend fun verifyWebCheckout(provider: String, body: PLYWebCheckoutReceiptBody) = paywall.verifyWebCheckout(provider, body)

    suspend fun checkReceipt(receiptId: String, provider: String) = paywall.checkReceipt(receiptId, provider)

    suspend fun sendEvent(event: JsonObject) {
        try {
            analytics.sendEvent(event)
        } catch (e: Exception) {
            PLYLogger.internalLog("Event not sent: ${e.message}")
        }
    }

    fun reset() {
        paywallService.reset()
        analyticsService.reset()
    }
}
