/*
 * Defines the analytics events the SDK reports. Each event has a fixed name and a
 * PLYEventProperties holding the ids of the presentation it concerns, plus a map of extra values.
 * Most events build their properties with PLYEventProperties.from, which copies ids from a
 * presentation when there is one. The companion holds shared state: the content id of the purchase
 * in progress and the plans shown last. EventListener and PurchaseListener are the callback shapes
 * for events and for purchased plans.
 */
package io.fenteno.ext

import io.fenteno.models.PLYError
import kotlin.time.Duration

/** What an event says about the paywall it concerns (ids are the backend's). */
data class PLYEventProperties(
    val abTestId: String? = null,
    val abTestVariantId: String? = null,
    val internalAbTestId: String? = null,
    val internalAbTestVariantId: String? = null,
    val placementId: String? = null,
    val internalPlacementId: String? = null,
    val campaignId: String? = null,
    val internalCampaignId: String? = null,
    val internalPresentationId: String? = null,
    val displayedPresentation: String? = null,
    val audienceId: String? = null,
    val internalAudienceId: String? = null,
    val contentId: String? = null,
    val values: Map<String, Any?> = emptyMap(),
) {
    companion object {
        /**
         * A null presentation leaves every id null, and abTestId and abTestVariantId are never set
         * here, only their internal forms. The presentation's contentId wins; without one, the
         * companion's current contentId is used.
         */
        internal fun from(presentation: PLYPresentation?, values: Map<String, Any?> = emptyMap()) = PLYEventProperties(
            internalAbTestId = presentation?.internalAbTestId,
            internalAbTestVariantId = presentation?.internalAbTestVariantId,
            placementId = presentation?.placementId,
            internalPlacementId = presentation?.internalPlacementId,
            campaignId = presentation?.campaignId,
            internalCampaignId = presentation?.internalCampaignId,
            internalPresentationId = presentation?.internalId,
            displayedPresentation = presentation?.id,
            audienceId = presentation?.audienceId,
            internalAudienceId = presentation?.internalAudienceId,
            contentId = presentation?.contentId ?: PLYEvent.contentId,
            values = values,
        )
    }
}

/**
 * The default is computed per event at construction, so it captures whatever PLYEvent.contentId
 * holds at that moment.
 */
sealed class PLYEvent(val name: String, val properties: PLYEventProperties = PLYEventProperties.from(null)) {

    companion object {
        /** Content id of the purchase in progress, sent with the purchase events. */
        @JvmStatic
        var contentId: String? = null
        /** Plans shown by the last presentation. */
        internal val plans = mutableListOf<String>()
        /**
         * Clears under the list's own monitor, which is the lock that any reader or writer of
         * plans has to share.
         */
        fun clearPlans() = synchronized(plans) { plans.clear() }
    }

    class AppStarted : PLYEvent("APP_STARTED")
    class AppConfigured : PLYEvent("APP_CONFIGURED")
    /**
     * The install time goes into values under "app_installed_at", following the snake_case keys
     * used by all the value maps here.
     */
    class AppInstalled(val installedAt: String) : PLYEvent("APP_INSTALLED", PLYEventProperties.from(null, mapOf("app_installed_at" to installedAt)))
    class AppUpdated : PLYEvent("APP_UPDATED")
    class RestoreStarted : PLYEvent("RESTORE_STARTED")
    /**
     * Without a plan, the "plan" entry is kept with a null value rather than dropped.
     */
    class RestoreFailed(val error: PLYError, val plan: io.fenteno.models.PLYPlan?) : PLYEvent("RESTORE_FAILED", PLYEventProperties.from(null, mapOf("error" to error.message, "plan" to plan?.vendorId)))
    /**
     * The private constructor takes ready-made properties; the two public constructors build them
     * either from timings or from two bare counts.
     */
    class PresentationViewed private constructor(props: PLYEventProperties) : PLYEvent("PRESENTATION_VIEWED", props) {
        /**
         * Durations are cut to whole milliseconds, so 1.9 ms is sent as 1; loadingTime and
         * displayMethod may be null.
         */
        constructor(
            loadingTime: Long?,
            displayDuration: Duration,
            renderingDuration: Duration,
            displayMethod: PresentationDisplayMethod?,
            presentation: PLYPresentation?,
            abTestData: Any? = null,
        ) : this(PLYEventProperties.from(presentation, mapOf(
            "loading_time" to loadingTime,
            "display_duration" to displayDuration.inWholeMilliseconds,
            "rendering_duration" to renderingDuration.inWholeMilliseconds,
            "display_method" to displayMethod?.name,
        )))
        /**
         * Carries no presentation ids, only pno and ps in values.
         */
        constructor(pno: Int, ps: Int) : this(PLYEventProperties.from(null, mapOf("pno" to pno, "ps" to ps)))
    }
    class PresentationClosed(presentation: PLYPresentation? = null) : PLYEvent("PRESENTATION_CLOSED", PLYEventProperties.from(presentation))
    /**
     * Built either from plan and offer vendor ids or from a presentation's ids, never from both.
     */
    class ReceiptValidated private constructor(props: PLYEventProperties) : PLYEvent("RECEIPT_VALIDATED", props) {
        constructor(planVendorId: String?, offerVendorId: String?) : this(PLYEventProperties.from(null, mapOf("plan" to planVendorId, "offer" to offerVendorId)))
        constructor(presentation: PLYPresentation?) : this(PLYEventProperties.from(presentation))
    }
    class ReceiptCreated(presentation: PLYPresentation?) : PLYEvent("RECEIPT_CREATED", PLYEventProperties.from(presentation))
    /**
     * Only error.message goes into values.
     */
    class ReceiptFailed(val error: PLYError, presentation: PLYPresentation?) : PLYEvent("RECEIPT_FAILED", PLYEventProperties.from(presentation, mapOf("error" to error.message)))
    class WebCheckoutError(provider: String, webproductId: String, error: String?) : PLYEvent("WEB_CHECKOUT_ERROR", PLYEventProperties.from(null, mapOf("provider" to provider, "web_product_id" to webproductId, "error" to error)))
    class PurchaseCancelled : PLYEvent("PURCHASE_CANCELLED")
    class StoreProductFetchFailed(error: String?) : PLYEvent("STORE_PRODUCT_FETCH_FAILED", PLYEventProperties.from(null, mapOf("error" to error)))
    class SubscriptionDetailsViewed(productVendorId: String) : PLYEvent("SUBSCRIPTION_DETAILS_VIEWED", PLYEventProperties.from(null, mapOf("product" to productVendorId)))
    class SubscriptionCancelTapped(planVendorId: String) : PLYEvent("SUBSCRIPTION_CANCEL_TAPPED", PLYEventProperties.from(null, mapOf("plan" to planVendorId)))
    class SubscriptionPlanTapped(planVendorId: String, type: String) : PLYEvent("SUBSCRIPTION_PLAN_TAPPED", PLYEventProperties.from(null, mapOf("plan" to planVendorId, "type" to type)))
    class SubscriptionContentUsed : PLYEvent("SUBSCRIPTION_CONTENT_USED")
    /**
     * A Throwable's message may be null, which gives a null "error" value.
     */
    class InAppNotAvailable(val error: Throwable) : PLYEvent("IN_APP_NOT_AVAILABLE", PLYEventProperties.from(null, mapOf("error" to error.message)))
}

interface EventListener {
    fun onEvent(event: PLYEvent)
}

interface PurchaseListener {
    fun onPurchase(plan: io.fenteno.models.PLYPlan)
}
