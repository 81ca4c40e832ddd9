/*
 * Runs a web checkout for one provider: it posts a receipt request to the backend and returns the
 * receipt id as the client reference id. For supported providers it then prepares a lazy polling
 * coroutine that checks the receipt status at a configured period. It maps each status to store
 * state, events and stored subscriptions. pollingJob and pollingContinuation are the shared state,
 * and callers must call getClientReferenceId before startPolling, because the job only exists
 * after that call. cancelProcess tears everything down: it cancels the job, cancels any parked
 * continuation and removes the lifecycle observer.
 */
package io.fenteno.billing.web_checkout

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import io.fenteno.common.PLYCoroutineScope
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYReceiptStatus
import io.fenteno.ext.Fenteno
import io.fenteno.ext.State
import io.fenteno.managers.PLYEventManager
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYSessionManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYApiErrorResponse
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPurchaseResponse
import io.fenteno.models.PLYReceipt
import io.fenteno.models.PLYReceiptResponse
import io.fenteno.models.PLYWebCheckoutProvider
import io.fenteno.models.PLYWebCheckoutReceiptBody
import io.fenteno.models.toExpiredSubscriptionData
import io.fenteno.models.toSubscriptionData
import io.fenteno.network.PLYApiRepository
import io.fenteno.storage.userData.PLYUserDataStorage
import io.fenteno.storage.userSubscriptions.PLYUserSubscriptionsStorage
import io.fenteno.views.currentDate
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.time.Duration.Companion.minutes
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import retrofit2.Response

/**
 * Acts as its own coroutine scope and as a process lifecycle observer, so onStart can resume
 * polling that is parked in the background.
 */
internal class WebCheckoutManager(private val apiService: PLYApiRepository) : PLYCoroutineScope, DefaultLifecycleObserver {

    /**
     * Because this is a SupervisorJob, a failing child such as the polling coroutine does not
     * cancel it or its other children.
     */
    override val job: CompletableJob = SupervisorJob()

    /**
     * Holds at most one polling coroutine; prepareReceiptPolling replaces it and cancelProcess
     * sets it back to null.
     */
    private var pollingJob: Job? = null

    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Both onStart and cancelProcess take the continuation with getAndSet(null), so only one of
     * them can resume or cancel it.
     */
    val pollingContinuation = AtomicReference<CancellableContinuation<Unit>?>(null)

    /**
     * Returns the receipt id, or null when the URL is blank, the body has no receipt, or an
     * unsupported provider gets an error response. It throws a network error for supported
     * providers and throws IllegalStateException when the receipt is already completed.
     */
    suspend fun getClientReferenceId(provider: PLYWebCheckoutProvider, url: String?): String? {

        // A blank URL fails the purchase before any network call is made.
        if (url.isNullOrBlank()) {
            State.PurchaseFailed.error = PLYError.Unknown().apply {
                message = "Web URL is null or blank"
            }
            PLYStoreManager.updateState(State.PurchaseFailed)
            return null
        }

        val response = sendReceipt(provider)

        val receipt = if (response.isSuccessful) {
            response.body()?.receipt
        } else {
            PLYLogger.d("Network Error $response")
            val errorMessage = getErrorMessage(response)
            val error = PLYError.Network(response.code(), PLYApiErrorResponse.parseError(errorMessage)?.format())
            PLYLogger.w("Send receipt error $error")
            // Only supported providers report the failure and throw; for other providers the error
            // is logged and the function goes on with a null receipt.
            if (provider.isSupported()) {
                webCheckoutFailed(provider, url)
                throw error
            } else {
                null
            }
        }

        // throw if the receipt is already completed
        if (receipt != null && receipt.validationStatus == PLYReceiptStatus.COMPLETED) {
            // The state is set to complete before the throw, so state observers see a finished
            // purchase even though the caller gets an exception.
            PLYStoreManager.updateState(State.PurchaseComplete())
            throw IllegalStateException(
                "Web checkout receipt ${receipt.id} is already completed with (status=${receipt.validationStatus})"
            )
        }

        val clientReferenceId = receipt?.id

        // receipt is present & status is not completed
        if (receipt != null && provider.isSupported()) {
            // polling system to check the receipt status
            prepareReceiptPolling(receipt, provider, url)
        }

        return clientReferenceId
    }

    /**
     * The polling job is created lazily, so nothing polls until this is called; it does nothing
     * when no job exists or the job has already started.
     */
    fun startPolling() {
        pollingJob?.start()
    }

    private fun prepareReceiptPolling(receipt: PLYReceipt, provider: PLYWebCheckoutProvider, url: String) {
        // Ensure no existing job is running, cancel before creating a new one
        pollingJob?.cancel()

        // Runs on IO in this manager's scope; LAZY lets the caller decide when polling begins.
        pollingJob = launch(Dispatchers.IO, CoroutineStart.LAZY) {
            PLYEventManager.newEvent(
                PLYEvent.ReceiptCreated(
                    presentation = PLYSessionManager.lastPurchasedActionPresentation
                )
            )

            // Set up repeating polling for the receipt status
            val periodInSeconds = PLYManager.storage.configuration.webCheckoutReceiptStatusPollingFrequency
            // The timeout is used as a count of attempts, not seconds. For example, a timeout of 3
            // with a frequency of 10 gives three checks, at about 10, 20 and 30 seconds, plus
            // request time.
            var countdown = PLYManager.storage.configuration.webCheckoutReceiptValidationTimeout

            // The loop also ends when cancelProcess cancels the job; the delay then throws
            // cancellation instead of returning.
            while (isActive && countdown > 0) {
                delay(TimeUnit.SECONDS.toMillis(periodInSeconds.toLong()))
                countdown--
                awaitForegroundIfNeeded()
                val response =  PLYManager.network {
                    PLYManager.apiService.checkReceipt(
                        receipt.id,
                        provider.value
                    )
                }
                // Responses that failed or carry no receipt are ignored, and the loop simply tries
                // again.
                withContext(Dispatchers.Main) {
                    // the receipt is present in response, verify its status
                    if (response.isSuccessful && response.body()?.receipt != null) {
                        response.body()?.let { checkResponse ->
                            checkResponse.receipt?.let { receipt ->
                                verifyReceiptStatus(receipt, checkResponse.purchases, provider, url)
                            }
                        }
                    }
                }
            }

            // polling ran out of attempts without a final status
            if (countdown == 0L) {
                // Reached only after the final attempt has run; the cancel() that follows cancels
                // this polling coroutine itself, because the closest receiver is the launch scope.
                withContext(Dispatchers.Main) {
                    notifyReceiptTimeout(provider, url)
                }
                cancel()
            }
        }
    }

    /**
     * When there is no last presentation, every field is null except contentId, which falls back
     * to PLYEvent.contentId.
     */
    private suspend fun sendReceipt(webCheckoutProvider: PLYWebCheckoutProvider): Response<PLYReceiptResponse> {
        val presentation = PLYSessionManager.lastPurchasedActionPresentation

        val body = PLYWebCheckoutReceiptBody(
            abTestId = presentation?.internalAbTestId,
            abTestVariantId = presentation?.internalAbTestVariantId,
            placementId = presentation?.internalPlacementId,
            campaignId = presentation?.internalCampaignId,
            presentationId = presentation?.internalId,
            flowId = presentation?.flow?.id,
            stepId = presentation?.flow?.stepId,
            contentId = presentation?.contentId ?: PLYEvent.contentId,
            audienceId = presentation?.internalAudienceId,
        )

        return PLYManager.network {
            apiService.verifyWebCheckout(
                webCheckoutProvider.value,
                body
            )
        }
    }

    /**
     * Called from the polling loop, and also usable directly; every final status ends in
     * cancelProcess, which stops further polling.
     */
    suspend fun verifyReceiptStatus(
        receipt: PLYReceipt,
        purchases: PLYPurchaseResponse?,
        provider: PLYWebCheckoutProvider,
        url: String
    ) {
        withContext(Dispatchers.Main) {
            when (receipt.validationStatus) {
                // In-progress statuses change nothing, so polling continues until the next
                // attempt.
                PLYReceiptStatus.VERIFYING, PLYReceiptStatus.TRANSMITTING -> {
                    // do nothing, running
                }
                PLYReceiptStatus.COMPLETED -> {
                    // complete the purchase & validate the transaction
                    try {

                        // save all subscriptions
                        Fenteno.mutableDataPurchase.postValue(null)
                        PLYStoreManager.purchaseResultHandler?.invoke(null)
                        PLYManager.storage.hasPurchased = true
                        PLYSessionManager.clearStorage()
                        // A null response, or one with all three lists empty, goes to
                        // handleEmptyPurchases. Otherwise active and expired subscriptions are
                        // stored separately.
                        if (purchases == null || (purchases.subscriptions.isEmpty() && purchases.nonConsumables.isEmpty() && purchases.expiredSubscriptions.isEmpty())) {
                            // This is launched as a child of the surrounding withContext block, so
                            // verifyReceiptStatus does not return until it finishes.
                            launch { handleEmptyPurchases() }
                        } else {
                            // active subscriptions
                            val activeSubscriptions = purchases.toSubscriptionData()
                            val expiredSubscriptions = purchases.toExpiredSubscriptionData()

                            PLYUserSubscriptionsStorage.setActiveSubscriptions(activeSubscriptions)
                            PLYUserSubscriptionsStorage.setExpiredSubscriptions(expiredSubscriptions)
                        }
                        PLYEventManager.newEvent(
                            PLYEvent.ReceiptValidated(
                                presentation = PLYSessionManager.lastPurchasedActionPresentation
                            )
                        )
                        PLYSessionManager.lastPurchasedActionPresentation?.let {
                            // A converted screen is recorded only when the presentation has an
                            // internal id.
                            if (it.internalId != null)
                                PLYUserDataStorage.updateConvertedScreenEntity(
                                    presentationId = it.internalId,
                                    placementId = it.internalPlacementId,
                                    currentDate = currentDate
                                )
                        }
                        // Completion is published before the content id and presentation are
                        // cleared; the presentation is still needed by the event and the
                        // conversion record above.
                        PLYStoreManager.updateState(State.PurchaseComplete())
                        PLYEvent.contentId = null
                        PLYSessionManager.clearLastPurchasedActionPresentation()
                        cancelProcess()
                    } catch (t: Throwable) {
                        webCheckoutFailed(provider, url)
                        cancelProcess()
                    }
                }
                PLYReceiptStatus.FAILED -> {
                    // send receipt validation failure event
                    val exception = PLYError.ValidationFailed().apply {
                        // Keeps the default ValidationFailed message when the receipt carries no
                        // error message.
                        message = receipt.errorMessage ?: message
                    }
                    PLYEventManager.newEvent(
                        PLYEvent.ReceiptFailed(
                            error = exception,
                            presentation = PLYSessionManager.lastPurchasedActionPresentation
                        )
                    )
                    PLYSessionManager.clearLastPurchasedActionPresentation()
                    PLYLogger.w("Receipt verification failed ${exception.message}")
                    webCheckoutFailed(provider, url)
                    cancelProcess()
                }
                // A pending receipt is treated as a failure and ends polling.
                PLYReceiptStatus.PENDING -> {
                    webCheckoutFailed(provider, url)
                    cancelProcess()
                }
                else -> {
                    // unknown or missing status - no receipt found, dismiss
                    PLYSessionManager.clearLastPurchasedActionPresentation()
                    PLYLogger.w("No receipt found")
                    webCheckoutFailed(provider, url)
                    cancelProcess()
                }
            }
        }
    }

    /**
     * Safe to call again after the first call, since each field is already null or cancelled.
     */
    fun cancelProcess() {
        pollingJob?.cancel()
        pollingJob = null
        pollingContinuation.getAndSet(null)?.cancel()
        // remove lifecycle observer
        mainHandler.post {
            ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
        }
    }

    /**
     * Returns null when parsing throws IOException; the parsing runs on the Default dispatcher.
     */
    private suspend fun getErrorMessage(response: Response<PLYReceiptResponse>): String? {
        var errorMessage: String? = null
        try {
            withContext(Dispatchers.Default) {
                errorMessage = parseErrorBody(response)
            }
        } catch (e: IOException) {
            PLYLogger.d("Error parsing error", e)
        }
        return errorMessage
    }

    /**
     * Every cause is reported as ValidationFailed in the state. The event always carries the
     * AbsentReceipt message, with the URL passed as the product id.
     */
    fun webCheckoutFailed(provider: PLYWebCheckoutProvider, url: String) {
        State.PurchaseFailed.error = PLYError.ValidationFailed()
        PLYStoreManager.updateState(State.PurchaseFailed)

        PLYEventManager.newEvent(
            PLYEvent.WebCheckoutError(
                provider = provider.name,
                webproductId = url,
                error = PLYError.AbsentReceipt.message
            )
        )
    }

    private fun isAppInForeground(): Boolean {
        return PLYSessionManager.isApplicationVisible
    }

    /**
     * A continuation is resumed only if it is still active; the swap clears it, so it cannot be
     * resumed twice.
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // Resume polling when coming back to foreground
        pollingContinuation.getAndSet(null)?.let { if (it.isActive) it.resume(Unit) }
    }

    /**
     * Returns at once while the app is visible. Otherwise it waits up to 20 minutes, and on
     * timeout it cancels the whole process, so the polling coroutine ends at its next suspension.
     */
    private suspend fun awaitForegroundIfNeeded() {
        if (isAppInForeground()) return
        try {
            withTimeout(20.minutes) {
                awaitForegroundLoop(this@WebCheckoutManager)
            }
        } catch (e: TimeoutCancellationException) {
            cancelProcess()
        }
    }
}
