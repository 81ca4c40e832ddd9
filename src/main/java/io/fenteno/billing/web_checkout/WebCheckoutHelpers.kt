/*
 * Holds small steps of the web checkout flow. It reads a failed call's error text, fails a
 * purchase whose receipt is empty or never finalized, and parks a polling coroutine until the
 * manager resumes it.
 */
package io.fenteno.billing.web_checkout

import io.fenteno.ext.PLYLogger
import io.fenteno.ext.State
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYApiErrorResponse
import io.fenteno.models.PLYError
import kotlinx.coroutines.suspendCancellableCoroutine
import retrofit2.Response

/** The backend's error message of a failed call. */
internal fun parseErrorBody(response: Response<*>): String? {
    // A response body can be read only once, and a response without an error body gives null.
    val body = response.errorBody()?.string() ?: return null
    // When the body does not parse as the backend's error format, the raw text is returned
    // instead.
    return PLYApiErrorResponse.parseError(body)?.format() ?: body
}

/** A completed web checkout whose receipt lists no purchase: the purchase failed. */
internal suspend fun handleEmptyPurchases() {
    PLYLogger.w("Web checkout receipt validated without purchases")
    // The error is set on the shared PurchaseFailed object before the state is pushed, so whoever
    // reads that state finds this error.
    State.PurchaseFailed.error = PLYError.AbsentReceipt
    PLYStoreManager.updateState(State.PurchaseFailed)
}

/** Suspends until the manager's onStart resumes it (the app came back to the foreground). */
internal suspend fun awaitForegroundLoop(manager: WebCheckoutManager) {
    suspendCancellableCoroutine { continuation ->
        manager.pollingContinuation.set(continuation)
        // compareAndSet clears the slot only if it still holds this continuation, so cancelling an
        // old wait never erases a newer one.
        continuation.invokeOnCancellation { manager.pollingContinuation.compareAndSet(continuation, null) }
    }
}

/** Polling ran out before the receipt reached a final status: the purchase fails. */
internal fun WebCheckoutManager.notifyReceiptTimeout(provider: io.fenteno.models.PLYWebCheckoutProvider, url: String) {
    PLYLogger.w("Web checkout receipt not validated in time")
    webCheckoutFailed(provider, url)
}
