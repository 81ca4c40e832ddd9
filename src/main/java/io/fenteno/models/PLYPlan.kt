/*
 * Holds the catalog and purchase models: products, their plans and promo offers, the backend's
 * subscription reports, receipt payloads and a few enums. A PLYPlan pairs the backend catalog
 * entry with a StoreProduct attached at runtime, and localizedFullPrice reads Google Play pricing
 * from it. Backend subscription reports carry only a plan id; withCatalog joins them to the stored
 * catalog through findProductAndPlan to build product, plan and subscription triples. Many models
 * also implement java.io.Serializable so they survive Java serialization.
 */
package io.fenteno.models

import android.content.Context
import com.android.billingclient.api.ProductDetails
import io.fenteno.ext.DistributionType
import io.fenteno.ext.PLYEnvironment
import io.fenteno.ext.StoreProduct
import io.fenteno.ext.StoreType
import io.fenteno.views.toDate
import java.text.DateFormat
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@Serializable
data class PLYPromoOffer(
    @SerialName("id") val publicId: String? = null,
    @SerialName("vendor_id") val vendorId: String? = null,
    @SerialName("store_offer_id") val storeOfferId: String? = null,
) : java.io.Serializable

/**
 * A sellable plan. store_product_id links it to a store product, and basePlanId narrows a Google
 * Play subscription to one base plan.
 */
@Serializable
data class PLYPlan(
    val id: String = "",
    @SerialName("vendor_id") val vendorId: String = "",
    @SerialName("public_id") val publicId: String? = null,
    val name: String? = null,
    val type: DistributionType = DistributionType.RENEWING_SUBSCRIPTION,
    @SerialName("store_product_id") val store_product_id: String? = null,
    @SerialName("base_plan_id") val basePlanId: String? = null,
    val level: Int? = null,
    @SerialName("is_visible") val isVisible: Boolean? = true,
    @SerialName("promo_offers") val promoOffers: List<PLYPromoOffer> = emptyList(),
) : java.io.Serializable {
    /** The store's product for this plan, set once products were fetched from the store. */
    @Transient
    @kotlin.jvm.Transient
    var storeProduct: StoreProduct? = null

    val productId: String? get() = store_product_id

    /**
     * A null on either side matches anything; only two set, different ids fail. For example,
     * "monthly" against "yearly" is false, while null against "yearly" is true.
     */
    fun sameBasePlan(basePlanId: String?): Boolean = basePlanId == null || this.basePlanId == null || this.basePlanId == basePlanId

    fun getPromoOffer(vendorId: String): PLYPromoOffer? = promoOffers.firstOrNull { it.vendorId == vendorId }

    /** The store's formatted price of the first pricing phase, null until the store answered. */
    fun localizedFullPrice(): String? {
        // Null until a Google Play product is attached; other StoreProduct types also give null.
        val details = (storeProduct as? StoreProductDetails)?.details ?: return null
        // A one-time product has a single price, which is returned directly.
        details.oneTimePurchaseOfferDetails?.let { return it.formattedPrice }
        // Prefers the offer on this plan's base plan with no offer id, which is the plain base
        // plan without promotions, and otherwise takes the first offer.
        val offer = details.subscriptionOfferDetails?.firstOrNull { it.basePlanId == basePlanId && it.offerId == null }
            ?: details.subscriptionOfferDetails?.firstOrNull()
        // The last pricing phase is the recurring price that follows any introductory phases.
        return offer?.pricingPhases?.pricingPhaseList?.lastOrNull()?.formattedPrice
    }
}

/** Google Play product details of a plan. */
class StoreProductDetails(val details: ProductDetails, private val basePlan: String?) : StoreProduct {
    override fun productId(): String = details.productId
    /**
     * Returns the base plan given at construction, because one ProductDetails may hold several
     * base plans.
     */
    override fun basePlanId(): String? = basePlan
}

@Serializable
data class PLYProduct(
    val id: String = "",
    @SerialName("vendor_id") val vendorId: String = "",
    val name: String? = null,
    val icon: PLYAsset? = null,
    val plans: List<PLYPlan> = emptyList(),
) : java.io.Serializable

/** A subscription as the backend reports it. */
@Serializable
data class PLYSubscription(
    val id: String? = null,
    @SerialName("plan_id") val planId: String = "",
    @Transient val plan: PLYPlan? = null,
    @SerialName("store_type") val storeType: StoreType? = null,
    val environment: PLYEnvironment = PLYEnvironment.PRODUCTION,
    @SerialName("purchased_at") val purchasedAt: String? = null,
    @SerialName("cancelled_at") val cancelledAt: String? = null,
    @SerialName("next_renewal_at") val nextRenewalAt: String? = null,
    @SerialName("expires_at") val expiresAt: String? = null,
) : java.io.Serializable {
    fun getFormattedRenewalDate(context: Context): String {
        // Picks the next renewal date, else the expiry, else the cancellation. With none of them
        // it returns an empty string.
        val date = (nextRenewalAt ?: expiresAt ?: cancelledAt) ?: return ""
        // Formats in MEDIUM date style using the first locale of the context's configuration.
        return DateFormat.getDateInstance(DateFormat.MEDIUM, context.resources.configuration.locales[0]).format(date.toDate())
    }
}

@Serializable
data class PLYSubscriptionData(
    val product: PLYProduct,
    val plan: PLYPlan,
    val data: PLYSubscription,
) : java.io.Serializable

/**
 * Scans products in order and returns the first product that holds a plan with this id, paired
 * with that plan; null when no plan matches.
 */
fun findProductAndPlan(products: List<PLYProduct>, planId: String): Pair<PLYProduct, PLYPlan>? {
    products.forEach { product ->
        product.plans.firstOrNull { it.id == planId }?.let { return product to it }
    }
    return null
}

enum class PLYPlanUpdatePolicy {
    IMMEDIATE_WITH_TIME_PRORATION, IMMEDIATE_AND_CHARGE_PRORATED_PRICE, IMMEDIATE_WITHOUT_PRORATION, DEFERRED, IMMEDIATE_AND_CHARGE_FULL_PRICE
}

data class PricingInfo(val amount: Double, val quantity: Int = 1)

data class PLYPurchaseReceipt(
    val productId: String,
    val purchaseToken: String,
    val pricingInfo: PricingInfo?,
    val purchaseState: io.fenteno.ext.PLYPurchaseState,
)

@Serializable
data class PLYPurchaseResponse(
    val subscriptions: List<PLYSubscription> = emptyList(),
    @SerialName("non_consumables") val nonConsumables: List<PLYSubscription> = emptyList(),
    @SerialName("expired_subscriptions") val expiredSubscriptions: List<PLYSubscription> = emptyList(),
)

private fun List<PLYSubscription>.withCatalog(): List<PLYSubscriptionData> {
    val products = io.fenteno.managers.PLYManager.storage.products
    /**
     * Subscriptions whose planId is not in the stored catalog are dropped. Kept ones get their
     * plan set through copy, because plan is not read from JSON.
     */
    return mapNotNull { sub -> findProductAndPlan(products, sub.planId)?.let { (product, plan) -> PLYSubscriptionData(product, plan, sub.copy(plan = plan)) } }
}

/**
 * Active subscriptions come first, then non-consumables, and both are joined to the catalog.
 */
fun PLYPurchaseResponse.toSubscriptionData(): List<PLYSubscriptionData> = (subscriptions + nonConsumables).withCatalog()
fun PLYPurchaseResponse.toExpiredSubscriptionData(): List<PLYSubscriptionData> = expiredSubscriptions.withCatalog()

@Serializable
data class PLYReceipt(
    val id: String = "",
    @SerialName("validation_status") val validationStatus: io.fenteno.ext.PLYReceiptStatus? = null,
    @SerialName("error_message") val errorMessage: String? = null,
)

@Serializable
data class PLYReceiptResponse(
    val receipt: PLYReceipt? = null,
    val purchases: PLYPurchaseResponse? = null,
)

@Serializable
data class PLYApiErrorResponse(val code: String? = null, val message: String? = null) {
    // Joins whichever parts exist: ("E1", "bad") gives "E1: bad", ("E1", null) gives "E1", and two
    // nulls give null instead of an empty string.
    fun format(): String? = listOfNotNull(code, message).joinToString(": ").ifEmpty { null }

    companion object {
        fun parseError(body: String?): PLYApiErrorResponse? = body?.let {
            // A null body, or JSON that fails to decode, yields null.
            runCatching { io.fenteno.network.PLYJsonProvider.json.decodeFromString(serializer(), it) }.getOrNull()
        }
    }
}

enum class PLYWebCheckoutProvider(val value: String) {
    STRIPE("stripe"), PADDLE("paddle"), OTHER("other");

    /**
     * Only OTHER is unsupported.
     */
    fun isSupported(): Boolean = this != OTHER
}

/**
 * SerialName maps each value to its lowercase backend string.
 */
@Serializable enum class ExposureUnit { @SerialName("seconds") SECONDS }
@Serializable enum class FrequencyUnit { @SerialName("app_sessions") APP_SESSIONS, @SerialName("seconds") SECONDS }
@Serializable enum class ImpressionUnit { @SerialName("displays") DISPLAYS }
@Serializable enum class PLYAssetType { @SerialName("image") IMAGE }
@Serializable enum class SelectType { @SerialName("unique") UNIQUE }
