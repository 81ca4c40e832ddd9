// Stand-in for the Google Play Store service (billing), which cannot run under Robolectric: it answers unpaid.
package io.fenteno.google

import android.app.Activity
import com.android.billingclient.api.BillingClient.BillingResponseCode
import io.fenteno.billing.Store
import io.fenteno.ext.PLYPurchaseState
import io.fenteno.ext.State
import io.fenteno.ext.StoreProduct
import io.fenteno.ext.StoreType
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPromoOffer
import io.fenteno.models.PLYPurchaseReceipt
import io.fenteno.models.PricingInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Knows every product it is asked about, takes no payment: each purchase flow ends as cancelled by the user.
 * It owns no purchase unless the caller records one with [recordPurchase].
 */
class PlayStoreStandIn : Store {
    private class Product(val id: String, val basePlan: String?) : StoreProduct {
        override fun productId() = id
        override fun basePlanId() = basePlan
    }

    private val purchases = mutableListOf<Pair<String, String>>()
    private val mutableState = MutableStateFlow<State>(State.Disconnected)

    override val type = StoreType.GOOGLE_PLAY_STORE
    override val promoCodeUrl = ""
    override val state: StateFlow<State> get() = mutableState

    /** Records a purchase the store owns (product id, purchase token). */
    fun recordPurchase(productId: String, token: String) = synchronized(purchases) { purchases.add(productId to token) }

    override fun connect() { mutableState.value = State.Setup }
    override fun isAvailable() = true
    override suspend fun checkAvailability() {}

    /**
     * Google Play Billing returns details only for product ids the store knows; this stub builds a
     * product for every plan with a store product id, without asking any store.
     */
    override suspend fun getProducts(plans: List<PLYPlan>, subscription: Boolean): List<StoreProduct> =
        plans.mapNotNull { plan -> plan.store_product_id?.let { Product(it, plan.basePlanId) } }

    override suspend fun getHistory(): List<String> = synchronized(purchases) { purchases.map { it.first } }
    override suspend fun purchaseTokens(subscription: Boolean): List<String> = synchronized(purchases) { purchases.map { it.second } }

    /**
     * Google Play Billing opens its purchase screen on the given activity; this stub ignores the
     * activity, plan and offer and opens nothing.
     */
    override fun purchase(activity: Activity, plan: PLYPlan, offer: PLYPromoOffer?) {
        mutableState.value = State.Error(BillingResponseCode.USER_CANCELED, "No payment in the stand-in store")
    }

    override fun restore(productId: String?, isSilent: Boolean) {
        val owned = synchronized(purchases) { purchases.toList() }
        if (owned.isEmpty()) {
            if (!isSilent) mutableState.value = State.RestoreFailed(PLYError.NoProductToRestore)
            return
        }
        owned.forEach { validate(it) }
    }

    override fun synchronize(auto: Boolean, callback: (PLYError) -> Unit) {
        synchronized(purchases) { purchases.toList() }.forEach { validate(it) }
    }

    private fun validate(purchase: Pair<String, String>) {
        mutableState.value = State.ValidatePurchase(
            PLYPurchaseReceipt(purchase.first, purchase.second, PricingInfo(0.0), PLYPurchaseState.PURCHASED), true)
    }

    override fun updateState(state: State) { mutableState.value = state }
}
