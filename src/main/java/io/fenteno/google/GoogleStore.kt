/*
 * Adapts Google Play Billing to the Store interface by delegating to a BillingRepository built on
 * the application context. connect() registers a listener that records availability in two
 * volatile fields, which isAvailable and checkAvailability read from any thread. Product queries
 * expand each product into one StoreProductDetails per base plan, and purchase() chooses the offer
 * to launch. Failures are published through the repository's state flow rather than thrown.
 */
package io.fenteno.google

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import io.fenteno.billing.Store
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.State
import io.fenteno.ext.StoreProduct
import io.fenteno.ext.StoreType
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPromoOffer
import io.fenteno.models.StoreProductDetails
import kotlinx.coroutines.flow.StateFlow

/** Google Play, through BillingRepository. */
class GoogleStore(context: Context) : Store {
    /**
     * Built on the application context so the store never keeps an activity alive.
     */
    private val repository = BillingRepository(context.applicationContext)
    /**
     * Starts true, so the store counts as available until onBillingNotAvailable reports otherwise.
     */
    @Volatile private var available = true
    @Volatile private var unavailableError: PLYError? = null

    override val type = StoreType.GOOGLE_PLAY_STORE
    override val promoCodeUrl = "https://play.google.com/redeem"
    override val state: StateFlow<State> get() = repository.state

    override fun connect() {
        repository.connect(object : BillingRepository.BillingListener {
            override fun onSetup() { available = true; unavailableError = null }
            override fun onDisconnected() {}
            override fun onBillingNotAvailable(error: PLYError) { available = false; unavailableError = error }
        })
    }

    override fun isAvailable() = available

    override suspend fun checkAvailability() {
        // Connects only when the client is not ready. It then throws the error last reported by
        // onBillingNotAvailable, which only onSetup clears.
        if (!repository.isReady()) connect()
        unavailableError?.let { throw it }
    }

    override suspend fun getProducts(plans: List<PLYPlan>, subscription: Boolean): List<StoreProduct> {
        val type = if (subscription) BillingClient.ProductType.SUBS else BillingClient.ProductType.INAPP
        // Plans without a store product id are dropped and duplicates are removed, so two plans on
        // one product query it only once.
        val details = repository.queryProductsDetails(type, plans.mapNotNull { it.store_product_id }.distinct())
        // Each distinct base plan becomes its own entry: a subscription with offers on base plans
        // "monthly" and "yearly" yields two StoreProductDetails. An in-app product, or one without
        // offers, yields a single entry with a null base plan.
        return details.flatMap { detail ->
            val basePlans = detail.subscriptionOfferDetails?.map { it.basePlanId }?.distinct()
            if (basePlans.isNullOrEmpty()) listOf(StoreProductDetails(detail, null))
            else basePlans.map { StoreProductDetails(detail, it) }
        }
    }

    /**
     * Both product types are queried, and every product id of every history record is returned, so
     * a record with several products contributes each of them.
     */
    override suspend fun getHistory(): List<String> =
        (repository.getHistory(BillingClient.ProductType.SUBS) + repository.getHistory(BillingClient.ProductType.INAPP))
            .flatMap { it.products }

    override suspend fun purchaseTokens(subscription: Boolean): List<String> =
        (if (subscription) repository.getSubscriptionsAsync() else repository.getInAppPurchasesAsync()).map { it.purchaseToken }

    override fun purchase(activity: Activity, plan: PLYPlan, offer: PLYPromoOffer?) {
        val details = (plan.storeProduct as? StoreProductDetails)?.details
        // A plan never matched to Play details, or a client that is not ready, fails through the
        // state flow instead of throwing. The shared PurchaseFailed error is set just before that
        // state is published.
        if (details == null || !repository.isReady()) {
            PLYLogger.e("[GooglePlay] No store product for plan ${plan.vendorId}")
            State.PurchaseFailed.error = PLYError.StoreProductNotAvailable
            repository.updateState(State.PurchaseFailed)
            return
        }
        // Offers are chosen in this order: the requested offer on the plan's base plan, then the
        // base plan itself (offer id null), then the first offer. With no offer requested, the
        // first test never matches. For an in-app product subscriptionOfferDetails is null, so no
        // offer is passed.
        val offerDetails = details.subscriptionOfferDetails?.let { offers ->
            offers.firstOrNull { it.basePlanId == plan.basePlanId && offer?.storeOfferId != null && it.offerId == offer.storeOfferId }
                ?: offers.firstOrNull { it.basePlanId == plan.basePlanId && it.offerId == null }
                ?: offers.firstOrNull()
        }
        repository.launchBillingFlow(BillingRepository.PurchaseParameters(activity = activity, offer = offerDetails, productDetails = details))
    }

    override fun restore(productId: String?, isSilent: Boolean) { repository.restore(productId, isSilent) }

    override fun synchronize(auto: Boolean, callback: (PLYError) -> Unit) { repository.synchronizePurchases(auto, callback) }

    override fun updateState(state: State) = repository.updateState(state)
}

/** Runs [onReady] once [client] is connected, else starts a connection and runs [onNotReady]. */
internal suspend fun getBillingClientReadyState(
    client: com.android.billingclient.api.BillingClient,
    listener: com.android.billingclient.api.BillingClientStateListener,
    onReady: () -> Unit,
    onNotReady: () -> Unit,
) {
    // startConnection only begins connecting, so onNotReady runs before the client is ready; the
    // listener receives the outcome.
    if (client.isReady) onReady() else {
        client.startConnection(listener)
        onNotReady()
    }
}
