/*
 * Hosts one paywall presentation inside a FrameLayout. On attach it builds a view model and
 * resolves display properties from controller-held values, the arguments bundle or the shared
 * saved state. It then takes a cached presentation or fetches one, and renders its root component
 * into the content frame. After that, states emitted by the view model drive everything through
 * onStateChanged: dialogs, purchases, new activities, web views and the web checkout dialog. Host
 * lifecycle callbacks defer alerts while stopped, toggle component display callbacks, and tear
 * down the session, callbacks and view model exactly once on detach, coordinating with singleton
 * managers shared by all presentation views.
 */
package io.fenteno.views.presentation

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Space
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import coil3.ImageLoader
import coil3.request.ImageRequest
import coil3.request.target

import com.google.android.material.snackbar.Snackbar

import io.fenteno.R
import io.fenteno.common.coroutinesExceptionHandler
import io.fenteno.common.getActivity
import io.fenteno.common.getDeviceType
import io.fenteno.common.isTV
import io.fenteno.common.openPDFUrl
import io.fenteno.common.plyString
import io.fenteno.common.fentenoScope
import io.fenteno.ext.PLYAlertMessage
import io.fenteno.ext.PLYCloseReason
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYHeaderButtonAlignment
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYPresentationDisplayMode
import io.fenteno.ext.PLYPresentationProperties
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.ext.Fenteno
import io.fenteno.ext.State
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYPresentationManager
import io.fenteno.managers.PLYProductsManager
import io.fenteno.managers.PLYSessionManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.HeaderButton
import io.fenteno.models.PLYInternalPresentation
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYPromoOffer
import io.fenteno.views.CoilImageLoader
import io.fenteno.views.PLYActivity
import io.fenteno.views.PLYTVLinkActivity
import io.fenteno.views.PLYWebViewActivity
import io.fenteno.views.flows.PLYFlowManager
import io.fenteno.views.getComponentView
import io.fenteno.views.onClick
import io.fenteno.views.parseColor
import io.fenteno.views.presentation.containers.ContainerView
import io.fenteno.views.presentation.models.CloseSource
import io.fenteno.views.presentation.models.PLYTransitionType
import io.fenteno.views.px
import io.fenteno.views.web_checkout.PLYWebCheckoutDialogFragment

import java.util.Date

import kotlin.math.max
import kotlin.time.TimeSource

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

import kotlin.coroutines.CoroutineContext

/**
 * Also serves as its own coroutine scope and as a lifecycle observer of its host. The optional
 * bundle supplies the "properties", "template" and "displayMode" entries read during attach and
 * refresh.
 */
class PLYPresentationView @JvmOverloads constructor(
    context: Context,
    private val arguments: Bundle? = null,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), DefaultLifecycleObserver, CoroutineScope {
    /**
     * The three callbacks are filled on attach from PLYPresentationManager.propertiesLoaded only
     * when still null, and all are cleared in onViewDestroyed.
     */
    private var callbackPaywallClose: (() -> Unit)? = null
    /**
     * Invoked with false on LoadFailure and then nulled, so that path reports a failed load at
     * most once.
     */
    internal var callbackPaywallLoaded: ((Boolean) -> Unit)? = null
    private var callbackResultHandler: ((PLYProductViewResult, PLYPlan?) -> Unit)? = null
    /**
     * Set by onViewDestroyed and checked by onDetachedFromWindow, so teardown runs once even when
     * onPause triggers it before the system detaches the view.
     */
    private var closed = false
    /**
     * Reset to false at the start of every refresh and set by onLoaded; display skips rendering
     * and onLoaded returns early while it is true.
     */
    private var viewLoaded = false
    /**
     * Becomes true in refreshPresentation once a presentation has been resolved and is not a
     * client presentation.
     */
    var isReady = false
    var isLoaded = false
    /**
     * Holds the dialog shown by displayWebCheckoutDialog so the DismissWebCheckoutDialog state can
     * close it later.
     */
    private var checkoutDialog: PLYWebCheckoutDialogFragment? = null
    /**
     * The coroutine collecting model.state; cancelled in onDetachedFromWindow so no state reaches
     * a detached view.
     */
    private var collectJob: Job? = null
    /**
     * Starts true so alerts can show before any lifecycle callback arrives. onStart and onStop
     * flip it, and while it is false displayAlert parks the alert in model.waitingAlertMessage.
     */
    private var isActivityStarted = true
    /**
     * Activity captured in onCreate when the lifecycle owner is an Activity. getActivity prefers
     * it over a context lookup, and onDestroy clears it.
     */
    private var lifecycleActivity: Activity? = null

    // Fenteno ViewModel
    internal lateinit var model: PLYPresentationViewModel

    /**
     * Lazy lookups into the inflated template. The header button views are typed nullable, and
     * their users skip work when a view is absent.
     */
    internal val contentLayout: FrameLayout by lazy { findViewById<FrameLayout>(R.id.content) }
    internal val contentLoadingProgress: ProgressBar by lazy { findViewById<ProgressBar>(R.id.contentLoadingProgress) }
    private val buttonContainer: LinearLayout? by lazy { findViewById<LinearLayout>(R.id.button_container) }
    private val buttonIcon: ImageView? by lazy { findViewById<ImageView>(R.id.button_icon) }
    private val buttonText: TextView? by lazy { findViewById<TextView>(R.id.button_text) }

    /**
     * Re-marked on each attach; its elapsed time is written to internal logs at each loading
     * stage. renderingTime is re-marked just before the component tree is built.
     */
    internal var launchedTime = TimeSource.Monotonic.markNow()
    internal var renderingTime = TimeSource.Monotonic.markNow()

    /**
     * A supervisor job, so a failing child coroutine does not cancel its siblings launched from
     * this view.
     */
    private val job: CompletableJob = SupervisorJob()

    /**
     * Every plain launch in this class runs on the main thread with the shared exception handler,
     * unless Dispatchers.Default is passed explicitly.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job + coroutinesExceptionHandler

    /**
     * A fresh view id per instance lets PLYFlowManager.requestCustomScreen refer to this exact
     * view; the TV or standard template is inflated according to the device type.
     */
    init {
        id = ViewCompat.generateViewId()
        if (context.isTV()) {
            inflate(context, R.layout.ply_template_tv_view, this)
        } else {
            inflate(context, R.layout.ply_template_view, this)
        }
    }

    companion object {

        /**
         * Shared by every instance of this view. It is read as a fallback for colors and the
         * presentation id, cleared once a presentation is resolved, and while non-null it prevents
         * the early teardown in onPause.
         */
        private var savedState: SavedState? = null
    }

    /**
     * Setup order matters: the observer is registered and the session started before the model
     * exists, the model gets its properties before collection starts, and the load coroutine runs
     * last.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (context as? LifecycleOwner)?.lifecycle?.addObserver(this)

        PLYSessionManager.startSDK()

        // The model receives the application context; the activity is handed over separately
        // through setActivity and cleared again in onDestroy.
        model = PLYPresentationViewModel(context.applicationContext)
        getActivity()?.let { model.setActivity(it) }
        launchedTime = TimeSource.Monotonic.markNow()

        // The class-typed getParcelable overload exists from API 33; older releases use the
        // untyped call. In both cases properties stored on the controller take priority over the
        // bundle.
        if (Build.VERSION.SDK_INT >= 33) {
            this.model.viewProperties =
                PLYPresentationViewController.savedViewProperties
                    ?: arguments?.getParcelable(
                        "properties",
                        PLYPresentationProperties::class.java
                    )
        } else {
            this.model.viewProperties =
                PLYPresentationViewController.savedViewProperties
                    ?: arguments?.getParcelable("properties")
        }
        // Controller-held properties are consumed once, so the next presentation view does not
        // pick them up again.
        PLYPresentationViewController.savedViewProperties = null

        // Collection runs on the main dispatcher, so each state is handled in order on the UI
        // thread.
        collectJob = this@PLYPresentationView.launch {
            this@PLYPresentationView.model.state.collect { state -> onStateChanged(state) }
        }

        // The content stays laid out but invisible while the spinner shows, until the presentation
        // is rendered.
        contentLayout.isInvisible = true
        contentLoadingProgress.isVisible = true

        // Background color comes from the view properties, then from the saved state; parseColor
        // falls back to -1, which is opaque white as a color int.
        val backgroundColor = this.model.viewProperties?.backgroundColor
            ?: savedState?.backgroundColor
        backgroundColor?.let { setBackgroundColor(it.parseColor(-1)) }
        val progressColor = this.model.viewProperties?.progressColor
            ?: savedState?.progressColor
        // With no configured progress color the theme's default loading color is used; otherwise
        // the parsed color is used, with that same default as the parse fallback.
        val colorStateList =
            if (progressColor == null) ColorStateList.valueOf(
                ResourcesCompat.getColor(
                    resources,
                    R.color.ply_presentation_loading_color,
                    getActivity()?.theme
                )
            ) else ColorStateList.valueOf(
                progressColor.parseColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.ply_presentation_loading_color,
                        getActivity()?.theme
                    )
                )
            )
        contentLoadingProgress.indeterminateTintList = colorStateList

        // Only empty slots are filled, so callbacks assigned before attach take precedence over
        // those from the loaded properties.
        callbackPaywallClose = callbackPaywallClose ?: PLYPresentationManager.propertiesLoaded?.onClose
        callbackPaywallLoaded = callbackPaywallLoaded ?: PLYPresentationManager.propertiesLoaded?.onLoaded
        callbackResultHandler = callbackResultHandler ?: PLYPresentationManager.propertiesLoaded?.resultHandler

        // Only if not already set
        val cachedPresentationId = this.model.viewProperties?.cachedPresentationId
            ?: savedState?.presentationId
        this.model.viewProperties = this.model.viewProperties?.copy(
            presentationId = this.model.viewProperties?.presentationId ?: cachedPresentationId
        )

        // A failed configuration check closes through the controller and skips loading entirely,
        // leaving the spinner in place.
        launch {
            if (!model.verifyConfiguration()) {
                PLYPresentationViewController.processActionClose(properties = model.properties)
                return@launch
            }

            // Looks up an already loaded presentation by request, presentation or placement id; a
            // null result makes refreshPresentation fetch one.
            val cached = PLYPresentationManager.findCachedPresentation(
                this@PLYPresentationView.model.viewProperties?.requestId,
                this@PLYPresentationView.model.viewProperties?.presentationId,
                this@PLYPresentationView.model.viewProperties?.placementId
            )

            (cached?.preview ?: false).let { isPreview ->
                if (isPreview && cached?.previewInfo?.introOffer == true) {
                    val snack = Snackbar.make(this@PLYPresentationView, "Prices from Offer Tags may be inaccurate if your Google account isn\u2019t eligible for intro offers", Snackbar.LENGTH_LONG)
                    snack.setAction("Dismiss") {
                        snack.dismiss()
                    }
                    snack.setTextMaxLines(5)
                    snack.setActionTextColor(Color.WHITE)
                    snack.show()
                }
            }

            // Passing the cached value avoids a second fetch; with null, refreshPresentation asks
            // the model.
            refreshPresentation(cached)
        }
    }

    /**
     * Dispatches each state emitted by the view model; it runs on the main thread because the
     * collector lives in this view's scope.
     */
    internal fun onStateChanged(state: PresentationViewState) {
        when (state) {
            is PresentationViewState.ConfirmPurchase -> {
                confirmPurchase(
                    store = state.name,
                    plan = state.plan,
                    offer = state.offer,
                    onCancelled = state.onCancelled
                )
            }
            is PresentationViewState.DisplayAlert ->
                displayAlert(state.alert)

            PresentationViewState.Loaded -> onLoaded()

            // Reapplies the default plan selection without a reset, unlike the first pass made in
            // onLoaded.
            PresentationViewState.DefaultPlanLoaded -> {
                launch {
                    applySelectedForPlan()
                }
            }
            is PresentationViewState.OpenPresentation -> openPresentation(state.id)

            is PresentationViewState.OpenPlacement -> openPlacement(state.id)

            // Called without a cache, so the model fetches the presentation again.
            PresentationViewState.RefreshPresentation -> {
                launch {
                    refreshPresentation()
                }
            }

            PresentationViewState.RestoreState ->
                restoreState()

            is PresentationViewState.SelfClose -> {
                // With a flow listener registered, the close request goes to the flow along with
                // the controller's closeAll flag; when flowListener is null, the view closes
                // itself.
                PLYPresentationViewController.flowListener?.onCloseRequested(
                    PLYPresentationViewController.closeSource.closeAll
                )
                    ?: close()
            }

            is PresentationViewState.Empty -> {}

            // Reports a failed load once and then drops the callback.
            PresentationViewState.LoadFailure ->
                callbackPaywallLoaded?.invoke(false).also { callbackPaywallLoaded = null }

            is PresentationViewState.OpenExternalDeepLink ->
                launchIntent(Intent(Intent.ACTION_VIEW, Uri.parse(state.url)), state.url)

            is PresentationViewState.OpenPDF ->
                context.openPDFUrl(state.url)

            is PresentationViewState.OpenPromoCode ->
                launchIntent(Intent(Intent.ACTION_VIEW, Uri.parse(PLYStoreManager.promoCodeUrl)), "store for promo code")

            is PresentationViewState.OpenWebView -> {
                state.url.let { url ->
                    try {
                        // if it's a google play url, open it in the play store app, otherwise open it in a web view
                        if (url.startsWith("https://play.google.com")) {
                            try {
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.data = Uri.parse(url)
                                launchIntent(intent)
                            } catch (activityNotFoundException: ActivityNotFoundException) {
                                try {
                                    PLYLogger.e(
                                        "No activity found to handle url: $url",
                                        activityNotFoundException
                                    )
                                    val title =
                                        state.title ?: Uri.parse(url).host ?: ""
                                    launchIntent(PLYWebViewActivity.newIntent(context,
                                        url,
                                        title), url)
                                } catch (activityNotFoundException: ActivityNotFoundException) {
                                    PLYLogger.e(
                                        "Unable to display $url",
                                        activityNotFoundException
                                    )
                                }
                            }
                        } else {
                            val title =
                                state.title ?: Uri.parse(url).host ?: ""
                            if (context.isTV()) {
                                launchIntent(PLYTVLinkActivity.newIntent(
                                    context,
                                    url,
                                    title), url)
                            } else {
                                launchIntent(PLYWebViewActivity.newIntent(
                                    context,
                                    url,
                                    title), url)
                            }
                        }
                    } catch (activityNotFoundException: ActivityNotFoundException) {
                        PLYLogger.e("Unable to display $url", activityNotFoundException)
                    }
                }
            }

            is PresentationViewState.Purchase ->
                model.preparePurchase(getActivity(), state.plan, state.offer)
            is PresentationViewState.OpenFlowStep -> {
                // Hides this presentation before the flow shows its next step.
                flowOpenStep()
            }

            is PresentationViewState.ShowWebCheckoutDialog -> {
                // The external link is opened as soon as the dialog is requested, and again each
                // time the user taps Continue.
                model.onOpenExternalDeepLink(state.url)
                displayWebCheckoutDialog(
                    activity = getActivity(),
                    onContinue = {
                        model.onOpenExternalDeepLink(state.url)
                    },
                    onCancel = {
                        model.cancelWebCheckoutFlow()
                    }
                )
            }

            is PresentationViewState.DismissWebCheckoutDialog -> {
                // dismissAllowingStateLoss avoids the exception a plain dismiss throws after the
                // host state is saved; the field is then cleared.
                checkoutDialog?.dismissAllowingStateLoss()
                checkoutDialog = null
            }
        }
    }

    /**
     * Does nothing without a live activity. The dialog needs a FragmentActivity's
     * supportFragmentManager; otherwise the failure is logged and onCancel runs, so the checkout
     * flow is cancelled rather than left waiting.
     */
    fun displayWebCheckoutDialog(
        activity: Activity?,
        onContinue: () -> Unit = {  },
        onCancel: () -> Unit = {  }
    ) {
        if (activity == null || activity.isFinishing) return

        // Create and configure the dialog
        checkoutDialog = PLYWebCheckoutDialogFragment().apply {
            this.onContinue = { onContinue() }
        }
        // Cancelling dismisses the dialog before running the caller's cancel callback.
        checkoutDialog?.onCancel = {
            checkoutDialog?.dismiss()
            onCancel()
        }

        // Show the dialog
        val fragmentActivity = activity as? FragmentActivity
        if (fragmentActivity != null) {
            checkoutDialog?.show(
                fragmentActivity.supportFragmentManager,
                "PLYWebCheckoutDialogFragment"
            )
        } else {
            PLYLogger.e("Unable to show web checkout dialog: fragmentActivity is null")
            onCancel()
        }
    }

    /**
     * The close callback takes priority; only without one does the view remove itself from its
     * parent, which leads to onDetachedFromWindow.
     */
    private fun close() {
        this.callbackPaywallClose?.let { it() } ?: (this.parent as? ViewGroup)?.removeView(this)
    }

    /**
     * Resolves the presentation (from cache or fetched), publishes it to listeners and the model,
     * then renders it; a failed fetch returns early and leaves the spinner showing.
     */
    private suspend fun refreshPresentation(cache: PLYInternalPresentation? = null) {
        this.viewLoaded = false

        PLYLogger.internalLog("Refresh started in ${launchedTime.elapsedNow()}")

        // View changes are skipped when the view is detached, since refresh can also be triggered
        // by a state change.
        if (isAttachedToWindow) {
            contentLayout.isInvisible = true
            contentLoadingProgress.isVisible = true
        }
        // Defaults to "DEFAULT"; the string must match a PLYPresentationDisplayMode constant name,
        // because valueOf rejects any other name.
        val displayMode = arguments?.getString("displayMode") ?: "DEFAULT"
        val presentation = cache ?: run {
            val template = arguments?.getString("template")
            model.getPresentation(template,
                PLYPresentationDisplayMode.valueOf(displayMode)) ?: return
        }

        // Client presentations are handed to the flow manager with this view's id and are not
        // rendered here, so isReady stays false.
        if (presentation.isClient() == true) {
            PLYFlowManager.requestCustomScreen(id, presentation.toPublic(), PLYPresentationViewController.flowListener)
            return
        }

        this.isReady = true

        // Plan events are cleared and the flow listener notified before the model switches to the
        // new presentation.
        PLYEvent.clearPlans()
        PLYPresentationViewController.flowListener?.onPresentationReady(presentation.toPublic())

        this.model.presentation = presentation
        this.model.properties = PresentationProperties(presentation)
        // The vendor id replaces any placement-based lookup, so later lookups target this concrete
        // presentation.
        this.model.viewProperties = this.model.viewProperties?.copy(presentationId = presentation.vendorId)

        PLYPresentationManager.sessionStarted(
            presentation = presentation.toPublic()
        )

        // Once a presentation is resolved, the shared saved state has served its purpose as a
        // fallback.
        savedState = null

        display(presentation)
    }

    /**
     * Launched on the main dispatcher and returns its Job. Rendering is skipped when the view is
     * detached or already loaded, so repeated refreshes cannot render twice.
     */
    private fun display(presentation: PLYInternalPresentation) = launch {
        // Don't display the presentation if the view is not attached or already loaded
        if (!isAttachedToWindow || viewLoaded) return@launch

        PLYLogger.internalLog("Display called in ${launchedTime.elapsedNow()}")

        // Both this view and the content frame take the presentation color, with white as the
        // parse fallback.
        this@PLYPresentationView.setBackgroundColor(presentation.backgroundColor().parseColor(-1))
        this@PLYPresentationView.contentLayout.setBackgroundColor(presentation.backgroundColor().parseColor(-1))
        // Clears the previous tree so a refresh replaces the rendered components instead of
        // stacking a second copy.
        this@PLYPresentationView.contentLayout.removeAllViews()

        // Apply the navigation bar inset as bottom padding
        ViewCompat.setOnApplyWindowInsetsListener(contentLayout) { view, insets ->
            val navigationHeight = if (Build.VERSION.SDK_INT >= 30)
                insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            else insets.systemWindowInsetBottom

            // No bottom padding for modal, drawer and popin transitions
            val bottomPadding = when (model.presentation?.displayMode?.type) {
                PLYTransitionType.MODAL,
                PLYTransitionType.DRAWER,
                PLYTransitionType.POPIN -> 0
                else -> navigationHeight
            }
            contentLayout.setPaddingRelative(0, 0, 0, bottomPadding)
            contentLayout.clipToPadding = false

            insets
        }
        // Requests a new inset pass so the listener runs now rather than waiting for the next
        // system change.
        ViewCompat.requestApplyInsets(contentLayout)

        // Building the component views
        renderingTime = TimeSource.Monotonic.markNow()

        // Only the root component is built here. A container root is registered with the
        // controller before it is added to the frame.
        presentation.rootComponent()?.let { component ->

            val childView = this@PLYPresentationView.contentLayout.getComponentView(component,
                this@PLYPresentationView.model.properties())
            (childView?.componentView)?.let { componentView ->
                componentView.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )

                if (childView is ContainerView) {
                    PLYPresentationViewController.addContainer(childView, this@PLYPresentationView.model.properties())
                }

                this@PLYPresentationView.contentLayout.addView(componentView)

                // The displayed notification runs on the Default dispatcher, off the main thread.
                launch(Dispatchers.Default) {
                    childView.onComponentDisplayed(this@PLYPresentationView)
                }
            }
        }

        // Logs a warning when the user is anonymous and no paywall action handler is installed.
        if (Fenteno.isAnonymous() &&
            PLYPresentationViewController.paywallActionHandler == null) {
            PLYLogger.w("Your app is showing paywalls to anonymous users but doesn't listen to Login tapped button event. " +
                    "You shall use `Fenteno.setPaywallActionsInterceptor() to listen to " +
                    "that event and display your login view or identify your user using `Fenteno.userLogin()`")
        }
    }

    /**
     * Alerts are dropped when the view is detached or not visible. While the activity is stopped,
     * the alert is stored in the model, and onStart replays it.
     */
    private fun displayAlert(alert: PLYAlertMessage) {
        if (!isAttachedToWindow) return
        if (visibility != View.VISIBLE) return

        if (!isActivityStarted) {
            PLYLogger.d("Unable to display alert because activity is not started")
            model.waitingAlertMessage = alert
            return
        }

        val titleMessage = context.plyString(alert.titleKey)
        val okMessage = context.plyString(alert.buttonKey)
        // A literal content message wins over the localized content key.
        val bodyMessage = alert.contentMessage ?: context.plyString(alert.contentKey)

        // The alert's own dismissal callback runs only if the view is still attached and visible
        // when the button is tapped.
        val onDismiss = {
            if (isAttachedToWindow && visibility == View.VISIBLE) {
                alert.onDismiss()
            }
        }

        // With a custom UI handler, progress is hidden first and the handler gets a fallback that
        // shows the default dialog, so the handler decides whether that dialog appears.
        val uiHandler = Fenteno.uiHandler
        if (uiHandler != null) {
            model.hideProgress()
            uiHandler.onAlert(
                alert = alert,
                view = this,
                activity =  getActivity()) {
                displayMessage(
                    title = titleMessage,
                    message = bodyMessage,
                    button = okMessage,
                    onDismiss = onDismiss
                )
            }
        } else {
            displayMessage(
                title = titleMessage,
                message = bodyMessage,
                button = okMessage,
                onDismiss = onDismiss
            )
        }
    }

    /**
     * Non-cancelable, so only the button closes the dialog, and onDismiss runs on every dismissal.
     * Without an attached view and an activity, nothing is shown.
     */
    private fun displayMessage(title: String? = null, message: String? = null, button: String? = null, onDismiss: (() -> Unit)? = null) {
        val activity = getActivity()
        if (isAttachedToWindow && activity != null) {
            val builder = AlertDialog.Builder(activity)

            builder
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                    button ?: context.plyString(android.R.string.ok)
                ) { dialog, _ ->
                    onDismiss?.invoke()
                    dialog.dismiss()
                }
                .setCancelable(false)
                .create()
                .show()
        }
    }

    /**
     * Is the view the first one in the stack of views
     */
    private fun isRootView(): Boolean {
        // An empty controller listener list counts as this view being first in the stack; any
        // exception while reading it is treated as root too.
        return try {
            PLYPresentationViewController.listeners.isEmpty()
        } catch (exception: Throwable) {
            true
        }
    }

    /**
     * Asks before buying a plan from a different store: the store name is substituted into the
     * localized message. Continue purchases only if the activity is not finishing, and Cancel runs
     * onCancelled.
     */
    private fun confirmPurchase(store: String?, plan: PLYPlan?, offer: PLYPromoOffer?, onCancelled: (() -> Unit)? = null) {
        val activity = getActivity() ?: return

        val builder = AlertDialog.Builder(activity)
        builder.setTitle(this.context.plyString(R.string.ply_modal_change_plan_different_store_title))
        val message = this.context.plyString(R.string.ply_modal_change_plan_different_store_content)
        val formattedMessage = String.format(message!!, store)
        builder.setMessage(formattedMessage)
            .setPositiveButton(context.plyString(R.string.ply_modal_change_plan_different_store_continue_button)) { dialog, _ ->
                if (!activity.isFinishing) {
                    PLYManager.purchase(activity, plan, offer)
                } else {
                    PLYLogger.e("No activity found as host of Fenteno paywall view")
                }
                dialog.dismiss()
            }
            .setNegativeButton(context.plyString(R.string.ply_modal_change_plan_different_store_cancel_button)) { dialog, _ ->
                onCancelled?.invoke()
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * On TV, the view and its descendants stop taking focus so the hidden presentation does not
     * keep D-pad focus; components get onHidden, and the store state is reset to Empty.
     */
    private fun flowOpenStep() {
        if (!isAttachedToWindow)
            return

        if (context.isTV()) {
            isFocusable = false
            isFocusableInTouchMode = false
            descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        }
        model.properties()?.onHidden()
        PLYStoreManager.updateState(State.Empty)
    }

    /**
     * Hides this presentation the same way as flowOpenStep, then starts a PLYActivity for the
     * given presentation id. It passes the current display mode, colors and public presentation.
     */
    private fun openPresentation(id: String) {
        if (!isAttachedToWindow)
            return

        if (context.isTV()) {
            isFocusable = false
            isFocusableInTouchMode = false
            descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        }
        model.properties()?.onHidden()
        PLYStoreManager.updateState(State.Empty)
        val displayMode = arguments?.getString("displayMode") ?: "DEFAULT"
        launchIntent(PLYActivity.newIntent(
            context,
            properties = PLYActivity.Properties(
                presentationId = id,
                displayMode = PLYPresentationDisplayMode.valueOf(displayMode),
                backgroundColor = model.presentation?.backgroundColor(),
                closeButtonColor = model.presentation?.closeButtonColor(),
                presentation = model.presentation()?.toPublic()
            )))
    }

    /**
     * Same as openPresentation, but the new activity is keyed by placement id instead of
     * presentation id.
     */
    private fun openPlacement(id: String) {
        if (!isAttachedToWindow)
            return
        if (context.isTV()) {
            isFocusable = false
            isFocusableInTouchMode = false
            descendantFocusability = FOCUS_BLOCK_DESCENDANTS
        }
        model.properties()?.onHidden()
        PLYStoreManager.updateState(State.Empty)
        val displayMode = arguments?.getString("displayMode") ?: "DEFAULT"
        launchIntent(PLYActivity.newIntent(
            context,
            properties = PLYActivity.Properties(
                placementId = id,
                displayMode = PLYPresentationDisplayMode.valueOf(displayMode),
                backgroundColor = model.presentation?.backgroundColor(),
                closeButtonColor = model.presentation?.closeButtonColor(),
                presentation = model.presentation()?.toPublic()
            )))
    }

    /**
     * Reverses the hiding done by flowOpenStep, openPresentation and openPlacement: TV focus is
     * allowed again and requested, and components get onDisplayed.
     */
    private fun restoreState() {
        if (isAttachedToWindow) {
            if (context.isTV()) {
                isFocusable = true
                isFocusableInTouchMode = true
                descendantFocusability = FOCUS_AFTER_DESCENDANTS
                requestFocus()
            }

            model.properties()?.onDisplayed()
        }
    }

    /**
     * Runs once per load because of the viewLoaded guard; the first display time is recorded only
     * when no earlier one exists.
     */
    internal fun onLoaded() {
        if (viewLoaded) return

        PLYLogger.internalLog("onLoaded called in ${launchedTime.elapsedNow()}")

        if (PLYSessionManager.displayedStartedAt == null) {
            PLYSessionManager.displayedStartedAt = Date()
        }

        this@PLYPresentationView.viewLoaded = true

        // Order on the main thread: dimension constraints, display callbacks, selection reset,
        // then default options for each select. Products load on the Default dispatcher and labels
        // refresh in a separate main-thread coroutine.
        this@PLYPresentationView.launch {
            PLYPresentationViewController.applyDimensionsConstraints(
                model.properties
            )

            model.properties()?.onDisplayed()

            // Set selected plan for any component
            applySelectedForPlan(true)

            // The first time, the selected plan can have options that are related to it
            model.presentation?.let { presentation ->
                presentation.selects?.forEach { select ->
                    PLYPresentationViewController.applyDefaultSelectedOptions(select, presentation, model.properties())
                }
            }

            PLYLogger.internalLog("Finished apply selected for Plan after ${launchedTime.elapsedNow()}")

            // Load products for any component
            launch(Dispatchers.Default) {
                PLYPresentationViewController.loadProductsForPlans(model.properties)
            }

            // Load localized or deactivated labels
            launch {
                PLYPresentationViewController.refreshLabelsAfterLoad(model.properties)
            }

            // Retries fetching store products when a store exists, no products are known and the
            // presentation has plans; labels are updated only if that retry finds products.
            if (PLYStoreManager.hasStore() && PLYProductsManager.hasStoreProducts().not() && model.presentation()?.plans()?.isNotEmpty() == true) {
                PLYLogger.w("Trying again to retrieve ${PLYStoreManager.storeType} products to purchase")
                PLYProductsManager.allProducts(true)

                if (PLYProductsManager.hasStoreProducts()) {
                    PLYPresentationViewController.updateAllLabels(model.properties())
                } else {
                    PLYLogger.w("No products were found in ${PLYStoreManager.storeType} to purchase")
                }
            }

            // Focus setup only for TV devices, which getDeviceType reports as "TV".
            if (context.getDeviceType() == "TV") {
                PLYPresentationViewController.setupFocus(model.properties)
            }
            completeOnLoaded(this)
        }
    }

    /**
     * Clears the current selected plan id, then lets the controller select the presentation's
     * default plan vendor id; reset is true only on the first load.
     */
    private suspend fun applySelectedForPlan(reset: Boolean = false) {
        model.properties()?.selectedPlanId = null
        PLYPresentationViewController.applySelectedForPlan(
            null,
            model.presentation?.defaultPlanVendorId,
            reset
        )
    }

    /**
     * The container is shown even before the model exists; once it does, close-button display is
     * enabled and the header button is rebuilt, bypassing its visibility flags.
     */
    fun showHeaderButton() {
        this.buttonContainer?.isVisible = true
        if (this::model.isInitialized) {
            this.model.viewProperties = this.model.viewProperties?.copy(displayCloseButton = true)

            model.presentation?.headerButton()?.let { headerButton ->
                this.displayHeaderButton(headerButton, forceDisplay = true)
            }
        }
    }

    /**
     * Hides the container and records that the close button must not display, so a later
     * non-forced displayHeaderButton keeps it hidden.
     */
    fun hideHeaderButton() {
        this.buttonContainer?.isVisible = false
        if (this::model.isInitialized) {
            this.model.viewProperties = this.model.viewProperties?.copy(displayCloseButton = false)
        }
    }

    /**
     * Set the icon/text button
     */
    internal fun displayHeaderButton(headerButton: HeaderButton, forceDisplay: Boolean = false) {
        // Does nothing without a container. Unless forced, an explicit false from the button's
        // isVisible or from displayCloseButton hides the container; null values count as visible.
        val container = this.buttonContainer ?: return

        if (forceDisplay.not()) {
            if (headerButton.isVisible == false) {
                container.isVisible = false
                return
            }

            if (this.model.viewProperties?.displayCloseButton == false) {
                container.isVisible = false
                return
            }
        }

        // Set button container alignment and margins
        val layoutParams = container.layoutParams as LayoutParams
        // Maps the button alignment to horizontal gravity inside this FrameLayout.
        layoutParams.gravity = when (headerButton.alignment) {
            PLYHeaderButtonAlignment.CENTER -> Gravity.CENTER_HORIZONTAL
            PLYHeaderButtonAlignment.LEADING -> Gravity.START
            PLYHeaderButtonAlignment.TRAILING -> Gravity.END
        }
        container.layoutParams = layoutParams

        // Each tap launches the tap handler in this view's scope on the main thread.
        container.onClick {
            launch { onHeaderButtonTapped(headerButton, this@PLYPresentationView) }
        }

        // Offset the header button by the system bar insets
        ViewCompat.setOnApplyWindowInsetsListener(container) { _, insets ->
            val topMargin = if (Build.VERSION.SDK_INT >= 30) {
                insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
            } else {
                insets.systemWindowInsetTop
            }
            val rightMargin = if (Build.VERSION.SDK_INT >= 30) {
                insets.getInsets(WindowInsetsCompat.Type.navigationBars()).right
            } else {
                insets.systemWindowInsetRight
            }

            // Falls back to 16 converted by px() when the padding dimension resource cannot be
            // found.
            val offset = try {
                resources.getDimensionPixelSize(R.dimen.ply_header_button_padding)
            } catch (notFound: Resources.NotFoundException) { 16.px() }

            val safeTopMargin = when (model.presentation?.displayMode?.type) {
                PLYTransitionType.MODAL,
                PLYTransitionType.DRAWER,
                PLYTransitionType.POPIN -> 0
                else -> {
                    max(0, topMargin - offset)
                }
            }
            val layoutParams = container.layoutParams as LayoutParams
            layoutParams.marginEnd = rightMargin
            layoutParams.topMargin = safeTopMargin
            layoutParams.marginStart = rightMargin
            container.layoutParams = layoutParams

            insets
        }
        ViewCompat.requestApplyInsets(container)

        // Text size defaults to 14 and text color to black when the button text does not specify
        // them.
        headerButton.text?.let {
            buttonText?.text = it.text
            buttonText?.textSize = it.size?.toFloat() ?: 14.0F
            buttonText?.setTextColor(it.colors?.color().parseColor(Color.BLACK))
        }

        // Configure the content color, either the default icon color or the icon specified tint
        if (headerButton.displayDefaultIcon == true) {
            buttonIcon?.imageTintList = ColorStateList.valueOf(
                headerButton.defaultIconTints?.color().parseColor(Color.BLACK)
            )
        } else {
            headerButton.icon?.let { headerIcon ->
                buttonIcon?.let { imageView ->
                    val imageLoader: ImageLoader = CoilImageLoader.get(context)
                    val request = ImageRequest.Builder(imageView.context)
                        .data(headerIcon.url?.url())
                        .target(imageView)
                    request.size((headerIcon.size ?: 24).px())
                    imageLoader.enqueue(request.build())
                }
            }
        }

        // Now manage organization
        container.removeAllViews()
        val spacer = Space(context).apply {
            this.minimumWidth = headerButton.spacerSize.px()
        }
        listOf(
            when (headerButton.iconAlignment) {
                PLYHeaderButtonAlignment.LEADING ->
                    listOf(buttonIcon, spacer, buttonText)

                PLYHeaderButtonAlignment.TRAILING,
                PLYHeaderButtonAlignment.CENTER -> listOf(buttonText, spacer, buttonIcon)

            }
        ).flatten().forEach {
            if (it != null) {
                container.addView(it)
            }
        }

        // And finally configure visibilities
        buttonText?.isVisible = headerButton.text != null
        buttonIcon?.isVisible = headerButton.displayDefaultIcon == true || headerButton.icon != null
        spacer.isVisible = headerButton.text != null &&
                (headerButton.displayDefaultIcon == true || headerButton.icon != null)

        container.isVisible = true
    }

    /**
     * Runs once, guarded by closed. The cleanup coroutine runs on fentenoScope, not on this view's
     * scope.
     */
    private fun onViewDestroyed() {
        if (closed) return

        closed = true

        fentenoScope.launch {
            onViewDestroyedCleanup()
        }

        // Only the root view sends the result callback, and only when no flow is displayed. It
        // also closes the session unless the activity is changing configuration, and clears the
        // loaded properties.
        if (isRootView()) {
            if (PLYFlowManager.currentDisplayedFlow == null) {
                PLYPresentationManager.sendResultCallback(
                    this.callbackResultHandler
                )
            }

            // Close the session only if the activity is not changing configuration
            if (getActivity()?.isChangingConfigurations != true) {
                PLYPresentationManager.sessionClosed()
            }

            PLYPresentationManager.propertiesLoaded = null
        }

        // Dropping the callbacks ensures none of them fires after teardown.
        callbackPaywallClose = null
        callbackPaywallLoaded = null
        callbackResultHandler = null

        // Notifies the topmost remaining listener's presentation that this view was destroyed, so
        // the presentation below can react.
        if (PLYPresentationViewController.listeners.isNotEmpty()) {
            PLYPresentationViewController.listeners.lastOrNull()?.let { listener ->
                listener.properties()?.let { properties ->
                    properties.presentation?.let { presentation ->
                        fentenoScope.launch {
                            onViewDestroyedPresentation(presentation, this@PLYPresentationView, properties)
                        }
                    }
                }
            }
        }
    }

    // Lifecycle

    override fun onCreate(owner: LifecycleOwner) {
        // Keeps the owning activity for getActivity when the lifecycle owner is an Activity.
        super.onCreate(owner)
        if (owner is Activity) {
            lifecycleActivity = owner
        }
    }

    /**
     * Replays an alert parked while the activity was stopped and tells components they are
     * displayed again.
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)

        isActivityStarted = true

        if (this::model.isInitialized) {
            model.waitingAlertMessage?.let {
                displayAlert(it)
                model.waitingAlertMessage = null
            }

            model.properties()?.onDisplayed()
        }
    }

    /**
     * When the activity is finishing and no saved state exists, teardown starts now instead of
     * waiting for the detach; the closed flag then makes the later system detach return early.
     */
    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        val activity = getActivity()
        if (activity != null && activity.isFinishing && savedState == null) {
            PLYLogger.d("Lifecycle onPause with activity finishing detected, Fenteno screen will close")
            onDetachedFromWindow()
        }
    }

    /**
     * Components are told they are hidden, and later alerts are deferred until the next onStart.
     */
    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)

        model.properties()?.onHidden()
        isActivityStarted = false
    }

    /**
     * Releases both activity references so neither this view nor the model keeps the destroyed
     * activity.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)

        lifecycleActivity = null
        model.setActivity(null)
    }

    /**
     * Teardown order: remove the lifecycle observer, destroy the model (kept for a configuration
     * change), stop state collection, then release callbacks and the session in onViewDestroyed
     * before handling the close source.
     */
    override fun onDetachedFromWindow() {
        if (closed) return

        (context as? LifecycleOwner)?.lifecycle?.removeObserver(this)

        val activity = getActivity()
        model.destroy(activity?.isChangingConfigurations ?: false)
        collectJob?.cancel()
        onViewDestroyed()

        // An SDK close with closeAll and no displayed flow closes the remaining presentations. A
        // system close with no displayed flow reports a back-button close for the current
        // properties.
        when (val closeSource = PLYPresentationViewController.closeSource) {
            is CloseSource.SDK -> {
                if (closeSource.closeAll &&
                    PLYFlowManager.currentDisplayedFlow == null
                ) {
                    PLYPresentationViewController.selfClose(true)
                }
            }

            CloseSource.SYSTEM -> {
                if (PLYFlowManager.currentDisplayedFlow == null) {
                    PLYPresentationViewController.sendDummyClose(
                        PLYCloseReason.BACK_SYSTEM,
                        model.properties()
                    )
                }
            }
        }

        // Only the root view resets the close source, so the next paywall starts from the system
        // default.
        if (this.isRootView()) {
            // reset to default system for next paywall
            PLYPresentationViewController.closeSource = CloseSource.SYSTEM
        }

        super.onDetachedFromWindow()
    }

    // Destroys the view model state while the view is attached
    fun purgeViewModelState() {
        if (isAttachedToWindow && this::model.isInitialized) {
            val activity = getActivity()
            model.destroy(activity?.isChangingConfigurations ?: false)
        }
    }

    /**
     * Carries the base view state plus three optional strings; createFromParcel must read them
     * back in the same order writeToParcel writes them.
     */
    private class SavedState(
        private val parcelable: Parcelable?,
        val backgroundColor: String? = null,
        val progressColor: String? = null,
        val presentationId: String? = null
    ) : BaseSavedState(parcelable) {

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(parcelable, flags)
            dest.writeString(backgroundColor)
            dest.writeString(progressColor)
            dest.writeString(presentationId)
        }

        /**
         * Parcelable requires a static creator named CREATOR, which a named companion object
         * provides.
         */
        companion object CREATOR : Parcelable.Creator<SavedState> {
            override fun createFromParcel(parcel: Parcel): SavedState {
                return SavedState(
                    parcel.readParcelable(SavedState::class.java.classLoader),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<SavedState?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Returns the base FrameLayout state unchanged.
     */
    override fun onSaveInstanceState(): Parcelable? {
        return super.onSaveInstanceState()
    }

    /**
     * Starts the intent from the activity when one is available. Otherwise it uses the context
     * with FLAG_ACTIVITY_NEW_TASK, which replaces any flags already set and is needed when
     * starting from a non-activity context. Any failure is logged with errorInfo instead of being
     * thrown.
     */
    private fun launchIntent(intent: Intent, errorInfo: String? = null) {
        try {
            // we use the activity if provided, otherwise we use the context
            val activity = getActivity()
            if (activity != null) {
                activity.startActivity(intent)
            } else {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(intent)
            }
        } catch (exception: Throwable) {
            PLYLogger.e("Unable to open $errorInfo", exception)
        }
    }

    /**
     * Prefers the activity captured by the lifecycle observer and falls back to resolving one from
     * the view's context.
     */
    private fun getActivity(): Activity? {
        return lifecycleActivity ?: context.getActivity()
    }
}
