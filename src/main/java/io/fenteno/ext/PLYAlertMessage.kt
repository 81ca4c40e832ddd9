/*
 * Models the alerts a paywall shows after purchases and restores, and each subclass fixes its
 * title, content and button string ids. Error alerts pick their content string from the error
 * through contentKeyOf. Every alert runs the close callback it was given when onDismiss is called.
 */
package io.fenteno.ext

import io.fenteno.R
import io.fenteno.models.PLYError

/** An alert a paywall shows; keys are io.fenteno.R string ids. */
sealed class PLYAlertMessage(
    val titleKey: Int,
    val contentKey: Int,
    val buttonKey: Int,
    private val closeCallback: () -> Unit = {},
) {
    // Null unless a subclass overrides it, and only InAppError does so here.
    open val contentMessage: String? = null

    fun onDismiss() = closeCallback()

    class InAppError(val type: PLYError?, closeCallback: () -> Unit = {}) : PLYAlertMessage(
        R.string.ply_modal_alert_in_app_error_title, contentKeyOf(type), R.string.ply_modal_alert_in_app_error_button, closeCallback
    ) {
        // Only application, network and validation errors expose their own message. Any other
        // error, or null, leaves this null, so only the content string applies.
        override val contentMessage: String? = type?.takeIf { it is PLYError.Application || it is PLYError.Network || it is PLYError.ValidationFailed }?.message
    }
    class InAppSuccess(closeCallback: () -> Unit = {}) : PLYAlertMessage(
        R.string.ply_modal_alert_in_app_success_title, R.string.ply_modal_alert_in_app_success_content, R.string.ply_modal_alert_in_app_success_button, closeCallback
    )
    class InAppSuccessUnauthentified(closeCallback: () -> Unit = {}) : PLYAlertMessage(
        R.string.ply_modal_alert_in_app_success_title, R.string.ply_modal_alert_in_app_success_unauthentified_content, R.string.ply_modal_alert_in_app_success_button, closeCallback
    )
    class InAppRestorationSuccess(closeCallback: () -> Unit = {}) : PLYAlertMessage(
        R.string.ply_modal_alert_in_app_successfull_restore_message_title, R.string.ply_modal_alert_in_app_restore_status_success_content, R.string.ply_modal_alert_in_app_success_button, closeCallback
    )
    // date is stored on the alert but not passed to the base class, which uses fixed deferred
    // strings.
    class InAppOptionChangedSuccess(val date: String?, closeCallback: () -> Unit = {}) : PLYAlertMessage(
        R.string.ply_modal_alert_in_app_deferred_title, R.string.ply_modal_alert_in_app_deferred_content, R.string.ply_modal_alert_in_app_deferred_button, closeCallback
    )
    // Shares contentKeyOf with InAppError but, unlike it, never sets contentMessage.
    class InAppRestorationError(val type: PLYError?, closeCallback: () -> Unit = {}) : PLYAlertMessage(
        R.string.ply_modal_alert_in_app_restoration_error_title, contentKeyOf(type), R.string.ply_modal_alert_in_app_error_button, closeCallback
    )

    companion object {
        // Singleton errors are matched by equality and errors carrying data are matched by type
        // with is. So PLYError.Network with any message maps to the network string, as
        // CloudServiceNetworkConnectionFailed does, while null and unlisted errors give the
        // unknown-error string.
        internal fun contentKeyOf(error: PLYError?): Int = when (error) {
            PLYError.AlreadyPremium -> R.string.ply_in_app_already_subscribed_error
            PLYError.PaymentCancelled -> R.string.ply_in_app_payment_cancelled_error
            PLYError.ProductNotFound, PLYError.StoreProductNotAvailable -> R.string.ply_in_app_no_product_found_error
            PLYError.NoProductToRestore, PLYError.NoProductsToRestore -> R.string.ply_in_app_restore_status_nothing
            PLYError.CloudServiceNetworkConnectionFailed -> R.string.ply_in_app_network_error
            PLYError.CloudServicePermissionDenied -> R.string.ply_in_app_cloud_permission_error
            PLYError.CloudServiceRevoked -> R.string.ply_in_app_cloud_service_revoked_error
            PLYError.AbsentReceipt -> R.string.ply_in_app_absent_receipt
            PLYError.Configuration -> R.string.ply_configuration_error
            is PLYError.InvalidStoreVersion -> R.string.ply_google_billing_not_available
            is PLYError.ValidationFailed -> R.string.ply_in_app_validation_failed
            is PLYError.Network -> R.string.ply_in_app_network_error
            else -> R.string.ply_in_app_unknown_error
        }
    }
}
