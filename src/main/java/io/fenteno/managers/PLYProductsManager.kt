/*
 * Keeps the stored product catalogue matched to the store and starts purchase-related syncs. Plans
 * are read from PLYManager.storage.products, split by distribution type, looked up in the store,
 * and updateProducts writes the matching store products back onto each plan. History, pending
 * purchases and auto import run as coroutines under this object's SupervisorJob, so one failing
 * job does not cancel the others. Subscription fetching compares saved tokens with the store's
 * current tokens to decide whether the backend cache is invalidated. PLYManager.storage and the
 * handler fields on PLYStoreManager are shared with other managers.
 */
package io.fenteno.managers

import io.fenteno.common.PLYCoroutineScope
import io.fenteno.common.fentenoScope
import io.fenteno.ext.DistributionType
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.Fenteno
import io.fenteno.ext.StoreProduct
import io.fenteno.ext.StoreType
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYProduct
import io.fenteno.storage.PLYExpiredSubscriptionsStorage
import io.fenteno.storage.PLYPurchasesStorage
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal object PLYProductsManager : PLYCoroutineScope {

    override val job: CompletableJob = SupervisorJob()

    // region properties
    var fetchProductsJob: Job? = null

    // endregion

    // region products
    suspend fun refreshProducts() {
        PLYLogger.d("Refreshing products...")
        // Each group keeps only plans that have a store_product_id, so plans without one are never
        // looked up; both subscription kinds go into one list.
        PLYManager.storage.products.flatMap { it.plans }
            .filter { it.type == DistributionType.RENEWING_SUBSCRIPTION || it.type == DistributionType.NON_RENEWING_SUBSCRIPTION }
            .filter { it.store_product_id != null }
            .also { subscriptions ->

                PLYManager.storage.products.flatMap { it.plans }
                    .filter { it.type == DistributionType.NON_CONSUMABLE }
                    .filter { it.store_product_id != null }
                    .also { nonConsumables ->

                        PLYManager.storage.products.flatMap { it.plans }
                            .filter { it.type == DistributionType.CONSUMABLE }
                            .filter { it.store_product_id != null }
                            .also { consumables ->

                                getProductsFromStore(
                                    subscriptions,
                                    nonConsumables,
                                    consumables
                                )
                            }
                    }
            }
    }

    suspend fun fetchProducts() {
        // a fetch already running is joined instead of being started again
        if (fetchProductsJob?.isActive != true) {
            fetchProductsJob?.cancel()
            // The job runs in fentenoScope rather than this object's scope, and it is kept so that
            // later calls can join it.
            fetchProductsJob = fentenoScope.launch(Dispatchers.Default) {
                fetchProductsCoroutine()
            }
        }
        // Every caller suspends here until the fetch finishes, whether it started the fetch or
        // found one already running.
        fetchProductsJob?.join()
    }

    fun hasStoreProducts(): Boolean {
        return PLYManager.storage.products.flatMap { it.plans }.any { it.storeProduct != null }
    }

    /**
     * If several plans share the id, the first one in catalogue order is returned.
     */
    fun getPlanFromStoreProductId(id: String): PLYPlan? {
        return PLYManager.storage.products.flatMap { it.plans }.firstOrNull { it.store_product_id == id }
    }

    private suspend fun getProductsFromStore(
        subscriptions: List<PLYPlan>,
        nonConsumables: List<PLYPlan>,
        consumables: List<PLYPlan>
    ) {
        coroutineScope {
            getProductsFromStoreCoroutine(subscriptions, nonConsumables, consumables)
        }
    }

    internal fun updateProducts(productDetails: List<StoreProduct>) {

        val newList = PLYManager.storage.products.map { product ->
            val newPlansList = product.plans.map { plan ->
                plan.apply {
                    // storeProduct is reassigned on the existing plan objects, and it becomes null
                    // when nothing matches. On Google Play, a plan with a basePlanId also has to
                    // match the base plan, so one product id can feed several plans.
                    storeProduct = productDetails.find { storeProduct ->

                        if (PLYStoreManager.storeType == StoreType.GOOGLE_PLAY_STORE && plan.basePlanId != null) {
                            storeProduct.productId() == plan.store_product_id && storeProduct.basePlanId() == plan.basePlanId
                        } else {
                            storeProduct.productId() == plan.store_product_id
                        }
                    }
                }
            }
            // Only the product is copied, and it holds the same plan instances that were updated
            // in place above.
            product.copy(plans = newPlansList)
        }

        PLYManager.storage.products = newList

        if (hasStoreProducts()) {
            PLYLogger.d("Products available to purchase")
        } else {
            PLYLogger.d("Products setup from ${PLYStoreManager.storeType} failed")
        }
    }
    // endregion

    // region purchases
    internal suspend fun fetchHistory() {
        val startTime = System.currentTimeMillis()
        // The fetched plans replace the stored purchases, and hasNonConsumable is set from that
        // same list.
        PLYStoreManager.getHistory().toList()
            .also { PLYPurchasesStorage.set(it) }
            .also { PLYSessionManager.hasNonConsumable = it.any { plan -> plan.type == DistributionType.NON_CONSUMABLE } }

        PLYLogger.d("User purchase history fetched with ${PLYPurchasesStorage.purchases.size} items found")
        PLYLogger.internalLog("fetchHistory duration: ${System.currentTimeMillis() - startTime}ms")
    }

    internal fun handlePendingPurchases(): Job {
        return launch(Dispatchers.Default) {
            handlePendingPurchasesTask()
        }
    }

    internal fun autoImportIfNeeded(): Job {
        return launch(Dispatchers.Default) {
            autoImportIfNeededCoroutine()
        }
    }

    /**
     * Unlike AutoImportCompletion, this clears the handlers but leaves autoImportDone unset.
     */
    internal fun autoImportError(error: PLYError) {
        PLYLogger.i("Unable to auto import purchases during ${PLYManager.storage.autoImportRetryCount} try", error)
        PLYStoreManager.synchronizeResultHandler = null
        PLYStoreManager.synchronizeErrorHandler = null
    }
    // endregion

    // region expired subscriptions
    internal fun hasExpiredSubscription(): Boolean {
        val hasExpiredSubscription = PLYExpiredSubscriptionsStorage.expiredSubscriptions().isNotEmpty()
        val hasSubscription = PLYPurchasesStorage.purchases().find { it.type == DistributionType.RENEWING_SUBSCRIPTION || it.type == DistributionType.NON_RENEWING_SUBSCRIPTION } != null
        // True when any expired subscription is stored or when a current purchase is either kind
        // of subscription.
        return hasSubscription || hasExpiredSubscription
    }

    internal suspend fun fetchUserSubscriptionsIfNeeded() {
        val startTime = System.currentTimeMillis()

        // only automatically fetched if activated in options
        if (PLYManager.storage.configuration.userSubscriptionAutoFetchActivated.not()) {
            return
        }

        PLYLogger.d("Check if should fetch user subscriptions")
        val previousPurchasesTokens = PLYManager.storage.activeTokens
        val activePurchasesTokens = PLYStoreManager.getSubscriptionsPurchasesToken().toList()
        PLYManager.storage.saveActivePurchasesToken(activePurchasesTokens)

        // The backend is called if the user had, has or lost a subscription.
        val needToHitBackend = PLYSessionManager.hasExpiredSubscription || previousPurchasesTokens.isNotEmpty() || activePurchasesTokens.isNotEmpty()

        // Without store products the backend is skipped, but the new tokens have already been
        // saved above.
        if (hasStoreProducts() && needToHitBackend) {
            // cache is invalidated unless the active tokens are unchanged
            val invalidatingBackendCache = (previousPurchasesTokens.size == activePurchasesTokens.size && previousPurchasesTokens.all { activePurchasesTokens.contains(it) }).not()
            PLYLogger.d("User is or was a subscriber, calling user subscriptions with invalidateCache = $invalidatingBackendCache")
            Fenteno.userSubscriptions(invalidatingBackendCache)

            PLYSessionManager.hasExpiredSubscription = hasExpiredSubscription()
        }

        PLYLogger.internalLog("fetchUserSubscriptionsIfNeeded duration: ${System.currentTimeMillis() - startTime}ms")
    }
    // endregion

    /** The catalogue; [refresh] asks the store again for the plans' products. */
    suspend fun allProducts(refresh: Boolean): List<PLYProduct> {
        // The configuration check runs before any refresh and throws PLYError.Configuration if it
        // fails.
        if (!PLYManager.configure()) throw PLYError.Configuration
        if (refresh && PLYStoreManager.isStoreAvailable()) {
            // A failed refresh is only logged, so the products already stored are still returned.
            runCatching { refreshProducts() }.onFailure { PLYLogger.e("Unable to refresh products", it) }
        }
        return PLYManager.storage.products
    }

    /** Purchases the backend has not seen yet (made while the app was away) are synchronized. */
    private suspend fun handlePendingPurchasesTask() {
        val tokens = PLYStoreManager.getSubscriptionsPurchasesToken() + PLYStoreManager.getNonConsumablesPurchasesToken()
        // A sync is started only when some subscription or non-consumable token is missing from
        // the saved active tokens.
        if (tokens.any { it !in PLYManager.storage.activeTokens }) {
            PLYStoreManager.synchronizePurchases(true) { PLYLogger.e("Pending purchases not synchronized", it) }
        }
    }
}
