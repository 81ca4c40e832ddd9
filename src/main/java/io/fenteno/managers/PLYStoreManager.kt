/*
 * Keeps one active store, the first in availableStores, and runs every purchase, restore and
 * synchronization through it. The store's state stream is republished into a StateFlow and a
 * LiveData. checkAvailabilityOfInAppPurchase must run before purchases so that the store is
 * connected and its states are collected into updateState. updateState is the hub: a
 * ValidatePurchase state starts a backend receipt check, and the outcome re-enters updateState as
 * a completion or a failure that fires the app's result or error handler. Those handlers and
 * contentId are cleared after any terminal state, while planInPurchase keeps the plan being bought
 * until readyToPurchase resets it.
 */
package io.fenteno.managers

import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.fenteno.billing.Store
import io.fenteno.common.fentenoScope
import io.fenteno.ext.DistributionType
import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.State
import io.fenteno.ext.StoreProduct
import io.fenteno.ext.StoreType
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPromoOffer
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Runs purchases through the app's stores and turns their states into the app's callbacks. */
internal object PLYStoreManager {
    /**
     * Only the first entry is used, so list order decides the active store. An empty list sends
     * every call below into its no-store branch.
     */
    val availableStores: MutableList<Store> = mutableListOf()
    private val store: Store? get() = availableStores.firstOrNull()

    private val _purchaseState = MutableStateFlow<State?>(null)
    val purchaseState: StateFlow<State?> = _purchaseState.asStateFlow()
    private val _purchaseStateLiveData = MutableLiveData<State?>()
    val purchaseStateLiveData: LiveData<State?> = _purchaseStateLiveData

    private var contentId: String? = null
    private var resultHandler: ((PLYPlan?) -> Unit)? = null
    private var errorHandler: ((PLYError) -> Unit)? = null
    val purchaseResultHandler: ((PLYPlan?) -> Unit)? get() = resultHandler
    var synchronizeResultHandler: ((PLYPlan?) -> Unit)? = null
    var synchronizeErrorHandler: ((PLYError) -> Unit)? = null

    private var planInPurchase: PLYPlan? = null
    /**
     * The store already connected and observed. It is compared by identity, so a replaced store is
     * connected again, while repeated checks on the same store only re-run checkAvailability.
     */
    private var observed: Store? = null
    private var observeJob: Job? = null

    /**
     * With no store this still reports Google Play, and promoCodeUrl below falls back to an empty
     * string.
     */
    val storeType: StoreType get() = store?.type ?: StoreType.GOOGLE_PLAY_STORE
    val promoCodeUrl: String get() = store?.promoCodeUrl ?: ""

    fun setContentId(id: String?) { contentId = id }
    /**
     * Wraps the app's handler so that a completion with no resolvable plan is dropped: the stored
     * lambda does nothing when called with null and calls the app's handler when called with a
     * plan.
     */
    fun setPurchaseResultHandler(handler: ((PLYPlan) -> Unit)?) { resultHandler = handler?.let { h -> { plan: PLYPlan? -> plan?.let(h) } } }
    fun setPurchaseErrorHandler(handler: ((PLYError) -> Unit)?) { errorHandler = handler }

    fun hasStore() = store != null
    fun isStoreAvailable() = store?.isAvailable() == true

    /** Connects the first store and follows its states. */
    @Throws(PLYError::class)
    suspend fun checkAvailabilityOfInAppPurchase() {
        val current = store ?: return
        if (observed !== current) {
            observed = current
            current.connect()
            // The previous collector is cancelled before a new one starts, so states from an
            // earlier store no longer reach updateState.
            observeJob?.cancel()
            observeJob = fentenoScope.launch { current.state.collect { updateState(it) } }
        }
        current.checkAvailability()
    }

    suspend fun getSubscriptions(plans: List<PLYPlan>): List<StoreProduct> = store?.getProducts(plans, true).orEmpty()
    suspend fun getNonConsumables(plans: List<PLYPlan>): List<StoreProduct> = store?.getProducts(plans, false).orEmpty()
    suspend fun getConsumables(plans: List<PLYPlan>): List<StoreProduct> = store?.getProducts(plans, false).orEmpty()

    suspend fun getHistory(): Collection<PLYPlan> {
        val ids = runCatching { store?.getHistory().orEmpty() }.getOrDefault(emptyList())
        // Maps the store's product ids back to catalog plans. If the store threw, the id list is
        // empty, and then the result is empty too.
        return PLYManager.storage.products.flatMap { it.plans }.filter { it.store_product_id in ids }
    }

    suspend fun getSubscriptionsPurchasesToken(): List<String> = runCatching { store?.purchaseTokens(true).orEmpty() }.getOrDefault(emptyList())
    suspend fun getNonConsumablesPurchasesToken(): List<String> = runCatching { store?.purchaseTokens(false).orEmpty() }.getOrDefault(emptyList())

    fun purchase(activity: Activity, plan: PLYPlan, offer: PLYPromoOffer?) {
        val current = store
        // Set before the store check so that a later PurchaseComplete without its own plan can
        // still report this one.
        planInPurchase = plan
        if (current == null) {
            // Going through updateState sends the missing-store failure to the error handler and
            // clears the handlers, like any other failure.
            updateState(State.PurchaseFailed.apply { error = PLYError.StoreProductNotAvailable })
            return
        }
        current.purchase(activity, plan, offer)
    }

    fun restore(isSilent: Boolean) {
        val current = store ?: run {
            if (!isSilent) updateState(State.RestorationFailed(isSilent, PLYError.NoProductsToRestore))
            return
        }
        current.restore(planInPurchase?.store_product_id, isSilent)
    }

    fun synchronizePurchases(auto: Boolean, callback: (PLYError) -> Unit) {
        store?.synchronize(auto, callback) ?: callback(PLYError.StoreProductNotAvailable)
    }

    fun readyToPurchase() {
        planInPurchase = null
        updateState(State.Empty)
    }

    /** Publishes a store state and settles the purchase it ends. */
    fun updateState(state: State) {
        // The StateFlow changes at once on the calling thread, while postValue hands the LiveData
        // value to the main thread later. If several posts happen before that runs, observers may
        // see only the last one.
        _purchaseState.value = state
        _purchaseStateLiveData.postValue(state)
        when (state) {
            is State.ValidatePurchase -> validate(state)
            is State.PurchaseComplete -> {
                // Prefers the plan the store reported, else the plan passed to purchase.
                val plan = state.plan ?: planInPurchase
                plan?.let { Fenteno.mutableDataPurchase.postValue(it); Fenteno.purchaseListener?.onPurchase(it) }
                PLYManager.storage.hasPurchased = true
                resultHandler?.invoke(plan)
                // Every terminal state ends in clearHandlers, so each handler fires at most once
                // and must be set again for the next purchase.
                clearHandlers()
            }
            is State.RestorationComplete -> { resultHandler?.invoke(state.plan); clearHandlers() }
            is State.Error -> { state.error?.let { errorHandler?.invoke(it) }; clearHandlers() }
            is State.RestorationFailed -> { errorHandler?.invoke(state.error ?: PLYError.NoProductsToRestore); clearHandlers() }
            is State.RestoreFailed -> { errorHandler?.invoke(state.error); clearHandlers() }
            is State.PurchaseFailed -> { errorHandler?.invoke(state.error ?: PLYError.Unknown()); clearHandlers() }
            else -> {}
        }
    }

    /** A store purchase is only complete once the backend validated its receipt. */
    private fun validate(state: State.ValidatePurchase) {
        fentenoScope.launch {
            val receipt = state.receipt
            val plan = PLYProductsManager.getPlanFromStoreProductId(receipt.productId)
            // A thrown network error counts the same as an unsuccessful response: validation
            // fails.
            val valid = runCatching {
                PLYManager.network { PLYManager.apiService.sendReceipt(receipt.productId, receipt.purchaseToken, state.isRestoration) }.isSuccessful
            }.getOrDefault(false)
            if (valid) {
                synchronizeResultHandler?.invoke(plan)
                PLYEventManager.newEvent(PLYEvent.ReceiptValidated(plan?.vendorId, null))
                // Re-entering updateState sends the outcome through the completion branches above,
                // which call the app's handlers and then clear them.
                updateState(if (state.isRestoration) State.RestorationComplete(plan, true) else State.PurchaseComplete(plan))
            } else {
                synchronizeErrorHandler?.invoke(PLYError.ValidationFailed())
                updateState(State.PurchaseFailed.apply { error = PLYError.ValidationFailed() })
            }
        }
    }

    private fun clearHandlers() {
        resultHandler = null
        errorHandler = null
        contentId = null
    }

    fun close() {
        observeJob?.cancel()
        // Forgetting the observed store makes the next availability check connect again.
        observed = null
        availableStores.clear()
        _purchaseState.value = null
    }
}
