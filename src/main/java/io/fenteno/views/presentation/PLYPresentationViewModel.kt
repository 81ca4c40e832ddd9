/*
 * Connects a presentation view to the SDK. It receives PLYPresentationViewController listener
 * callbacks and turns most of them into PresentationViewState values on a shared flow that the
 * view collects. It also watches Fenteno.purchaseState and turns purchase and restore outcomes
 * into alerts and progress resets. Its coroutines run on the Main dispatcher under one
 * SupervisorJob until destroy cancels that job. The instance registers as a listener when built
 * and unregisters in destroy; verifyConfiguration and getPresentation report load failures through
 * the same flow.
 */
package io.fenteno.views.presentation

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.ProcessLifecycleOwner
import io.fenteno.billing.web_checkout.WebCheckoutManager
import io.fenteno.common.coroutinesExceptionHandler
import io.fenteno.common.getActivity
import io.fenteno.ext.PLYAlertMessage
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYPresentationDisplayMode
import io.fenteno.ext.PLYPresentationViewProperties
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.ext.Fenteno
import io.fenteno.ext.State
import io.fenteno.managers.PLYEventManager
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYPresentationManager
import io.fenteno.managers.PLYSessionManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYError
import io.fenteno.models.PLYInternalPresentation
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPromoOffer
import io.fenteno.models.PLYWebCheckoutProvider
import io.fenteno.storage.PLYActiveSubscriptionsStorage
import java.lang.ref.WeakReference
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

/**
 * The Context is used for the preview toast, as the fallback source of an Activity, and to format
 * renewal dates.
 */
class PLYPresentationViewModel(
    private val context: Context
) : PLYPresentationViewController.Listener,
        CoroutineScope {

    /**
     * Set from outside; presentation() and properties() return these fields to the controller, and
     * destroy clears all three.
     */
    internal var presentation: PLYInternalPresentation? = null
    internal var properties: PresentationProperties? = null
    /**
     * Passed to PLYPresentationManager when loading and compared with the current presentation's
     * vendorId to decide whether purchase states belong to this instance.
     */
    internal var viewProperties: PLYPresentationViewProperties? = null
    internal var waitingAlertMessage: PLYAlertMessage? = null

    /**
     * A SupervisorJob lets one launched child fail without cancelling its siblings; destroy
     * cancels it, which stops every coroutine this scope started, including the purchase-state
     * collector.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job + coroutinesExceptionHandler

    /**
     * Created with no replay or buffer, so emit waits for every current collector, and a value
     * emitted while nobody collects is lost.
     */
    internal val _state = MutableSharedFlow<PresentationViewState>()
    internal val state = _state.asSharedFlow()

    /**
     * Held weakly so this object does not keep a destroyed Activity alive; it starts empty until
     * setActivity is called.
     */
    private var activity = WeakReference<Activity>(null)
    /**
     * Only the most recent manager is kept, because each onWebCheckout replaces it;
     * cancelWebCheckoutFlow acts on that one.
     */
    private var webCheckoutManager: WebCheckoutManager? = null

    init {
        PLYPresentationViewController.addListener(this)
        launch(Dispatchers.IO) {

            withContext(Dispatchers.Main) {
            }

            // Collection of purchase state starts one second after construction. A state emitted
            // by Fenteno.purchaseState during that window is never seen by this instance unless
            // the flow replays it.
            delay(1000)

            // Collection runs on the IO dispatcher and null states are skipped;
            // onPurchaseStateChanged moves to Main itself.
            Fenteno.purchaseState
                .collect { state ->
                    state?.let { onPurchaseStateChanged(it) }
                }
        }
    }

    /**
     * Returns null instead of throwing. Any failure emits LoadFailure, and only a PLYError also
     * produces an error alert.
     */
    suspend fun getPresentation(
        template: String? = null,
        displayMode: PLYPresentationDisplayMode
    ): PLYInternalPresentation? {

        return try {
            PLYPresentationManager.getPresentation(
                viewProperties,
                displayMode,
                template
            )
        } catch (e: Throwable) {
            _state.emit(PresentationViewState.LoadFailure)

            PLYLogger.e("Error fetching presentation ${e.message}", e)
            if (e is PLYError) {
                _state.emit(PresentationViewState.DisplayAlert(PLYAlertMessage.InAppError(e) {}))
            }
            null
        }

    }

    /**
     * In preview mode no Purchase state is emitted; the user sees a toast and the progress state
     * is reset so the view does not stay busy.
     */
    override fun onPurchase(plan: PLYPlan, offer: PLYPromoOffer?) {
        if (PLYPresentationViewController.current?.presentation?.preview == true) {
            val errorMessage = "You cannot make purchases in preview mode"
            PLYLogger.e(errorMessage)
            Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show()

            hideProgress()
            return
        }

        launch {
            _state.emit(
                PresentationViewState.Purchase(plan, offer)
            )
        }
    }

    /** Web checkout: the backend's receipt gives the reference the checkout URL carries; its status is polled. */
    override fun onWebCheckout(plan: PLYPlan?, provider: PLYWebCheckoutProvider, url: String?) {
        // Recorded before checkout so that later purchase-state handling, such as the renewal-date
        // lookup, can find the chosen plan.
        PLYPresentationViewController.planToBuy = plan
        val manager = WebCheckoutManager(PLYManager.apiService).also { webCheckoutManager = it }
        launch {
            // A failure from getClientReferenceId is logged and treated as a missing reference.
            val reference = runCatching { manager.getClientReferenceId(provider, url) }.onFailure { PLYLogger.e("Web checkout not started", it) }.getOrNull()
            // Either a blank URL or a missing reference ends the flow with the progress reset and
            // no dialog; the reference is still requested even when the URL is blank.
            if (url.isNullOrBlank() || reference == null) return@launch hideProgress()
            // The manager is registered as a process-lifecycle observer before polling starts.
            ProcessLifecycleOwner.get().lifecycle.addObserver(manager)
            manager.startPolling()
            _state.emit(PresentationViewState.ShowWebCheckoutDialog(Uri.parse(url).buildUpon().appendQueryParameter("client_reference_id", reference).build().toString()))
        }
    }

    override fun onOpenWebView(title: String?, url: String) {
        launch {
            _state.emit(
                PresentationViewState.OpenWebView(title, url)
            )
        }
    }

    override fun onOpenPdfFile(title: String?, url: String) {
        launch {
            _state.emit(
                PresentationViewState.OpenPDF(title, url)
            )
        }
    }

    /**
     * Unlike onPurchase, the preview guard here only logs and shows no toast.
     */
    override fun onRestore() {
        if (PLYPresentationViewController.current?.presentation?.preview == true) {
            PLYLogger.e("You cannot make purchases in preview mode")
            hideProgress()
            return
        }

        // The RestoreStarted event is recorded before the restore request. The outcome comes back
        // later through purchaseState as a Restoration state.
        PLYEventManager.newEvent(PLYEvent.RestoreStarted())
        PLYManager.restorePurchases(false)
    }

    override fun onOpenPromoCode() {
        launch {
            _state.emit(
                PresentationViewState.OpenPromoCode
            )
        }
    }

    override fun onRefresh() {
        launch {
            _state.emit(
                PresentationViewState.RefreshPresentation
            )
        }
    }

    /**
     * readyToPurchase is called before SelfClose is emitted; all is passed through unchanged.
     */
    override fun selfClose(all: Boolean) {
        launch {
            PLYStoreManager.readyToPurchase()
            _state.emit(
                PresentationViewState.SelfClose(all)
            )
        }
    }

    /**
     * Called from many branches below whenever a flow ends, so the controller leaves its busy
     * state.
     */
    override fun hideProgress() {
        PLYPresentationViewController.resetToNormalState()
    }

    override fun onOpenPresentation(id: String) {
        launch {
            _state.emit(
                PresentationViewState.OpenPresentation(id)
            )
        }
    }

    override fun onOpenPlacement(id: String) {
        launch {
            _state.emit(
                PresentationViewState.OpenPlacement(id)
            )
        }
    }

    override fun onOpenExternalDeepLink(url: String) {
        launch {
            _state.emit(
                PresentationViewState.OpenExternalDeepLink(url)
            )
        }
    }

    override fun restoreState() {
        launch {
            _state.emit(
                PresentationViewState.RestoreState
            )
        }
    }

    override fun onDisplayError(alertMessage: PLYAlertMessage) {
        launch {
            _state.emit(
                PresentationViewState.DisplayAlert(alertMessage)
            )
        }
    }

    /**
     * Waits 100 ms on IO, then records PresentationViewed on Main using the session's
     * displayed-presentation count.
     */
    override fun onContainersLoaded() {
        launch(Dispatchers.IO) {
            delay(100)
            withContext(Dispatchers.Main) {
                PLYEventManager.newEvent(PLYEvent.PresentationViewed(
                    pno = PLYSessionManager.numberOfPresentationsDisplayed,
                    ps = PLYSessionManager.numberOfPresentationsDisplayed
                ))
            }
        }
    }

    override fun onDefaultPlanLabelDisplayed() {
       launch {
           _state.emit(
               PresentationViewState.DefaultPlanLoaded
           )
       }
    }

    /**
     * Prefers the Activity given through setActivity and falls back to unwrapping the Context.
     */
    override fun getActivity(): Activity? = this.activity.get() ?: context.getActivity()

    /**
     * Returns the launched Job. A null activity only calls onCancelled, and the store flow never
     * starts.
     */
    internal fun preparePurchase(
        activity: Activity?,
        plan: PLYPlan,
        offer: PLYPromoOffer?,
        onCancelled: (() -> Unit)? = null
    ) = launch {
        if (activity == null) {
            onCancelled?.invoke()
            return@launch
        }
        // The already-purchased and other-store checks run before the store flow starts.
        io.fenteno.views.presentation.preparePurchase(plan, offer, this@PLYPresentationViewModel, onCancelled ?: {}, activity)
    }

    internal fun purchase(
        activity: Activity,
        plan: PLYPlan,
        offer: PLYPromoOffer? = null
    ) {
        // planToBuy is set before the store purchase starts, so states arriving later can refer to
        // it.
        PLYPresentationViewController.planToBuy = plan
        PLYManager.purchase(activity, plan, offer)
    }

    /**
     * Returns true only when PLYManager reports itself configured, trying configure() once if
     * needed. Every false result first emits LoadFailure and then an error alert.
     */
    suspend fun verifyConfiguration(): Boolean {
        if (Fenteno.apiKey.isNullOrBlank()) {
            // With a blank key, the context is set only if the manager is not yet initialized, and
            // no configure attempt is made.
            if (PLYManager.isInitialized().not()) PLYManager.setContext(context.applicationContext)
            _state.emit(PresentationViewState.LoadFailure)

            val errorMessage = "SDK configuration failed : API Key not set"
            PLYLogger.e(errorMessage)

            _state.emit(PresentationViewState.DisplayAlert(
                PLYAlertMessage.InAppError(
                    PLYError.Application(errorMessage),
                    {}
                )
            ))
            return false
        }
        // The first element of isConfigured() is the success flag.
        if (PLYManager.isConfigured().first) return true

        // Try to configure the SDK
        PLYManager.setContext(context.applicationContext)
        PLYManager.configure()

        // Checked again after configure(); configure itself does not report the result here.
        return if (PLYManager.isConfigured().first) true
        else {
            _state.emit(PresentationViewState.LoadFailure)

            // The second element names what is missing, e.g. a value "X" gives "SDK configuration
            // failed : X not found".
            val errorMessage = "SDK configuration failed : ${PLYManager.isConfigured().second} not found"
            PLYLogger.e(errorMessage)

            _state.emit(
                PresentationViewState.DisplayAlert(
                    PLYAlertMessage.InAppError(
                        PLYError.Application(errorMessage),
                        {}
                    )
                )
            )
            false
        }
    }

    /** The user gave up the web checkout: polling stops, the dialog goes and the paywall is usable again. */
    internal fun cancelWebCheckoutFlow() {
        // Polling stops first, then the dismissal is emitted asynchronously, while the progress
        // reset happens right away.
        webCheckoutManager?.cancelProcess()
        launch { _state.emit(PresentationViewState.DismissWebCheckoutDialog) }
        hideProgress()
    }

    fun destroy(isConfigurationChanged: Boolean) {
        // The job is cancelled first, so no further state is emitted even when the rest is
        // skipped.
        job.cancel()
        // Session counters, the close event and cleanup apply only to the current instance.
        if (!PLYPresentationViewController.isCurrent(this)) return

        // A configuration change is not counted as a dismissal; instead viewProperties are kept on
        // the controller for the recreated view.
        PLYPresentationViewController.isChangingOrientation = isConfigurationChanged
        // Update presentations dismissed count and last dismissed presentation
        if (!isConfigurationChanged) {
            PLYSessionManager.numberOfPresentationsDismissed += 1
            PLYSessionManager.lastPresentationDismissed = properties?.presentation?.id
            PLYSessionManager.lastPresentationDismissedAt = Date()

            // Send close event
            PLYEventManager.newEvent(PLYEvent.PresentationClosed())
        } else {
            PLYPresentationViewController.savedViewProperties = viewProperties
        }

        // The current view-properties object gets onDestroy before this listener is removed and
        // its fields are cleared.
        PLYPresentationViewController.current?.onDestroy()
        PLYPresentationViewController.removeListener(this)

        activity.clear()
        this.presentation = null
        this.properties = null
        this.viewProperties = null
    }

    fun setActivity(activity: Activity?) {
        // Each call wraps the new Activity in a fresh weak reference; null leaves it empty.
        this.activity = WeakReference(activity)
    }





    override fun presentation(): PLYInternalPresentation? = presentation

    override fun properties(): PresentationProperties? = properties

    /**
     * Every state is handled on Main. States are ignored when the controller's current
     * presentation is not the one this instance loaded, so only the matching view reacts.
     */
    private suspend fun onPurchaseStateChanged(state: State) {
        withContext(Dispatchers.Main) {
            val currentViewProperties = PLYPresentationViewController.current
            // Verify that it is the current instance
            if (currentViewProperties?.presentation?.vendorId != viewProperties?.presentationId) return@withContext

            when (state) {
                is State.PurchaseComplete -> {
                    PLYPresentationViewController.purchaseResult = PLYProductViewResult.PURCHASED
                    PLYPresentationViewController.planToBuy = state.plan
                    // Whether a vendor user id is stored decides between the authenticated and
                    // unauthenticated success alert.
                    val alert = if (PLYManager.storage.vendorUserId != null)
                        PLYAlertMessage.InAppSuccess {}
                    else
                        PLYAlertMessage.InAppSuccessUnauthentified {}

                    _state.emit(
                        PresentationViewState.DisplayAlert(alert)
                    )
                }
                is State.PurchaseDeferred -> {
                    // Records receipt validation with the plan and offer vendor ids from the
                    // state.
                    PLYEventManager.newEvent(PLYEvent.ReceiptValidated(state.planVendorId, state.offerVendorId))

                    //Check for the renewal date
                    val subscriptionRenewalDate = PLYManager.storage.products
                        .firstOrNull { product -> product.plans.any { plan -> plan.id == PLYPresentationViewController.planToBuy?.id } }
                        ?.let { product ->
                            PLYActiveSubscriptionsStorage.subscriptions()?.firstOrNull { subscription ->
                                product.plans.map { it.id }.contains(subscription.plan.id)
                            }?.data?.getFormattedRenewalDate(context)
                        }

                    val alert = PLYAlertMessage.InAppOptionChangedSuccess(subscriptionRenewalDate) {}
                    _state.emit(
                        PresentationViewState.DisplayAlert(alert)
                    )
                    // Without a UI handler the progress is hidden here
                    if (Fenteno.uiHandler == null) {
                        hideProgress()
                    }
                }
                is State.RestorationComplete -> {
                    PLYPresentationViewController.purchaseResult = PLYProductViewResult.RESTORED
                    PLYPresentationViewController.planToBuy = state.plan
                    // A silent restore records the result and plan but shows no alert.
                    if (state.isSilent) return@withContext

                    val alert = if (PLYManager.storage.vendorUserId != null)
                        PLYAlertMessage.InAppRestorationSuccess {}
                    else
                        PLYAlertMessage.InAppSuccessUnauthentified {}

                    _state.emit(
                        PresentationViewState.DisplayAlert(alert)
                    )
                }
                is State.Error -> {
                    // A null error, a payment cancellation and the listed cloud-service errors
                    // show no alert; any other error shows InAppError.
                    when(state.error) {
                        null,
                        PLYError.PaymentCancelled,
                        PLYError.CloudServiceNetworkConnectionFailed,
                        PLYError.CloudServicePermissionDenied,
                        PLYError.CloudServiceRevoked -> {}
                        else -> {
                            _state.emit(
                                PresentationViewState.DisplayAlert(PLYAlertMessage.InAppError(state.error))
                            )
                        }
                    }

                    // A cancellation is still recorded as an event even though no alert is shown.
                    if (state.error == PLYError.PaymentCancelled) {
                        PLYEventManager.newEvent(PLYEvent.PurchaseCancelled())

                    }

                    if (state.error == PLYError.ProductNotFound) {
                        _state.emit(
                            PresentationViewState.DisplayAlert(PLYAlertMessage.InAppError(state.error))
                        )
                    }
                    // The progress state is always reset for errors, whatever alert was chosen.
                    hideProgress()
                }
                is State.ConsumedError -> {
                    // The state's message is placed on a ValidationFailed error so the alert can
                    // show it.
                    val error = PLYError.ValidationFailed()
                    error.message = state.message

                    _state.emit(
                        PresentationViewState.DisplayAlert(PLYAlertMessage.InAppError(error))
                    )
                    if (Fenteno.uiHandler == null) {
                        hideProgress()
                    }
                }
                is State.AlreadyPurchased -> {
                    // An already-owned plan only ends the progress state, with no alert.
                    hideProgress()
                }
                is State.RestorationFailed -> {
                    // A silent failed restore shows nothing and leaves the progress state as it
                    // is.
                    if (state.isSilent) return@withContext

                    _state.emit(
                        PresentationViewState.DisplayAlert(PLYAlertMessage.InAppRestorationError(state.error))
                    )
                    if (Fenteno.uiHandler == null) {
                        hideProgress()
                    }
                }
                is State.RestorationNoProducts -> {
                    if (state.isSilent) return@withContext

                    _state.emit(
                        PresentationViewState.DisplayAlert(PLYAlertMessage.InAppError(PLYError.NoProductsToRestore))
                    )
                    if (Fenteno.uiHandler == null) {
                        hideProgress()
                    }
                }
                is State.PurchaseFailed -> {
                    // A missing store product also produces a StoreProductFetchFailed event before
                    // the alert.
                    if (state.error == PLYError.StoreProductNotAvailable) {
                        PLYEventManager.newEvent(PLYEvent.StoreProductFetchFailed(PLYError.StoreProductNotAvailable.message))
                    }
                    _state.emit(
                        PresentationViewState.DisplayAlert(PLYAlertMessage.InAppError(state.error))
                    )
                    if (Fenteno.uiHandler == null) {
                        hideProgress()
                    }
                }
                else -> {}
            }
        }
    }



}
