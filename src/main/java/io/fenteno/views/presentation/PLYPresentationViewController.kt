/*
 * Coordinates displayed paywalls. PLYPresentationViewController keeps a stack of listeners, one
 * per shown presentation. The last one added is on top and receives button actions, closes and
 * container updates. Actions pass through the app's optional PaywallActionHandler, which may
 * approve or drop each one. PresentationProperties carries each presentation's containers,
 * selected plan and options, and PresentationViewState lists what a paywall view is told to do
 * next.
 */
package io.fenteno.views.presentation

import android.app.Activity
import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYAlertMessage
import io.fenteno.ext.PLYCloseReason
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYPresentationAction
import io.fenteno.ext.PLYPresentationActionParameters
import io.fenteno.ext.PLYPresentationInfo
import io.fenteno.ext.PLYPresentationViewProperties
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.managers.PLYProductsManager
import io.fenteno.models.HeaderButton
import io.fenteno.models.PLYInternalPresentation
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPromoOffer
import io.fenteno.models.PLYWebCheckoutProvider
import io.fenteno.models.Select
import io.fenteno.views.flows.PLYFlowListener
import io.fenteno.views.presentation.containers.ContainerView
import io.fenteno.views.presentation.models.CloseSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The handler gets the presentation's ids, the action and its parameters; calling the last
 * argument with true lets the action run, and false drops it.
 */
typealias PaywallActionHandler = (PLYPresentationInfo?, PLYPresentationAction, PLYPresentationActionParameters, onProcessAction: (Boolean) -> Unit) -> Unit

/** State of one displayed presentation: its containers, selected plan and options. */
class PresentationProperties(val presentation: PLYInternalPresentation?) {
    /**
     * Holds a plan vendorId, matched against PLYPlan.vendorId when a button buys.
     */
    var selectedPlanId: String? = null
    /**
     * Filled by PLYPresentationViewController.addContainer.
     */
    internal val containers = mutableListOf<ContainerView<*>>()
    /**
     * Maps a select id to its chosen option ids.
     */
    internal val selectedOptions = mutableMapOf<String, List<String>>()
    var isDisplayed = false
        private set

    fun onDisplayed() { isDisplayed = true }
    fun onHidden() { isDisplayed = false }
    /**
     * selectedPlanId and isDisplayed are kept.
     */
    fun onDestroy() { containers.clear(); selectedOptions.clear() }
}

/** What the paywall view must do next. */
sealed class PresentationViewState {
    class ConfirmPurchase(val name: String?, val plan: PLYPlan?, val offer: PLYPromoOffer?, val onCancelled: (() -> Unit)?) : PresentationViewState()
    class DisplayAlert(val alert: PLYAlertMessage) : PresentationViewState()
    object Loaded : PresentationViewState()
    object DefaultPlanLoaded : PresentationViewState()
    class OpenPresentation(val id: String) : PresentationViewState()
    class OpenPlacement(val id: String) : PresentationViewState()
    object RefreshPresentation : PresentationViewState()
    object RestoreState : PresentationViewState()
    class SelfClose(val all: Boolean) : PresentationViewState()
    object Empty : PresentationViewState()
    object LoadFailure : PresentationViewState()
    class OpenExternalDeepLink(val url: String) : PresentationViewState()
    class OpenPDF(val title: String?, val url: String) : PresentationViewState()
    object OpenPromoCode : PresentationViewState()
    class OpenWebView(val title: String?, val url: String) : PresentationViewState()
    class Purchase(val plan: PLYPlan, val offer: PLYPromoOffer?) : PresentationViewState()
    object OpenFlowStep : PresentationViewState()
    class ShowWebCheckoutDialog(val url: String) : PresentationViewState()
    object DismissWebCheckoutDialog : PresentationViewState()
}

/** Closing the "already premium" alert closes the paywall. */
internal class PreparePurchaseAlertAction(private val model: PLYPresentationViewModel) : () -> Unit {
    /**
     * false: only this presentation closes, not the whole stack.
     */
    override fun invoke() = model.selfClose(false)
}

/** Routes what the rendered components ask for to the presentation on top (the last listener). */
object PLYPresentationViewController {
    interface Listener {
        fun onPurchase(plan: PLYPlan, offer: PLYPromoOffer?)
        fun onWebCheckout(plan: PLYPlan?, provider: PLYWebCheckoutProvider, url: String?)
        fun onOpenWebView(title: String?, url: String)
        fun onOpenPdfFile(title: String?, url: String)
        fun onRestore()
        fun onOpenPromoCode()
        fun onRefresh()
        fun selfClose(all: Boolean)
        fun hideProgress()
        fun onOpenPresentation(id: String)
        fun onOpenPlacement(id: String)
        fun onOpenExternalDeepLink(url: String)
        fun restoreState()
        fun onDisplayError(alertMessage: PLYAlertMessage)
        fun onContainersLoaded()
        fun onDefaultPlanLabelDisplayed()
        fun getActivity(): Activity?
        fun presentation(): PLYInternalPresentation?
        fun properties(): PresentationProperties?
    }

    private val _listeners = mutableListOf<Listener>()
    /**
     * A copy taken under the lock, so callers can iterate while listeners are added or removed.
     */
    val listeners: List<Listener> get() = synchronized(_listeners) { _listeners.toList() }
    /**
     * Properties of the top presentation; null when no listener is registered.
     */
    val current: PresentationProperties? get() = listeners.lastOrNull()?.properties()

    var planToBuy: PLYPlan? = null
    var purchaseResult: PLYProductViewResult? = null
    var isChangingOrientation = false
    var savedViewProperties: PLYPresentationViewProperties? = null
    internal var flowListener: PLYFlowListener? = null
    var closeSource: CloseSource = CloseSource.SYSTEM
    private var actionHandler: PaywallActionHandler? = null
    val paywallActionHandler: PaywallActionHandler? get() = actionHandler
    internal var defaultResultHandler: ((PLYProductViewResult, PLYPlan?) -> Unit)? = null

    /**
     * Removing first moves an already registered listener to the top instead of listing it twice.
     */
    fun addListener(listener: Listener) = synchronized(_listeners) { _listeners.remove(listener); _listeners.add(listener) }
    fun removeListener(listener: Listener) = synchronized(_listeners) { _listeners.remove(listener) }
    /**
     * Compared by identity.
     */
    fun isCurrent(listener: Listener) = listeners.lastOrNull() === listener

    fun setPaywallActionHandler(handler: PaywallActionHandler?) { actionHandler = handler }
    fun setDefaultCallbackResultHandler(handler: (PLYProductViewResult, PLYPlan?) -> Unit) { defaultResultHandler = handler }

    private fun info(properties: PresentationProperties?) = PLYPresentationInfo(
        presentationId = properties?.presentation?.vendorId,
        placementId = properties?.presentation?.placementId,
        contentId = properties?.presentation?.contentId,
    )

    /** Runs [action] unless the app's interceptor refuses it. */
    internal fun intercept(action: PLYPresentationAction, parameters: PLYPresentationActionParameters, properties: PresentationProperties?, proceed: () -> Unit) {
        // With no handler the action runs at once on the caller's thread.
        val handler = actionHandler ?: return proceed()
        // The handler may answer later or never; proceed runs only on a true answer.
        handler(info(properties), action, parameters) { ok -> if (ok) proceed() }
    }

    fun close(all: Boolean = false) {
        // Set before selfClose so the listener can read why it is closing.
        closeSource = CloseSource.SDK(all)
        listeners.lastOrNull()?.selfClose(all)
    }

    fun selfClose(all: Boolean) = close(all)

    /**
     * The default properties are the top presentation's, read at call time.
     */
    fun processActionClose(all: Boolean = false, properties: PresentationProperties? = current) {
        intercept(if (all) PLYPresentationAction.CLOSE_ALL else PLYPresentationAction.CLOSE, PLYPresentationActionParameters(), properties) { close(all) }
    }

    /** Tells the app's interceptor that the system (back) closed the paywall. */
    fun sendDummyClose(reason: PLYCloseReason, properties: PresentationProperties?) {
        PLYLogger.d("Presentation closed by $reason")
        // The empty callback ignores the answer, so the handler is informed but cannot keep the
        // paywall open.
        actionHandler?.invoke(info(properties), PLYPresentationAction.CLOSE, PLYPresentationActionParameters()) { }
    }

    fun resetToNormalState() {
        // Only the top presentation's containers are re-enabled.
        current?.containers?.forEach { it.setEnabled(true) }
    }

    fun addContainer(container: ContainerView<*>, properties: PresentationProperties?) {
        properties?.containers?.add(container)
        // The top listener is notified whichever presentation the container belongs to.
        listeners.lastOrNull()?.onContainersLoaded()
    }

    fun applyDimensionsConstraints(properties: PresentationProperties?) {
        properties?.containers?.forEach { it.applyDimensionsConstraints() }
    }

    fun applyDefaultSelectedOptions(select: Select, presentation: PLYInternalPresentation, properties: PresentationProperties?) {
        // Selects without an id are ignored. A null default stores an empty list, replacing any
        // earlier entry.
        val id = select.id ?: return
        properties?.selectedOptions?.put(id, select.default.orEmpty())
    }

    suspend fun applySelectedForPlan(properties: PresentationProperties?, planVendorId: String?, reset: Boolean) {
        // Falls back to the top presentation and returns when there is none.
        val target = properties ?: current ?: return
        // Example: with nothing selected and planVendorId null, the presentation's first plan
        // becomes selected; with a plan already selected and reset false, it stays.
        if (reset || target.selectedPlanId == null) {
            target.selectedPlanId = planVendorId ?: target.presentation?.plans()?.firstOrNull()
        }
    }

    suspend fun loadProductsForPlans(properties: PresentationProperties?) {
        // Nothing to load when the presentation has no plans.
        if (properties?.presentation?.plans().isNullOrEmpty()) return
        // A failed product load is swallowed; labels are still refreshed below.
        runCatching { PLYProductsManager.allProducts(false) }
        // Layout requests run on the main thread.
        withContext(Dispatchers.Main) { updateAllLabels(properties) }
    }

    fun refreshLabelsAfterLoad(properties: PresentationProperties?) = updateAllLabels(properties)

    /** Labels are plain texts: nothing depends on store prices in this renderer. */
    fun updateAllLabels(properties: PresentationProperties?) {
        properties?.containers?.forEach { it.view.requestLayout() }
    }

    fun setupFocus(properties: PresentationProperties?) {
        // Focus goes to the first container added.
        properties?.containers?.firstOrNull()?.view?.requestFocus()
    }
}

internal suspend fun onViewDestroyedCleanup() {
    // Once no presentation is left and no flow is running, the plan waiting to be bought is
    // forgotten.
    if (PLYPresentationViewController.listeners.isEmpty()) {
        PLYPresentationViewController.flowListener?.let { } ?: run { PLYPresentationViewController.planToBuy = null }
    }
}

/** The presentation below the closed one is shown again. */
internal suspend fun onViewDestroyedPresentation(presentation: PLYInternalPresentation, view: PLYPresentationView, properties: PresentationProperties) {
    // Switches to the main thread before marking the presentation displayed again.
    withContext(Dispatchers.Main) { properties.onDisplayed() }
}

internal suspend fun onHeaderButtonTapped(headerButton: HeaderButton, view: PLYPresentationView) {
    withContext(Dispatchers.Main) {
        // "close_all" closes every presentation and any other header action closes only this one,
        // both through the interceptor.
        PLYPresentationViewController.processActionClose(headerButton.action == "close_all", view.model.properties)
    }
}
