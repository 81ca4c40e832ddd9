/*
 * Wraps the Google Play BillingClient and turns its callbacks into a single StateFlow of State
 * values that other parts of the program observe. A caller first calls connect, which builds the
 * client and starts the connection, with this class as both the purchase listener and the
 * connection listener. The billing callbacks then move mutableState through Setup, Error,
 * ValidatePurchase and similar states. Suspend helpers query product details, owned purchases and
 * history, and consume a purchase. Restore and synchronize run on the repository's coroutine scope
 * and report back on the main dispatcher. Every query reads the lateinit billingclient, so connect
 * must run before any of them.
 */
package io.fenteno.google

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchaseHistoryResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResult
import com.android.billingclient.api.queryProductDetails
import com.android.billingclient.api.queryPurchaseHistory
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import io.fenteno.R
import io.fenteno.common.PLYCoroutineScope
import io.fenteno.common.plyString
import io.fenteno.common.sha256
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYPurchaseState
import io.fenteno.ext.Fenteno
import io.fenteno.ext.State
import io.fenteno.managers.PLYEventManager
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYSessionManager
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlanUpdatePolicy
import io.fenteno.models.PLYPurchaseReceipt
import io.fenteno.models.PricingInfo
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.resume
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * One instance owns one BillingClient at a time and rebuilds it whenever connect finds it not
 * ready; the same object receives purchase updates, setup results and disconnects.
 */
class BillingRepository (
    private val context: Context
) : PurchasesUpdatedListener, BillingClientStateListener, PLYCoroutineScope {

    /**
     * Optional observer of connection events; it is kept until a disconnect, removeListener or a
     * later connect call replaces it.
     */
    private var listener: BillingListener? = null
    /**
     * Job required by PLYCoroutineScope; restore and synchronizePurchases launch their coroutines
     * on this scope.
     */
    override val job: CompletableJob = Job()

    /**
     * Single source of truth for billing progress; StateFlow keeps only the latest value and skips
     * a value equal to the current one, so quick successive updates may reach a collector as only
     * the last.
     */
    private val mutableState = MutableStateFlow<State>(State.Disconnected)
    val state: StateFlow<State> get() = mutableState.asStateFlow()

    /**
     * A null billingListener keeps the listener already set instead of clearing it.
     */
    fun connect(billingListener: BillingListener? = null) {
        if(billingListener != null) {
            listener = billingListener
        }

        // Also replaces a client that was built but is no longer ready, so every reconnect gets a
        // fresh BillingClient.
        if(!isReady()) {
            this.billingclient = instantiateBillingClient()
            billingclient.startConnection(this)
        }
    }

    fun disconnect() {
        PLYLogger.d("[GooglePlay] Store is disconnected")

        // The listener is cleared before the connection ends, so it no longer receives
        // onDisconnected or onSetup calls made through this instance.
        listener = null
        mutableState.value = State.Disconnected

        // The check guards the lateinit property, which throws if read before connect has ever
        // run.
        if(this::billingclient.isInitialized) {
            billingclient.endConnection()
        }
    }

    fun updateState(newState: State) {
        mutableState.value = newState
    }

    /**
     * Assigned only in connect; the query, consume and purchase methods read it directly and throw
     * UninitializedPropertyAccessException if connect was never called.
     */
    internal lateinit var billingclient: BillingClient

    /**
     * Inputs for one purchase. previousPurchase, previousPurchaseToken and prorationMode matter
     * only when replacing an existing subscription.
     */
    data class PurchaseParameters(
        val activity: Activity,
        val offer: ProductDetails.SubscriptionOfferDetails? = null,
        val productDetails: ProductDetails,
        val previousPurchase: Purchase? = null,
        val previousPurchaseToken: String? = null,
        val prorationMode: PLYPlanUpdatePolicy? = null
    )

    /**
     * Builds the flow parameters and then launches the Play purchase screen, possibly after a
     * reconnect; the outcome arrives later through onPurchasesUpdated, not as a return value.
     */
    fun launchBillingFlow(purchaseParams: PurchaseParameters) {
        val productDetails = purchaseParams.productDetails
        productDetails.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()

        // Use the offer token of the selected offer when there is one
        val formattedOffer = BillingFlowParams.ProductDetailsParams.newBuilder().apply {
            // Without an offer, no offer token is set on the product details parameters.
            setProductDetails(productDetails)
            purchaseParams.offer?.let {
                setOfferToken(it.offerToken)
            }
        }.build()

        val billingFlowParams = BillingFlowParams.newBuilder().apply {
            setProductDetailsParamsList(listOf(formattedOffer))
            // Both identifiers are sent as SHA-256 hashes; the profile id is attached only when a
            // vendor user id exists and is non-empty.
            setObfuscatedAccountId(Fenteno.anonymousUserId.sha256())
            PLYManager.storage.vendorUserId?.takeIf { it.isNotEmpty() }?.let {
                setObfuscatedProfileId(it.sha256())
            }
        }

        /**
         * The update parameters are added only when both the previous purchase and its token are
         * present; only the token is passed to the builder.
         */
        purchaseParams.previousPurchase?.let { _ ->
            purchaseParams.previousPurchaseToken?.let { _ ->
                try {
                    billingFlowParams.setSubscriptionUpdateParams(
                        BillingFlowParams.SubscriptionUpdateParams.newBuilder().apply {
                            setOldPurchaseToken(purchaseParams.previousPurchaseToken)
                            setSubscriptionReplacementMode(
                                when (purchaseParams.prorationMode) {
                                    PLYPlanUpdatePolicy.IMMEDIATE_WITH_TIME_PRORATION ->    BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION
                                    PLYPlanUpdatePolicy.IMMEDIATE_AND_CHARGE_PRORATED_PRICE -> BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_PRORATED_PRICE
                                    PLYPlanUpdatePolicy.IMMEDIATE_WITHOUT_PRORATION -> BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITHOUT_PRORATION
                                    PLYPlanUpdatePolicy.DEFERRED -> BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.DEFERRED
                                    PLYPlanUpdatePolicy.IMMEDIATE_AND_CHARGE_FULL_PRICE -> BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE
                                    else -> BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.WITH_TIME_PRORATION
                                }
                            )
                        }.build()
                    )
                } catch (t: Throwable) {
                    // On failure the state becomes Error(-2) and the method returns before any
                    // purchase screen is launched.
                    PLYLogger.e("[GooglePlay] Proration mode not supported for this version of Google Play Billing", t)
                    mutableState.value = State.Error(-2)
                    return
                }
            }
        }

        /**
         * When the client is not ready, this reconnects and runs the launch about 2 seconds later;
         * otherwise it launches at once.
         */
        RetryPolicies.taskExecutionRetryPolicy(billingclient, this, this) {
            billingclient.launchBillingFlow(purchaseParams.activity, billingFlowParams.build())
        }
    }

    /**
     * Purchase callback from Play. Nothing happens when the running mode says transactions cannot
     * be validated, and no state is emitted in that case.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (!Fenteno.runningMode.checkCanValidateTransaction()) {
            PLYLogger.d("Purchase ignored from Google Play Store because Fenteno cannot validate transaction")
            return
        }

        // Each listed failure code, along with the literal -1, becomes State.Error carrying the
        // code and the debug message.
        when (billingResult.responseCode) {
            /**
             * Billing error codes
             */
            BillingClient.BillingResponseCode.ERROR,
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
            BillingClient.BillingResponseCode.USER_CANCELED,
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            -1 ->
            {
                PLYLogger.e("[GooglePlay] Purchase error : ${billingResult.responseCode} ${billingResult.debugMessage}")
                mutableState.value = State.Error(billingResult.responseCode, billingResult.debugMessage)
            }

            BillingClient.BillingResponseCode.OK -> {
                // OK with a null or empty list is treated as a deferred purchase; a non-empty list
                // is passed on for validation.
                if(purchases != null && purchases.isNotEmpty()) {
                    processPurchases(purchases)
                } else {
                    mutableState.value = State.PurchaseDeferred()
                }
            }

            /**
             * Invalid app configuration
             */
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                PLYLogger.e("[GooglePlay] Purchase error : ${billingResult.responseCode} ${billingResult.debugMessage}")
                PLYLogger.e(String.format("[GooglePlay] %s %s %s",
                        "Your app's configuration may be incorrect. Review in the Google PlayConsole. ",
                        "Possible causes of this error include: APK is not signed with ",
                        "release key; SKU productId mismatch or users subscriptions not able to change due to waiting plan migration."))
                // The state carries a localized message from resources, while the log keeps the
                // raw debug message.
                mutableState.value = State.Error(billingResult.responseCode, context.plyString(R.string.ply_in_app_client_invalid_error))
            }

            /**
             * Valid errors
             */
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // Both ITEM_ALREADY_OWNED and ITEM_NOT_OWNED set a dedicated state rather than
                // Error, so observers can react to them, for example by restoring.
                mutableState.value = State.AlreadyPurchased
                PLYLogger.d("[GooglePlay] Product already bought")
            }

            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                mutableState.value = State.ItemNotOwned
                PLYLogger.d("[GooglePlay] Product not owned, restoration in progress")
            }

            else -> {}
        }
    }

    /**
     * Emits one ValidatePurchase state per purchase, in list order. Only the first product id of
     * each purchase is used, and the price is set to 0.0. For two purchases A and B, the state
     * goes to ValidatePurchase(A) and then ValidatePurchase(B), and a slow collector may see only
     * B.
     */
    private fun processPurchases(purchases: List<Purchase>, isRestoration: Boolean = false) {
        purchases.forEach { purchase ->
            val purchaseReceipt = PLYPurchaseReceipt(
                productId = purchase.products.first(),
                purchaseToken = purchase.purchaseToken,
                pricingInfo = PricingInfo(
                    0.0,
                    quantity = purchase.quantity
                ),
                purchaseState = when(purchase.purchaseState) {
                    // Any Play state other than PURCHASED or PENDING maps to UNKNOWN.
                    Purchase.PurchaseState.PURCHASED -> PLYPurchaseState.PURCHASED
                    Purchase.PurchaseState.PENDING -> PLYPurchaseState.PENDING
                    else -> PLYPurchaseState.UNKNOWN
                }
            )

            mutableState.value = State.ValidatePurchase(purchaseReceipt, isRestoration)
        }
    }

    /**
     * The listener is notified once and then dropped, so a reconnect must pass it to connect
     * again.
     */
    override fun onBillingServiceDisconnected() {
        mutableState.value = State.Disconnected
        listener?.onDisconnected()
        listener = null

        PLYLogger.d("[GooglePlay] Store is disconnected")
    }

    /**
     * Process-wide object, so its counter is shared by every BillingRepository instance.
     */
    object RetryPolicies {

        internal const val maxRetry = 5
        /**
         * Starts at 1 and is set back to 1 whenever setup succeeds.
         */
        internal var retryCounter = AtomicInteger(1)
        internal const val baseDelayMillis = 500
        private const val taskDelay = 2000L

        fun resetConnectionRetryPolicyCounter() {
            retryCounter.set(1)
        }

        /**
         * Runs the block once on the main dispatcher in a new scope with its own Job, so
         * cancelling the repository's job does not cancel it.
         */
        fun connectionRetryPolicy(block: ( () -> Unit )) {
            val backgroundScope = CoroutineScope(Job() + Dispatchers.Main)
            backgroundScope.launch { block() }
        }

        /**
         * When the client is not ready, this starts a connection and schedules the task on the
         * main looper after taskDelay (2000 ms). The task runs whether or not setup has finished
         * by then. When the client is ready, the task runs at once on the calling thread.
         */
        fun taskExecutionRetryPolicy(
            billingClient: BillingClient,
            listener: BillingRepository,
            scope: CoroutineScope,
            task: (() -> Unit)
        ) {
            if(!billingClient.isReady) {
                billingClient.startConnection(listener)
                Handler(Looper.getMainLooper()).postDelayed({ task() }, taskDelay)
            } else {
                task()
            }
        }

    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {

        when(billingResult.responseCode) {
            // These codes are only logged; the state and the listener are left unchanged, so
            // observers stay in their previous state.
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED,
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED,
            BillingClient.BillingResponseCode.USER_CANCELED,
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE,
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE,
            BillingClient.BillingResponseCode.DEVELOPER_ERROR,
            BillingClient.BillingResponseCode.ERROR,
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED,
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> {
                PLYLogger.e("[GooglePlay] Billing setup has failed with code: ${billingResult.responseCode} with message ${billingResult.debugMessage}")
            }
            /**
             * Success
             */
            BillingClient.BillingResponseCode.OK -> {

                PLYLogger.d("[GooglePlay] Store is connected")
                // Setup is emitted before the listener callback, so a listener that reads state
                // already sees Setup.
                mutableState.value = State.Setup

                listener?.onSetup()

                // A successful setup resets the shared counter back to 1.
                RetryPolicies.resetConnectionRetryPolicyCounter()

                val params = GetBillingConfigParams
                    .newBuilder()
                    .build()

                // The country code is stored only when the config call returns OK with a non-null
                // config; on failure it is left as it was.
                billingclient.getBillingConfigAsync(params) { billingResult, billingConfig ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && billingConfig != null) {
                        PLYSessionManager.storeCountryCode = billingConfig.countryCode
                    }
                }
            }
            /**
             * Special error
             */
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                PLYLogger.e("[GooglePlay] Billing is not available on this device. ${billingResult.debugMessage}")
                // BILLING_UNAVAILABLE is the only setup failure that changes state, posts an event
                // and notifies the listener.
                mutableState.value = State.NotAvailable
                PLYEventManager.newEvent(
                    PLYEvent.InAppNotAvailable(
                        IllegalStateException(billingResult.debugMessage)
                    )
                )

                listener?.onBillingNotAvailable(PLYError.InvalidStoreVersion(billingResult.debugMessage))
            }

            else -> {}
        }
    }

    private fun instantiateBillingClient(): BillingClient {
        // Pending purchases are enabled, so a purchase can arrive in the PENDING state that
        // processPurchases maps to PLYPurchaseState.PENDING.
        val billingClient = BillingClient
            .newBuilder(context)
            .setListener(this)
            .enablePendingPurchases()
            .build()

        return billingClient
    }

    /**
     * Runs on the IO dispatcher and switches to Main for every state change. The returned Job lets
     * the caller wait for it or cancel it.
     */
    fun restore(triedToPurchaseProductId: String?, isSilent: Boolean): Job = launch (Dispatchers.IO) {
        PLYLogger.d("Restoring purchases")

        var purchases: List<Purchase>? = null
        try {
            purchases = queryPurchasesAsync()
        } catch (e: Throwable) {
            // Restore failed
            withContext(Dispatchers.Main) {
                // Only an IllegalStateException with one of the listed messages gets a specific
                // label; anything else logs n/a.
                val debugMessage = when ((e as? IllegalStateException)?.message) {
                    "ItemNotOwned" -> {"not owned"}
                    "ItemUnavailable" -> { "unavailable"}
                    "ServiceUnavailable" -> { "service unavailable"}
                    "ItemAlreadyOwned" -> { "already owned"}
                    else -> { "n/a" }
                }
                PLYLogger.d("[GooglePlay] product is $debugMessage, try to restore without load products")

                // This return leaves only the withContext block, so the RestoreFailed event below
                // is still posted when isSilent is true.
                if(isSilent) return@withContext

                mutableState.value = State.Restored
            }
            PLYEventManager.newEvent(
                PLYEvent.RestoreFailed(
                    error = PLYError.RestorationFailedWithError(e),
                    plan = null
                )
            )
        }

        // purchases is still null after a caught failure, so that path lands here too. When not
        // silent, the state goes Restored and then RestoreFailed(NoProductToRestore).
        if(purchases.isNullOrEmpty()) {
            withContext(Dispatchers.Main) {
                if(isSilent) return@withContext

                mutableState.value = State.RestoreFailed(PLYError.NoProductToRestore)
                PLYEventManager.newEvent(
                    PLYEvent.RestoreFailed(
                        error = PLYError.NoProductToRestore,
                        plan = null
                    )
                )
            }
        } else {
            PLYLogger.d("[GooglePlay] Products purchased found: ${purchases.joinToString(separator = ",", transform = { it.products.joinToString() })}")

            withContext(Dispatchers.Main) {
                // Restored is set even for a silent restore, before the purchases are handled.
                mutableState.value = State.Restored

                when (isSilent) {
                    // A silent restore sends the purchases through validation with isRestoration
                    // true; a visible one hands them to PLYManager.unlockContent together with the
                    // product id the user tried to buy.
                    true -> processPurchases(purchases, isSilent)
                    else -> PLYManager.unlockContent(
                        products = purchases,
                        productIdToPurchase = triedToPurchaseProductId
                    )
                }
            }
        }
    }

    /**
     * Quiet variant of restore. It emits no Restored or RestoreFailed state, and on success
     * validates the purchases as restorations. The callback runs on the IO dispatcher, and only
     * when the query throws.
     */
    fun synchronizePurchases(auto: Boolean, callback: ((PLYError) -> Unit)?) : Job = launch (Dispatchers.IO) {
        PLYLogger.d("Synchronize purchases")

        var purchases: List<Purchase>? = null

        try {
            purchases = queryPurchasesAsync()
        } catch (e: Throwable) {
            // Restore failed
            callback?.invoke(PLYError.RestorationFailedWithError(e))
        }

        if(!purchases.isNullOrEmpty()) {
            PLYLogger.d("[GooglePlay] Products purchased found: ${purchases.joinToString(separator = ",", transform = { it.products.joinToString() })}")
            withContext(Dispatchers.Main) {
                processPurchases(purchases, true)
            }
        }
    }

    @Throws(PLYError.InvalidStoreVersion::class, IllegalAccessException::class)
    suspend fun queryProductsDetails(productType: String, skuList: List<String>): List<ProductDetails> {
        // Fails early with InvalidStoreVersion when the Play Store on the device does not support
        // product details.
        val billingResponseCode = billingclient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS).responseCode
        if(billingResponseCode != BillingClient.BillingResponseCode.OK) {
            throw PLYError.InvalidStoreVersion("Product details are not supported")
        }

        val productList = skuList.map { productId ->
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(productType)
                .build()
        }

        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
            .setProductList(productList)
            .build()

        // Exceptions from the query become null here and are turned into IllegalAccessException
        // below, together with any non-OK response.
        val productDetailsResult: ProductDetailsResult? = withContext(Dispatchers.IO) {
            try {
                billingclient.queryProductDetails(queryProductDetailsParams)
            } catch (e: Exception) {
                PLYLogger.e("[GooglePlay] Unable to fetch products details", e)
                null
            }
        }

        if(productDetailsResult == null || productDetailsResult.billingResult?.responseCode != BillingClient.BillingResponseCode.OK) {
            // The message joins the code and debug text, for example "3 - Billing unavailable";
            // both parts read null when the query threw.
            val message = "${productDetailsResult?.billingResult?.responseCode} - ${productDetailsResult?.billingResult?.debugMessage}"
            PLYLogger.d("[GooglePlay] Fetch products failed with response: ${productDetailsResult?.billingResult?.responseCode}")
            throw IllegalAccessException(message)
        }

        val products = productDetailsResult.productDetailsList
        PLYLogger.d("[GooglePlay] $productType found: ${products?.joinToString(separator = ",", transform = { it.productId })}")

        // A null product list from an OK response is returned as an empty list.
        return productDetailsResult.productDetailsList ?: listOf()
    }

    @Throws(IllegalAccessException::class)
    private suspend fun querySkuDetails(productType: String, skuList: List<String>): List<SkuDetails> {
        val result: SkuDetailsResult? = withContext(Dispatchers.IO) {
            try {
                val params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(productType)
                    .build()

                billingclient.querySkuDetails(params)
            } catch (e: Exception) {
                PLYLogger.e("[GooglePlay] Unable to fetch products details", e)
                null
            }
        }

        if(result == null || result.billingResult?.responseCode != BillingClient.BillingResponseCode.OK) {
            val message = "${result?.billingResult?.responseCode} - ${result?.billingResult?.debugMessage}"
            PLYLogger.d("[GooglePlay] Fetch products failed with response: ${result?.billingResult?.responseCode}")
            throw IllegalAccessException(message)
        }

        val products = result.skuDetailsList
        PLYLogger.d("[GooglePlay] $productType found: ${products?.joinToString(separator = ",", transform = { it.sku })}")

        return result.skuDetailsList ?: listOf()
    }

    suspend fun getHistory(productType: String): List<PurchaseHistoryRecord> {
        // Any throwable, including errors from building the params, becomes null and then an
        // IllegalStateException.
        val result: PurchaseHistoryResult? = withContext(Dispatchers.IO) {
            try {
                val params = QueryPurchaseHistoryParams.newBuilder()
                    .setProductType(productType)
                    .build()

                billingclient.queryPurchaseHistory(
                    params
                )
            } catch (e: Throwable) {
                PLYLogger.e("[GooglePlay] Unable to fetch purchase history", e)
                null
            }
        }

        if (result == null || result.billingResult?.responseCode != BillingClient.BillingResponseCode.OK) {
            throw IllegalStateException("${result?.billingResult?.responseCode} - ${result?.billingResult?.debugMessage}")
        }

        return result.purchaseHistoryRecordList ?: listOf()
    }

    /**
     * Callbacks for connection events: onSetup after a successful setup, onDisconnected when the
     * service drops, and onBillingNotAvailable when billing is unavailable.
     */
    interface BillingListener {
        fun onSetup()
        fun onDisconnected()
        fun onBillingNotAvailable(error: PLYError)
    }

    @Deprecated("Use getSubscriptionsAsync and getInappPurhasesAsync")
    suspend fun queryPurchasesAsync(): List<Purchase> {
        val purchases = mutableListOf<Purchase>()
        return try {
            if (isSubscriptionSupported()) {
                val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
                val resultSubs = billingclient.queryPurchasesAsync(params)
                // TODO What make sense ? if response is not OK or if list is null / empty?
                purchases.addAll(resultSubs.purchasesList ?: emptyList())
            }
            val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
            val resultProducts = billingclient.queryPurchasesAsync(params)
            // TODO What make sense ? if response is not OK or if list is null / empty?
            purchases.addAll(resultProducts.purchasesList ?: emptyList())
            purchases
        } catch (e: Throwable) {
            PLYLogger.e("[GooglePlay] Unable to fetch purchases", e)
            return emptyList()
        }
    }

    /**
     * Returns an empty list both when subscriptions are unsupported and when the query throws; as
     * a side effect, lack of support sets an Error state.
     */
    suspend fun getSubscriptionsAsync(): List<Purchase> {
        return try {
            val purchases = mutableListOf<Purchase>()
            if (isSubscriptionSupported()) {
                val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
                val resultSubs = billingclient.queryPurchasesAsync(params)
                // TODO What make sense ? if response is not OK or if list is null / empty?
                purchases.addAll(resultSubs.purchasesList ?: emptyList())
            }
            purchases
        } catch (e: Exception) {
            PLYLogger.e("[GooglePlay] Unable to fetch subscriptions", e)
            emptyList()
        }

    }

    /**
     * In-app purchases only; the response code is not checked, and a null list becomes empty.
     */
    suspend fun getInAppPurchasesAsync(): List<Purchase> {
        return try {
            val purchases = mutableListOf<Purchase>()
            val params = QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
            val resultProducts = billingclient.queryPurchasesAsync(params)
            // TODO What make sense ? if response is not OK or if list is null / empty?
            purchases.addAll(resultProducts.purchasesList ?: emptyList())
            purchases
        } catch (e: Exception) {
            PLYLogger.e("[GooglePlay] Unable to fetch in app purchases", e)
            emptyList()
        }
    }

    /**
     * Besides returning the flag, this sets State.Error with the code whenever subscriptions are
     * unsupported, so a plain query can change the observed state.
     */
    private fun isSubscriptionSupported(): Boolean {
        val billingResult = billingclient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            PLYLogger.w("[GooglePlay] Subscription is not supported by user : ${billingResult.responseCode}")
            mutableState.value = State.Error(billingResult.responseCode)
        }
        return billingResult.responseCode == BillingClient.BillingResponseCode.OK
    }

    fun isReady(): Boolean {
        // Returns false rather than throwing when connect has never built a client.
        if(this::billingclient.isInitialized) {
            if (billingclient.isReady) return true
        }
        return false
    }

    /**
     * Returns true only on an OK response. If Play does not answer within 5000 ms, withTimeout
     * throws TimeoutCancellationException instead of returning false.
     */
    suspend fun consume(purchaseToken: String): Boolean {
        return withTimeout(5000) {
            suspendCancellableCoroutine { continuation ->
                val params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchaseToken)
                    .build()

                billingclient.consumeAsync(params) { billingResult, _ ->
                    if (continuation.isActive) {
                        continuation.resume(billingResult.responseCode == BillingClient.BillingResponseCode.OK)
                    }
                }
            }
        }
    }

    /**
     * Only drops the callback target; the connection and the state are left unchanged.
     */
    fun removeListener() {
        listener = null
    }
}
