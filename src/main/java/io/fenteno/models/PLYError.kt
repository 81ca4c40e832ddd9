/*
 * Gathers every error the SDK hands to the app into one sealed hierarchy of Exceptions, so callers
 * can match them exhaustively with when. Fixed conditions are singleton objects with a constant
 * message. Cases that carry data, such as an HTTP code, a wrapped Throwable or backend text, are
 * classes that build their message from it.
 */
package io.fenteno.models

/** Errors the SDK reports to the app. */
sealed class PLYError(override var message: String? = null) : Exception(message) {
    /**
     * readResolve returns the singleton after Java deserialization, so identity checks and when
     * matches still work on a deserialized error.
     */
    object Configuration : PLYError("Fenteno is not configured") { private fun readResolve(): Any = Configuration }
    object AlreadyPremium : PLYError("The user already owns this product") { private fun readResolve(): Any = AlreadyPremium }
    object CloudServiceNetworkConnectionFailed : PLYError("Store service not reachable") { private fun readResolve(): Any = CloudServiceNetworkConnectionFailed }
    object CloudServicePermissionDenied : PLYError("Store permission denied") { private fun readResolve(): Any = CloudServicePermissionDenied }
    object CloudServiceRevoked : PLYError("Store service revoked") { private fun readResolve(): Any = CloudServiceRevoked }
    object NoProductToRestore : PLYError("No product to restore") { private fun readResolve(): Any = NoProductToRestore }
    object NoProductsToRestore : PLYError("No products to restore") { private fun readResolve(): Any = NoProductsToRestore }
    object PaymentCancelled : PLYError("Payment cancelled") { private fun readResolve(): Any = PaymentCancelled }
    object ProductNotFound : PLYError("Product not found") { private fun readResolve(): Any = ProductNotFound }
    object StoreProductNotAvailable : PLYError("Store product not available") { private fun readResolve(): Any = StoreProductNotAvailable }
    object AbsentReceipt : PLYError("No receipt") { private fun readResolve(): Any = AbsentReceipt }
    class Application(message: String) : PLYError(message)
    class InvalidStoreVersion(message: String?) : PLYError(message ?: "In-app purchases are not available")
    /**
     * The message embeds the code; for example, code 404 with a null message gives "Network error
     * 404: ".
     */
    class Network(val code: Int, message: String?) : PLYError("Network error $code: ${message.orEmpty()}")
    class RestorationFailedWithError(val error: Throwable) : PLYError(error.message)
    /**
     * With no cause, or a cause that has no message, the message falls back to "Unknown error".
     */
    class Unknown(val error: Throwable? = null) : PLYError(error?.message ?: "Unknown error")
    class ValidationFailed : PLYError("Receipt validation failed")
}
