/*
 * The states a store publishes while connecting, purchasing, restoring and validating. Stateless
 * cases are singletons, while cases carrying data are classes, so each publication has its own
 * values. Error converts a Google Play billing response code into the SDK's PLYError.
 */
package io.fenteno.ext

import com.android.billingclient.api.BillingClient.BillingResponseCode
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPurchaseReceipt

/** Purchase state published by the store. */
sealed class State {
    object Disconnected : State()
    object Setup : State()
    object NotAvailable : State()
    object AlreadyPurchased : State()
    object ItemNotOwned : State()
    object Restored : State()
    object Empty : State()
    /** Store failure; [code] is a Google Play BillingResponseCode. */
    class Error(val code: Int, val message: String? = null) : State() {
        /**
         * Computed from code on every read. OK maps to null, so an Error with OK carries no
         * PLYError. Any unlisted code becomes Unknown, which wraps message in an
         * IllegalStateException only when message is non-null.
         */
        val error: PLYError?
            get() = when (code) {
                BillingResponseCode.OK -> null
                BillingResponseCode.USER_CANCELED -> PLYError.PaymentCancelled
                BillingResponseCode.SERVICE_UNAVAILABLE, BillingResponseCode.NETWORK_ERROR,
                BillingResponseCode.SERVICE_DISCONNECTED -> PLYError.CloudServiceNetworkConnectionFailed
                BillingResponseCode.BILLING_UNAVAILABLE, BillingResponseCode.FEATURE_NOT_SUPPORTED -> PLYError.InvalidStoreVersion(message)
                BillingResponseCode.ITEM_UNAVAILABLE -> PLYError.ProductNotFound
                BillingResponseCode.DEVELOPER_ERROR -> PLYError.Configuration
                BillingResponseCode.ITEM_ALREADY_OWNED -> PLYError.AlreadyPremium
                else -> PLYError.Unknown(message?.let { IllegalStateException(it) })
            }
    }
    class PurchaseDeferred(val planVendorId: String? = null, val offerVendorId: String? = null) : State()
    class PurchaseComplete(val plan: PLYPlan? = null) : State()
    class ValidatePurchase(val receipt: PLYPurchaseReceipt, val isRestoration: Boolean) : State()
    class RestoreFailed(val error: PLYError) : State()
    class RestorationComplete(val plan: PLYPlan? = null, val isSilent: Boolean = false) : State()
    class RestorationFailed(val isSilent: Boolean = false, val error: PLYError? = null) : State()
    class RestorationNoProducts(val isSilent: Boolean = false) : State()
    class ConsumedError(val message: String?) : State()
    /**
     * This is a single object, so error is shared by every publication. Set it right before
     * publishing, as PLYManager.purchase and GoogleStore.purchase do; a later failure overwrites
     * it.
     */
    object PurchaseFailed : State() {
        var error: PLYError? = null
    }
}
