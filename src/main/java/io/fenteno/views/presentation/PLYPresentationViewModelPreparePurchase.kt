package io.fenteno.views.presentation

import android.app.Activity
import io.fenteno.ext.PLYAlertMessage
import io.fenteno.ext.PLYLogger
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPromoOffer
import io.fenteno.models.PLYSubscriptionData
import io.fenteno.storage.PLYActiveSubscriptionsStorage

/**
 * Either emits an alert or confirmation state and returns, or starts the purchase; a null activity
 * means no purchase starts and only an error is logged.
 */
internal suspend fun preparePurchase(plan: PLYPlan, offer: PLYPromoOffer?, model: PLYPresentationViewModel, onCancelled: () -> Unit, activity: Activity?) {
    val subscriptions: List<PLYSubscriptionData>? = try {
        PLYManager.getInternalUserSubscriptions()
    } catch (e: Throwable) {
        // If fetching the user's subscriptions throws, locally stored active subscriptions are
        // used instead, so checks still run offline.
        PLYActiveSubscriptionsStorage.subscriptions()
    }

    // When no product is found, matching compares against a null id.
    val product = PLYManager.productForPlan(plan)
    // get subscription data for product ID
    val productSubscription = subscriptions?.firstOrNull { it.product.id == product?.id }

    // get subscription data for plan ID
    val subscription = subscriptions?.firstOrNull { it.plan.store_product_id == plan.store_product_id && it.plan.sameBasePlan(plan.basePlanId) }

    // Check if the user already has an active plan for the selected one
    if (subscription != null && offer == null) {
        PLYLogger.d("Plan already purchased ${subscription.plan.vendorId}")
        model._state.emit(PresentationViewState.DisplayAlert(
            alert = PLYAlertMessage.InAppError(
                type = PLYError.AlreadyPremium,
                closeCallback = PreparePurchaseAlertAction(model)
            )
        ))
        return
    }

    // If the user already has a subscription for the product ID from another store, ask for confirmation
    val subscriptionStore = productSubscription?.data?.storeType

    // A subscription from the same store or with no known store falls through to the purchase.
    if (subscriptionStore != null && subscriptionStore != PLYStoreManager.storeType) {

        model._state.emit(PresentationViewState.ConfirmPurchase(
            subscriptionStore.displayName,
            plan = plan,
            offer = offer,
            onCancelled = onCancelled
        ))
        return
    }

    if (activity != null) {
        model.purchase(activity, plan, offer)
    } else {
        PLYLogger.e("No activity found as host of Fenteno paywall view")
    }
}
