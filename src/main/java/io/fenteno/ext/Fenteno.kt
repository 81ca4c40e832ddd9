package io.fenteno.ext

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.MainThread
import androidx.annotation.RequiresApi
import androidx.annotation.StyleRes
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import io.fenteno.R
import io.fenteno.billing.Store
import io.fenteno.common.plyString
import io.fenteno.common.fentenoScope
import io.fenteno.common.isTV
import io.fenteno.managers.PLYEventManager
import io.fenteno.managers.PLYIntegrationManager
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYPresentationManager
import io.fenteno.managers.PLYProductsManager
import io.fenteno.managers.PLYSessionManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.managers.PLYUserManager
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYProduct
import io.fenteno.models.PLYPromoOffer
import io.fenteno.models.PLYSubscriptionData
import io.fenteno.storage.PLYPurchasesStorage
import io.fenteno.storage.userData.PLYDynamicOffering
import io.fenteno.storage.userData.PLYUserAttributeSource
import io.fenteno.storage.userData.PLYUserAttributeValue
import io.fenteno.storage.userData.PLYUserDataStorage
import io.fenteno.views.toISO8601
import io.fenteno.views.PLYPurchaseFragment
import io.fenteno.views.flows.PLYFlowManager
import io.fenteno.views.presentation.PLYPresentationView
import io.fenteno.views.presentation.PLYPresentationViewController
import io.fenteno.views.presentation.PLYThemeMode
import io.fenteno.views.subscriptions.PLYSubscriptionsFragment
import io.fenteno.views.subscriptions.tv.PLYSubscriptionsTvFragment
import java.time.Instant
import java.util.Date
import java.util.EnumMap
import java.util.HashMap
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

object Fenteno {

    internal var apiKey: String? = null

    @JvmStatic
    var purchaseListener: PurchaseListener? = null

    @JvmStatic
    var userAttributeListener: UserAttributeListener? = null

    @JvmStatic
    var uiHandler: PLYUIHandler? = null

    internal val mutableDataPurchase = MutableLiveData<PLYPlan>()

    @JvmStatic
    var eventListener: EventListener? = null

    @JvmStatic
    internal var environment: PLYAPIEnvironment = PLYAPIEnvironment.Production
        set(value) {
            field = value
            // Reset network if already initialized
            if (PLYManager.isInitialized()) {
                PLYManager.resetNetwork()
            }
        }

    @JvmStatic
    val anonymousUserId: String? by lazy {
        PLYManager.storage.anonymousUserId
    }

    @JvmStatic
    var networkTimeOut: Long = 10

    @JvmStatic
    var lottieView: (() -> ImageView)? = null

    @JvmStatic
    var playerView: Any? = null

    @JvmStatic
    var logLevel: LogLevel = LogLevel.ERROR

    @JvmStatic
    var readyToOpenDeeplink: Boolean = false
        set(value) {
            field = value
            // Setting this to true after init flushes any deep links queued while it was false.
            // Before init the flag is only stored.
            if (PLYManager.isInitialized()) {
                PLYDeeplinkManager.openDeepLinks()
            }
        }

    @JvmStatic
    var language: Locale? = null

    @JvmStatic
    var recordLogs: Boolean = false

    @JvmStatic
    var appTechnology: PLYAppTechnology = PLYAppTechnology.NATIVE

    @JvmStatic
    var sdkBridgeVersion: String? = null

    @JvmStatic
    val sdkVersion: String = "5.6.0"

    @JvmStatic
    var runningMode: PLYRunningMode = PLYRunningMode.Full

    /*
    * Login to Fenteno with your own userId
    * @param userId The userId to login with
    * @param callback The callback to be notified of the login result
    * */
    @JvmStatic
    fun userLogin(userId: String,
                  callback: ((shouldRefreshReceipt: Boolean) -> Unit)? = null
    ) = PLYUserManager.loginUser(userId, callback)

    /*
    * Logout from Fenteno
    * @param clearUserAttributes If true, the user attributes will be cleared
    * */
    @JvmStatic
    fun userLogout(clearUserAttributes: Boolean = true) = PLYUserManager.logoutUser(clearUserAttributes)

    /*
    * Check if the user is anonymous
    * @return true if the user has no userId
    * */
    @JvmStatic
    fun isAnonymous(): Boolean = PLYManager.storage.vendorUserId == null

    /*
    * Add a logger to receive Fenteno logs
    * @param logging The logger to add
    * */
    @JvmStatic
    fun addLogger(logging: PLYLogging) {
        PLYLogger.loggers.add(logging)
    }

    @JvmStatic
    fun livePurchase(): LiveData<PLYPlan> {
        return mutableDataPurchase
    }

    val purchaseStateLiveData: LiveData<State?>
        get() = PLYStoreManager.purchaseStateLiveData

    val purchaseState: StateFlow<State?>
        get() = PLYStoreManager.purchaseState

    @JvmOverloads
    @JvmStatic
    fun start(initialized: ((Boolean, PLYError?) -> Unit)? = null) {
        PLYLogger.d("Start SDK")

        // Configuration runs asynchronously, so start() returns before the SDK is configured.
        // Success is reported only through the callback, or through isStarted().
        fentenoScope.launch {
            try {
                PLYManager.configure(initialized)
            } catch (ex: Exception) {
                PLYLogger.e("Unable to configure Fenteno ${ex.message}", ex)
                // Only a thrown exception reports failure here; other failures are left to
                // configure() to report through the same callback.
                initialized?.invoke(false, PLYError.Unknown(ex))
            }
        }
    }

    @JvmStatic
    fun isStarted() = PLYManager.isConfigured()

    @JvmStatic
    fun close() {
        // reset all states
        PLYLogger.w("Closing Fenteno SDK, you will need to call Fenteno.start() to use it again.")
        // Listeners and the player view are dropped before PLYManager.close(), so any events
        // emitted while closing reach no app listener. userAttributeListener is not cleared.
        this.eventListener = null
        this.uiHandler = null
        this.purchaseListener = null
        this.playerView = null

        //close SDK
        PLYManager.close()
    }

    @JvmStatic
    fun closeAllScreens() {
        PLYPresentationViewController.processActionClose(true, PLYPresentationViewController.current)
    }

    @JvmStatic
    var isDebugMode: Boolean
        get() = PLYSessionManager.debugModeEnabled
        set(value) {
            PLYSessionManager.debugModeEnabled = value
        }

    @JvmOverloads
    @JvmStatic
    fun presentationView(
        context: Context,
        placementId: String? = null,
        properties: PLYPresentationProperties = PLYPresentationProperties(),
        callback: ((result: PLYProductViewResult, plan: PLYPlan?) -> Unit)? = null
    ): PLYPresentationView = getPresentationView(
        fenteno = this,
        context = context,
        properties = properties.copy(
            placementId = placementId ?: properties.placementId,
            displayMethod = PresentationDisplayMethod.CONTROLLER
        ),
        callback = callback
    )

    internal fun presentationView(
        context: Context,
        placementId: String? = null,
        properties: PLYPresentationProperties = PLYPresentationProperties(),
        displayMode: PLYPresentationDisplayMode,
        invalidateCache: Boolean = true,
        callback: ((result: PLYProductViewResult, plan: PLYPlan?) -> Unit)? = null
    ): PLYPresentationView = getPresentationView(
        fenteno = this,
        context = context,
        displayMode = displayMode,
        properties = properties.copy(
            placementId = placementId ?: properties.placementId,
            displayMethod = PresentationDisplayMethod.CONTROLLER
        ),
        callback = callback,
        invalidateCache = invalidateCache
    )

    // region Presentation
    @JvmOverloads
    @JvmStatic
    fun fetchPresentation(
        placementId: String? = null,
        properties: PLYPresentationProperties = PLYPresentationProperties(),
        callback: (PLYPresentation?, PLYError?) -> Unit
    ) {
        fentenoScope.launch(Dispatchers.Main) {
            try {
                val presentation = fetchAsyncPresentation(
                    properties = properties.copy(
                        placementId = placementId ?: properties.placementId
                    )
                )

                callback(presentation, null)
            } catch (ex: Throwable) {
                if (ex is PLYError) {
                    callback(null, ex)
                } else {
                    callback(null, PLYError.Unknown(Exception(ex)))
                }
            }
        }
    }

    @JvmStatic
    fun clientPresentationDisplayed(presentation: PLYPresentation) {
        // Only CLIENT presentations are forwarded; any other type is logged and ignored.
        if (presentation.type != PLYPresentationType.CLIENT) {
            PLYLogger.e("The method clientPresentationDisplayed() is used to notify Fenteno that you are displaying one of your own paywall but the presentation you passed in your parameters is a Fenteno presentation.")
            return
        }
        PLYPresentationManager.presentationDisplayed(presentation)
    }

    @JvmStatic
    fun clientPresentationClosed(presentation: PLYPresentation) {
        PLYPresentationManager.presentationClosed(presentation)
    }

    @JvmStatic
    fun allProducts(onSuccess: (products: List<PLYProduct>) -> Unit, onError: (Throwable) -> Unit) {
        fentenoScope.launch(Dispatchers.Main) {
            try {
                onSuccess(allProducts())
            } catch (ex: Throwable) {
                onError(ex)
            }
        }
    }

    @JvmStatic
    fun allProducts(callback: ProductsListener) {
       allProducts(
            onSuccess = { callback.onSuccess(it) },
            onError = { callback.onFailure(it) }
       )
    }

    suspend fun allProducts(): List<PLYProduct> {
        // The argument true is passed on every call, so each lookup by product or plan goes
        // through a full product fetch.
        return PLYProductsManager.allProducts(true)
    }

    suspend fun product(vendorId: String): PLYProduct? {
        // Returns null when no product matches; the first match wins if vendor ids repeat.
        return allProducts().firstOrNull { it.vendorId == vendorId }
    }

    @JvmStatic
    fun product(vendorId: String, onSuccess: (product: PLYProduct?) -> Unit, onError: (Throwable) -> Unit) {
        fentenoScope.launch(Dispatchers.Main) {
            try {
                onSuccess(product(vendorId))
            } catch (ex: Throwable) {
                onError(ex)
            }
        }
    }

    @JvmStatic
    fun product(vendorId: String, callback: ProductListener) {
        product(
            vendorId = vendorId,
            onSuccess = { callback.onSuccess(it) },
            onError = { callback.onFailure(it) }
        )
    }

    suspend fun plan(vendorId: String?): PLYPlan? {
        // A null vendorId returns null without fetching products at all.
        return vendorId?.run {
            this@Fenteno.allProducts().flatMap { product -> product.plans }.firstOrNull { plan -> plan.vendorId == vendorId }
        }
    }

    @JvmStatic
    fun plan(vendorId: String?, onSuccess: (plan: PLYPlan?) -> Unit, onError: (Throwable) -> Unit) {
        fentenoScope.launch(Dispatchers.Main) {
            try {
                onSuccess(plan(vendorId))
            } catch (ex: Throwable) {
                onError(ex)
            }
        }
    }

    @JvmStatic
    fun plan(vendorId: String, callback: PlanListener) {
        plan(
            vendorId = vendorId,
            onSuccess = { callback.onSuccess(it) },
            onError = { callback.onFailure(it) }
        )
    }

    suspend fun plan(sku: String, basePlanId: String?): PLYPlan? {
        // The match needs both the productId equal to sku and the same base plan, as judged by
        // sameBasePlan, which also handles a null basePlanId.
        return allProducts().flatMap { product -> product.plans }.firstOrNull { it.productId == sku && it.sameBasePlan(basePlanId) }
    }

    @JvmStatic
    fun plan(sku: String, basePlanId: String?, onSuccess: (plan: PLYPlan?) -> Unit, onError: (Throwable) -> Unit) {
        fentenoScope.launch(Dispatchers.Main) {
            try {
                onSuccess(plan(sku, basePlanId))
            } catch (ex: Throwable) {
                onError(ex)
            }
        }
    }

    @JvmStatic
    fun purchase(
        activity: Activity,
        plan: PLYPlan,
        offer: PLYPromoOffer? = null,
        contentId: String? = null,
        onSuccess: ((plan: PLYPlan) -> Unit)? = null,
        onError: ((error: PLYError) -> Unit)? = null
    ) {
        // In a running mode that cannot validate transactions, only onError gets
        // PLYError.Configuration, and no store handler or content id is set.
        if (!runningMode.checkCanValidateTransaction()) {
            onError?.invoke(PLYError.Configuration)
            return
        }

        // Handlers and the content id are stored on shared managers before the purchase starts, so
        // a second purchase started before the first finishes replaces the first one's callbacks.
        PLYStoreManager.setContentId(contentId)
        PLYStoreManager.setPurchaseResultHandler(onSuccess)
        PLYStoreManager.setPurchaseErrorHandler(onError)
        PLYEvent.contentId = contentId
        PLYManager.purchase(
            activity = activity,
            plan = plan,
            promoOffer = offer
        )
    }

    @JvmStatic
    fun restoreAllProducts(
        onSuccess: ((plan: PLYPlan) -> Unit)? = null,
        onError: ((error: PLYError) -> Unit)? = null
    ) {
        if (!runningMode.checkCanValidateTransaction()) {
            onError?.invoke(PLYError.Configuration)
            return
        }

        PLYStoreManager.setPurchaseResultHandler(onSuccess)
        PLYStoreManager.setPurchaseErrorHandler(onError)
        // false means a user-triggered restore; silentRestoreAllProducts passes true.
        PLYManager.restorePurchases(false)
    }

    @JvmStatic
    fun silentRestoreAllProducts(
        onSuccess: ((plan: PLYPlan) -> Unit)? = null,
        onError: ((error: PLYError) -> Unit)? = null
    ) {
        if (!runningMode.checkCanValidateTransaction()) {
            onError?.invoke(PLYError.Configuration)
            return
        }

        PLYStoreManager.setPurchaseResultHandler(onSuccess)
        PLYStoreManager.setPurchaseErrorHandler(onError)
        PLYManager.restorePurchases(true)
    }

    @JvmStatic
    fun synchronize() {
        // Returns silently, with no callback or error, when the running mode cannot observe
        // transactions.
        if (! runningMode.checkCanObserveTransaction()) return

        PLYManager.synchronizePurchases()
    }

    @JvmStatic
    fun displaySubscriptionCancellationInstruction(activity: Activity, @StyleRes themeId: Int = 0) {

        val messageText = SpannableString(activity.plyString(R.string.ply_unsubscribe_google_content))
        // The links must be added to the text before it is shown, and the TextView's movement
        // method must be set after show(), because the message view exists only then. Without
        // LinkMovementMethod the links render but cannot be tapped.
        Linkify.addLinks(messageText, Linkify.ALL)
        val dialog = AlertDialog.Builder(activity, themeId)
            .setTitle(activity.plyString(R.string.ply_unsubscribe_google_title))
            .setMessage(messageText)
            .setPositiveButton(activity.plyString(R.string.ply_unsubscribe_google_button)) { dialog, _ ->
                dialog?.dismiss()
            }
            .create()
        dialog.show()
        (dialog.findViewById(android.R.id.message) as? TextView)?.movementMethod =
            LinkMovementMethod.getInstance()
    }

    @JvmStatic
    fun subscriptionsFragment(): PLYPurchaseFragment? {
        // Returns null only when the running mode cannot validate transactions. Without a context
        // it falls back to the phone fragment, never the TV one.
        if (!runningMode.checkCanValidateTransaction()) return null

        return PLYManager.safeContext?.let { context ->
            if (context.isTV()) {
                PLYSubscriptionsTvFragment()
            } else {
                PLYSubscriptionsFragment()
            }
        } ?: PLYSubscriptionsFragment()
    }
    // endregion

    // region Subscriptions
    @JvmStatic
    @MainThread
    fun userSubscriptions(invalidateCache: Boolean = false, callback: SubscriptionsListener) {
        userSubscriptions(
            invalidateCache = invalidateCache,
            onSuccess = { callback.onSuccess(it) },
            onError = { callback.onFailure(it) }
        )
    }

    @JvmStatic
    @MainThread
    fun userSubscriptions(invalidateCache: Boolean = false, onSuccess: (subscriptions: List<PLYSubscriptionData>) -> Unit, onError: (Throwable) -> Unit) {
        fentenoScope.launch(Dispatchers.Main) {
            try {
                // Callbacks run on Main. The @MainThread annotation only documents the expected
                // caller thread; it does not enforce it.
                onSuccess(userSubscriptions(invalidateCache))
            } catch (ex: Throwable) {
                onError(ex)
            }
        }
    }

    suspend fun userSubscriptions(invalidateCache: Boolean = false): List<PLYSubscriptionData> {
        return PLYManager.getActiveSubscriptions(invalidateCache = invalidateCache)
    }

    fun userSubscriptionsHistory(invalidateCache: Boolean = false, callback: SubscriptionsListener) {
        userSubscriptionsHistory(
            invalidateCache = invalidateCache,
            onSuccess = { callback.onSuccess(it) },
            onError = { callback.onFailure(it) }
        )
    }

    fun userSubscriptionsHistory(invalidateCache: Boolean = false, onSuccess: (subscriptions: List<PLYSubscriptionData>) -> Unit, onError: (Throwable) -> Unit) {
        fentenoScope.launch(Dispatchers.Main) {
            try {
                onSuccess(userSubscriptionsHistory(invalidateCache))
            } catch (ex: Throwable) {
                onError(ex)
            }
        }
    }

    suspend fun userSubscriptionsHistory(invalidateCache: Boolean = false): List<PLYSubscriptionData> {
        return PLYManager.getExpiredSubscriptions(invalidateCache = invalidateCache)
    }

    @Deprecated(level = DeprecationLevel.WARNING, message = "Use userSubscriptionsHistory() instead as it is not accessible with Google Play Billing v8" )
    fun purchaseHistory(): List<PLYPlan> {
        return try {
            // Any failure reading stored purchases yields an empty list, so isPastSubscriber()
            // then returns false rather than throwing.
            PLYPurchasesStorage.purchases()
        } catch (ex: Throwable) {
            PLYLogger.e("Unable to retrieve purchase history due to ${ex.message}", ex)
            emptyList()
        }
    }

    @Deprecated(level = DeprecationLevel.WARNING, message = "Use userSubscriptionsHistory() instead as it is not accessible with Google Play Billing v8" )
    fun isPastSubscriber(): Boolean {
        return purchaseHistory().any {
            it.type == DistributionType.RENEWING_SUBSCRIPTION || it.type == DistributionType.NON_RENEWING_SUBSCRIPTION
        }
    }

    @JvmStatic
    fun isDeeplinkHandled(deeplink: Uri, activity: Activity? = null): Boolean {
        return PLYDeeplinkManager.handle(deeplink, activity)
    }

    @JvmStatic
    fun getBuiltInAttributes() = PLYSessionManager.sessionStorageToMap().filterKeys { it != "ply_identifiers_as_public_id" }

    @JvmStatic
    fun getBuiltInAttribute(key: String): Any? = PLYSessionManager.sessionStorageToMap()[key]

    @JvmStatic
    fun setAttribute(attribute: Attribute, value: String) {
        // When third-party integrations are disallowed by privacy purposes, the attribute is
        // dropped and only logged; nothing is queued for later.
        if (PLYManager.privacyManager.disallowThirdPartyIntegrations()) {
            PLYLogger.log("Failed to add external integration for $attribute with $value.", IllegalStateException("External Integrations are disabled from Privacy dataProcessingPurposes"))
            return
        }
        // The pair is copied into an EnumMap keyed by Attribute before being handed to the
        // integration manager.
        PLYIntegrationManager.setAttributes(hashMapOf(attribute to value).toMap(EnumMap(Attribute::class.java)))
    }

    @JvmStatic
    fun setAttributes(attributes: HashMap<Attribute, String>) {
        if (PLYManager.privacyManager.disallowThirdPartyIntegrations()) {
            PLYLogger.log("Failed to add external integrations", IllegalStateException("External Integrations are disabled from Privacy dataProcessingPurposes"))
            return
        }
        PLYIntegrationManager.setAttributes(attributes.toMap(EnumMap(Attribute::class.java)))
    }

    @JvmStatic
    fun setPaywallActionsInterceptor(handler: ((PLYPresentationInfo?, PLYPresentationAction, PLYPresentationActionParameters, onProcessAction: (Boolean) -> Unit) -> Unit)?) {
        PLYPresentationViewController.setPaywallActionHandler(handler)
    }

    @JvmStatic
    fun setPaywallActionsInterceptor(handler: PLYPaywallActionListener) {
        PLYPresentationViewController.setPaywallActionHandler(handler = { info, action, parameters, processAction ->
            handler.onAction(
                paywallInfos = info,
                action = action,
                parameters = parameters,
                onProcessAction = object : PLYProcessActionListener {
                    override fun processAction(proceed: Boolean) {
                        processAction.invoke(proceed)
                    }
                }
            )
        })
    }

    @JvmStatic
    fun setDefaultPresentationResultHandler(handler: (result: PLYProductViewResult, plan: PLYPlan?) -> Unit) {
        PLYPresentationViewController.setDefaultCallbackResultHandler(handler)
    }

    @JvmStatic
    fun setCustomScreenProvider(provider: PLYCustomScreenProvider?) {
        PLYFlowManager.customScreenProvider = provider
    }

    @JvmStatic
    fun userDidConsumeSubscriptionContent() {
        PLYEventManager.newEvent(PLYEvent.SubscriptionContentUsed())
    }
    // endregion

    // region Logs
    @JvmStatic
    fun retrieveLogs(): List<String?> {
        return PLYLogger.logs
    }
    // endregion

    // region User attributes
    /*
    * Get a specific attribute value from the current user
    * @param key The attribute key
    * @return The attribute value represented as String, Int, Boolean, List<String>, List<Int, etc.
    * */
    @JvmStatic
    fun userAttribute(key: String) = PLYUserDataStorage.getUserAttribute(key)

    /**
     * Get all attributes from the current user which has been defined for the current application
     * @return The map of all user attributes
     */
    @JvmStatic
    fun userAttributes() = PLYUserDataStorage.getUserAttributes()

    /**
     * Set a specific attribute value for the current user
     * @param key The attribute key
     * @param value The attribute value represented as String
     * @param processingLegalBasis The reason why this attribute is set by your application, default is [PLYDataProcessingLegalBasis.OPTIONAL]
     */
    @JvmStatic
    fun setUserAttribute(key: String, value: String, processingLegalBasis: PLYDataProcessingLegalBasis = PLYDataProcessingLegalBasis.OPTIONAL) {
        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.StringValue(value), processingLegalBasis)
    }

    /**
     * Set a specific attribute value for the current user
     * @param key The attribute key
     * @param value The attribute value represented as Int
     * @param processingLegalBasis The reason why this attribute is set by your application, default is [PLYDataProcessingLegalBasis.OPTIONAL]
     */
    @JvmStatic
    fun setUserAttribute(key: String, value: Int, processingLegalBasis: PLYDataProcessingLegalBasis = PLYDataProcessingLegalBasis.OPTIONAL) {
        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.IntValue(value), processingLegalBasis)
    }

    /**
     * Set a specific attribute value for the current user
     * @param key The attribute key
     * @param value The attribute value represented as Float
     * @param processingLegalBasis The reason why this attribute is set by your application, default is [PLYDataProcessingLegalBasis.OPTIONAL]
     */
    @JvmStatic
    fun setUserAttribute(key: String, value: Float, processingLegalBasis: PLYDataProcessingLegalBasis = PLYDataProcessingLegalBasis.OPTIONAL) {
        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.FloatValue(value), processingLegalBasis)
    }

    /**
     * Set a specific attribute value for the current user
     * @param key The attribute key
     * @param value The attribute value represented as Boolean
     * @param processingLegalBasis The reason why this attribute is set by your application, default is [PLYDataProcessingLegalBasis.OPTIONAL]
     */
    @JvmStatic
    fun setUserAttribute(key: String, value: Boolean, processingLegalBasis: PLYDataProcessingLegalBasis = PLYDataProcessingLegalBasis.OPTIONAL) {
        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.BooleanValue(value), processingLegalBasis)
    }

    /**
     * Set a specific attribute value for the current user
     * @param key The attribute key
     * @param value The attribute value represented as Date
     * @param processingLegalBasis The reason why this attribute is set by your application, default is [PLYDataProcessingLegalBasis.OPTIONAL]
     */
    @JvmStatic
    fun setUserAttribute(key: String, value: Date, processingLegalBasis: PLYDataProcessingLegalBasis = PLYDataProcessingLegalBasis.OPTIONAL) {
        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.DateValue(value.toISO8601()), processingLegalBasis)
    }

    /**
     * Set a specific attribute value for the current user
     * @param key The attribute key
     * @param value The attribute value represented as Instant (for a Date + Time value)
     * @param processingLegalBasis The reason why this attribute is set by your application, default is [PLYDataProcessingLegalBasis.OPTIONAL]
     */
    @RequiresApi(Build.VERSION_CODES.O)
    @JvmStatic
    fun setUserAttribute(key: String, value: Instant, processingLegalBasis: PLYDataProcessingLegalBasis = PLYDataProcessingLegalBasis.OPTIONAL) {
        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.InstantValue(value.toString()), processingLegalBasis)
    }

    /**
     * Set a specific attribute value for the current user
     * @param key The attribute key
     * @param values The attribute value represented as Array of String
     * @param processingLegalBasis The reason why this attribute is set by your application, default is [PLYDataProcessingLegalBasis.OPTIONAL]
     */
    @JvmStatic
    fun setUserAttribute(key: String, values: Array<String>, processingLegalBasis: PLYDataProcessingLegalBasis = PLYDataProcessingLegalBasis.OPTIONAL) {
        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.StringArrayValue(values.toList()), processingLegalBasis)
    }

    /**
     * Set a specific attribute value for the current user
     * @param key The attribute key
     * @param values The attribute value represented as Array of Int
     * @param processingLegalBasis The reason why this attribute is set by your application, default is [PLYDataProcessingLegalBasis.OPTIONAL]
     */
    @JvmStatic
    fun setUserAttribute(key: String, values: Array<Int>, processingLegalBasis: PLYDataProcessingLegalBasis = PLYDataProcessingLegalBasis.OPTIONAL) {
        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.IntArrayValue(values.toList()), processingLegalBasis)
    }

    /**
     * Set a specific attribute value for the current user
     * @param key The attribute key
     * @param values The attribute value represented as Array of Float
     * @param processingLegalBasis The reason why this attribute is set by your application, default is [PLYDataProcessingLegalBasis.OPTIONAL]
     */
    @JvmStatic
    fun setUserAttribute(key: String, values: Array<Float>, processingLegalBasis: PLYDataProcessingLegalBasis = PLYDataProcessingLegalBasis.OPTIONAL) {
        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.FloatArrayValue(values.toList()), processingLegalBasis)
    }

    /**
     * Set a specific attribute value for the current user
     * @param key The attribute key
     * @param values The attribute value represented as Array of Boolean
     * @param processingLegalBasis The reason why this attribute is set by your application, default is [PLYDataProcessingLegalBasis.OPTIONAL]
     */
    @JvmStatic
    fun setUserAttribute(key: String, values: Array<Boolean>, processingLegalBasis: PLYDataProcessingLegalBasis = PLYDataProcessingLegalBasis.OPTIONAL) {
        PLYUserDataStorage.setUserAttribute(key, PLYUserAttributeValue.BooleanArrayValue(values.toList()), processingLegalBasis)
    }

    /**
     * Set multiple attributes values for the current user
     * @param map The map with the attribute key and the corresponding attribute value, where the attribute value can be represented as String, Int, Float, Boolean, Date, Instant or an Array of String, Int, Float or Boolean
     * @param processingLegalBasis The reason why this attribute is set by your application, default is [PLYDataProcessingLegalBasis.OPTIONAL]
     */
    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun setUserAttributes(map: Map<String, Any>, processingLegalBasis: PLYDataProcessingLegalBasis = PLYDataProcessingLegalBasis.OPTIONAL) {
        for (entry in map.entries) {
            when (val value = entry.value) {
                is String -> setUserAttribute(entry.key, value, processingLegalBasis)
                is Int -> setUserAttribute(entry.key, value, processingLegalBasis)
                is Float -> setUserAttribute(entry.key, value, processingLegalBasis)
                is Boolean -> setUserAttribute(entry.key, value, processingLegalBasis)
                is Date -> setUserAttribute(entry.key, value, processingLegalBasis)
                is Array<*> -> when {
                    // Checks run in order and all() is true for an empty array, so an empty array
                    // is always stored as a String array. An array of mixed element types is
                    // skipped without any log.
                    value.all { it is String } -> setUserAttribute(entry.key, value as Array<String>, processingLegalBasis)
                    value.all { it is Int } -> setUserAttribute(entry.key, value as Array<Int>, processingLegalBasis)
                    value.all { it is Float } -> setUserAttribute(entry.key, value as Array<Float>, processingLegalBasis)
                    value.all { it is Boolean } -> setUserAttribute(entry.key, value as Array<Boolean>, processingLegalBasis)
                    else -> Unit
                }
                else -> {
                    // Instant is checked here rather than as a when branch, so the java.time class
                    // is only referenced on API 26 and above. Below that, an Instant gets the
                    // unsupported-type warning.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && value is Instant) {
                        setUserAttribute(entry.key, value, processingLegalBasis)
                    } else {
                        PLYLogger.log("Only the following object types are supported: String, Int, Float, Boolean and Date", null, LogLevel.WARN)
                    }
                }
            }
        }
    }

    /**
     * Add value to the current user attribute
     * @param key The attribute key
     * @param value The attribute value represented as integer
     * @param processingLegalBasis The reason why this attribute is set by your application, default is [PLYDataProcessingLegalBasis.OPTIONAL]
     */
    @JvmOverloads
    @JvmStatic
    fun incrementUserAttribute(key: String, value: Int = 1, processingLegalBasis: PLYDataProcessingLegalBasis = PLYDataProcessingLegalBasis.OPTIONAL) {
        // A missing attribute counts as 0, so incrementing key "visits" by 1 when it is unset
        // stores 1. A non-Int value aborts with an error and is left unchanged. The sum is plain
        // Int arithmetic, so it wraps on overflow.
        val currentPrice: Int = when (val value = userAttribute(key)) {
            null -> 0
            is Int -> value
            else -> {
                PLYLogger.e("The user attribute $key is not an integer")
                return
            }
        }
        setUserAttribute(key, currentPrice + value, processingLegalBasis)
    }

    /**
     * Decrement value from the current user attribute
     * @param key The attribute key
     * @param value The attribute value represented as integer
     * @param processingLegalBasis The reason why this attribute is set by your application, default is [PLYDataProcessingLegalBasis.OPTIONAL]
     */
    @JvmOverloads
    @JvmStatic
    fun decrementUserAttribute(key: String, value: Int = 1, processingLegalBasis: PLYDataProcessingLegalBasis = PLYDataProcessingLegalBasis.OPTIONAL) {

        // Same rules as increment: unset counts as 0, so decrementing by 1 stores -1. There is no
        // lower bound, and the subtraction wraps on Int overflow.
        val currentTotal: Int = when (val value = userAttribute(key)) {
            null -> 0
            is Int -> value
            else -> {
                PLYLogger.e("The user attribute $key is not an integer")
                return
            }
        }
        setUserAttribute(key, currentTotal - value, processingLegalBasis)
    }

    /**
     * Clear all user attributes from Fenteno SDK
     */
    @JvmStatic
    fun clearUserAttributes() {
        PLYUserDataStorage.clearUserAttributes()
    }

    /**
     * Clear a single user attribute from Fenteno SDK
     */
    @JvmStatic
    fun clearUserAttribute(key: String) {
        // Only the CLIENT source is removed for this key.
        PLYUserDataStorage.removeUserAttribute(key, PLYUserAttributeSource.CLIENT)
    }

    fun clearBuiltInAttributes() {
        // This clears screens, campaigns and session data together; user attributes themselves are
        // kept.
        PLYUserDataStorage.clearScreens()
        PLYUserDataStorage.clearCampaigns()
        PLYSessionManager.clearAll()
    }

    // endregion

    // region Privacy
    /**
     * Forces a specific processing to be refused.
     *
     * @param purposes the purposes which are not authorized by your app.
     *
     * These purposes are passed to `setDataProcessingPurposes` of the privacy manager.
     */
    fun revokeDataProcessingConsent(purposes: Set<PLYDataProcessingPurpose>) {
        // The given set replaces the privacy manager's purposes through setDataProcessingPurposes.
        PLYManager.privacyManager.setDataProcessingPurposes(purposes)
    }

    // endregion

    // region Dynamic Offerings

    /**
     * Set a dynamic offering for the given reference
     * @param reference The dynamic offering reference
     * @param planVendorId The dynamic offering plan vendor ID
     * @param offerVendorId The dynamic offering offer vendor ID
     */
    suspend fun setDynamicOffering(reference: String, planVendorId: String, offerVendorId: String? = null): Boolean {
        return PLYUserDataStorage.setDynamicOffering(reference, planVendorId, offerVendorId)
    }

    @JvmStatic
    fun setDynamicOffering(reference: String, planVendorId: String, offerVendorId: String? = null, callback: (Boolean) -> Unit) {
        fentenoScope.launch(Dispatchers.Main) {
            try {
                callback(
                    setDynamicOffering(
                    reference = reference,
                    planVendorId = planVendorId,
                    offerVendorId = offerVendorId
                ))
            } catch (ex: Throwable) {
                // Any failure, including cancellation, is reported as false; the error itself is
                // not passed on.
                callback(false)
            }
        }
    }

    /**
     * Get the list of dynamic offerings
     * @return The list of dynamic offerings
     */
    suspend fun getDynamicOfferings(): List<PLYDynamicOffering> {
        return PLYUserDataStorage.getDynamicOfferings()
    }

    /**
     * Get the list of dynamic offerings
     * @param callback The callback with the list of dynamic offerings
     */
    @JvmStatic
    fun getDynamicOfferings(callback: (List<PLYDynamicOffering>) -> Unit) {
        fentenoScope.launch(Dispatchers.Main) {
            try {
                callback(getDynamicOfferings())
            } catch (ex: Throwable) {
                // Failures are reported as an empty list, which the caller cannot tell apart from
                // having no offerings.
                callback(emptyList())
            }
        }
    }

    /**
     * Remove a dynamic offering for the given reference
     * @param reference The dynamic offering reference
     */
    @JvmStatic
    fun removeDynamicOffering(reference: String) {
        PLYUserDataStorage.removeDynamicOffering(reference)
    }

    /**
     * Clear all dynamic offerings
     */
    @JvmStatic
    fun clearDynamicOfferings() {
        PLYUserDataStorage.clearDynamicOfferings()
    }

    // endregion

    // region Theme

    /**
     * Set the theme mode for the current user
     */
    @JvmStatic
    fun setThemeMode(mode: PLYThemeMode) {
        PLYPresentationManager.setCurrentThemeMode(mode)
    }

    /**
     * Get the theme mode for the current user
     */
    @JvmStatic
    fun getThemeMode() = PLYPresentationManager.getCurrentThemeMode()

    // endregion

    class Builder(private val context: Context) {

        private var apiKey: String? = null
        private var readyToOpenDeeplink: Boolean = false
        private var userId: String? = null
        private val stores = mutableListOf<Store>()
        private var logLevel: LogLevel = LogLevel.ERROR
        private var runningMode: PLYRunningMode = PLYRunningMode.Full

        // The application context is held rather than the given one, so an Activity passed in is
        // not retained by PLYManager.
        init {
            PLYManager.setContext(context.applicationContext)
        }

        fun getContext(): Context = context

        /**
         * Set your Fenteno API key.
         */
        fun apiKey(apiKey: String) = apply {
            this.apiKey = apiKey
        }

        /**
         * Set your Fenteno userId.
         */
        fun userId(userId: String?) = apply {
            this.userId = userId
        }

        /**
         * Pass access to at least one store in order to perform purchases
         */
        fun stores(list: List<Store>) = apply {
            this.stores.addAll(list)
        }

        /**
         * Set the log level
         */
        fun logLevel(level: LogLevel) = apply {
            this.logLevel = level
        }

        /**
         * Set true when you are ready to open deep links.
         */
        fun readyToOpenDeeplink(ready: Boolean) = apply {
            this.readyToOpenDeeplink = ready
        }

        /**
         * Set the running mode of the SDK
         * @see PLYRunningMode
         */
        fun runningMode(runningMode: PLYRunningMode) = apply {
            this.runningMode = runningMode
        }

        /**
         * Instantiate Fenteno SDK singleton with the given parameters
         */
        fun build(): Fenteno {
            // The context is set again even though init already did it, so build() leaves
            // PLYManager pointing at this builder's application context even if another Builder
            // was created after this one.
            PLYManager.setContext(context.applicationContext)
            Fenteno.apiKey = apiKey
            // Stores are appended to the shared list rather than replacing it, so calling build()
            // more than once adds the same stores again.
            PLYStoreManager.availableStores.addAll(stores)
            PLYSessionManager.register()
            // Login runs before logLevel is applied, so any logs it emits are filtered by the
            // level already in place, not by the builder's level.
            userId?.let { PLYUserManager.loginUser(it, null) }
            Fenteno.logLevel = logLevel
            // This goes through the Fenteno setter, so if PLYManager is already initialized,
            // pending deep links are opened right away.
            Fenteno.readyToOpenDeeplink = readyToOpenDeeplink
            Fenteno.runningMode = runningMode

            // An empty store list is allowed; it only logs. Purchases then have no store to go
            // through.
            if (stores.isEmpty()) PLYLogger.i("No stores set, in-app purchases will not be supported by Fenteno SDK")

            return Fenteno
        }
    }
}
