/*
 * Declares what the billing code needs from one app store. That covers connecting, availability
 * checks, a state flow, products for given plans, purchase history and tokens, and starting
 * purchases, restores and synchronization. purchase and restore return nothing, and synchronize
 * reports errors only through its callback.
 */
package io.fenteno.billing

import android.app.Activity
import io.fenteno.ext.State
import io.fenteno.ext.StoreProduct
import io.fenteno.ext.StoreType
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPromoOffer
import io.fenteno.models.PLYError
import kotlinx.coroutines.flow.StateFlow

/** An app store the SDK sells through (Google Play: io.fenteno.google.GoogleStore). */
interface Store {
    val type: StoreType
    val promoCodeUrl: String
    val state: StateFlow<State>

    fun connect()
    fun isAvailable(): Boolean
    /**
     * Unlike isAvailable, this signals an unusable store by throwing PLYError instead of returning
     * a value.
     */
    @Throws(PLYError::class)
    suspend fun checkAvailability()
    /** productType: DistributionType-based: subscriptions, non-consumables or consumables. */
    suspend fun getProducts(plans: List<PLYPlan>, subscription: Boolean): List<StoreProduct>
    /** Product ids the user bought at some point. */
    suspend fun getHistory(): List<String>
    suspend fun purchaseTokens(subscription: Boolean): List<String>
    fun purchase(activity: Activity, plan: PLYPlan, offer: PLYPromoOffer?)
    fun restore(productId: String?, isSilent: Boolean)
    fun synchronize(auto: Boolean, callback: (PLYError) -> Unit)
    fun updateState(state: State)
}
