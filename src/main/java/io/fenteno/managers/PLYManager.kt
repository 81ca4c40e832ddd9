/*
 * Central singleton behind the SDK. It holds the application context and builds storage, privacy,
 * backend and configuration objects lazily on first use, and all of them depend on setContext
 * having run. Configuration, subscription fetching and restore validation call the backend on the
 * IO dispatcher, while purchases and restores go to PLYStoreManager. close() drops the built
 * objects so the next access rebuilds them, and it also clears session and store state.
 */
package io.fenteno.managers

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import com.android.billingclient.api.Purchase
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.State
import io.fenteno.models.PLYError
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYProduct
import io.fenteno.models.PLYPromoOffer
import io.fenteno.models.PLYSubscriptionData
import io.fenteno.models.toExpiredSubscriptionData
import io.fenteno.models.toSubscriptionData
import io.fenteno.network.AnalyticsInterceptor
import io.fenteno.network.PLYApiRepository
import io.fenteno.storage.PLYActiveSubscriptionsStorage
import io.fenteno.storage.PLYExpiredSubscriptionsStorage
import io.fenteno.storage.PLYStorage
import io.fenteno.storage.userData.PLYUserDataStorage
import io.fenteno.common.fentenoScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Interceptor

/** Holds the SDK's context, storage, backend and configuration, and runs purchases. */
@SuppressLint("StaticFieldLeak")
internal object PLYManager {
    private var _context: Context? = null
    val context: Context get() = requireContext()
    val appContext: Context? get() = _context
    val safeContext: Context? get() = _context

    /**
     * Every lazily built dependency goes through this call, so any access before setContext throws
     * PLYError.Application.
     */
    fun requireContext(): Context = _context ?: throw PLYError.Application("Fenteno SDK not initialized: no context")

    fun setContext(context: Context) {
        // Keeping the application context stops the singleton from holding an activity. The
        // fallback covers a context whose applicationContext is null.
        _context = context.applicationContext ?: context
    }

    fun isInitialized(): Boolean = _context != null

    private var _storage: PLYStorage? = null
    /**
     * Built from the context on first use and then kept. close() does not drop it, so the same
     * storage survives a close.
     */
    val storage: PLYStorage
        get() = _storage ?: PLYStorage(requireContext()).also { _storage = it }

    private var _privacyManager: PLYPrivacyManager? = null
    /**
     * Built on first use; close() clears it, so a fresh one is built afterwards.
     */
    val privacyManager: PLYPrivacyManager
        get() = _privacyManager ?: PLYPrivacyManager(PLYUserDataStorage).also { _privacyManager = it }

    // synchronized: start() and other work (a user-data save) may ask at once, and a second manager would fetch the
    // configuration again, which the request throttle refuses
    private var _apiService: PLYApiRepository? = null
    val apiService: PLYApiRepository
        @Synchronized get() = _apiService ?: PLYApiRepository(storage).also { _apiService = it }

    val analyticsInterceptor: Interceptor by lazy { AnalyticsInterceptor() }

    val coilImageLoader: coil.ImageLoader by lazy { coil.ImageLoader(requireContext()) }

    private var _configurationManager: PLYConfigurationManager? = null
    private val configurationManager: PLYConfigurationManager
        /**
         * Synchronized like apiService, so concurrent first calls share one manager. Reading
         * apiService inside takes the same object monitor again, which Java's reentrant monitors
         * allow.
         */
        @Synchronized get() = _configurationManager ?: PLYConfigurationManager(storage, apiService).also { _configurationManager = it }

    /** (configured, what is missing). */
    fun isConfigured(): Pair<Boolean, String?> = when {
        !isInitialized() -> false to "context"
        io.fenteno.ext.Fenteno.apiKey.isNullOrBlank() -> false to "apiKey"
        else -> configurationManager.isConfigured() to "configuration"
    }

    suspend fun configure(callback: ((Boolean, PLYError?) -> Unit)?) {
        // The callback is set before configuring so it receives the outcome of this run.
        configurationManager.setCallback(callback)
        configurationManager.configure()
    }

    suspend fun configure(): Boolean {
        configurationManager.configure()
        // Reports the state after configuring rather than any result from configure() itself.
        return isConfigured().first
    }

    /** Starts a configuration that waited for the app to come to the foreground. */
    fun onApplicationVisible() {
        // Reads the backing field instead of the getter, so no manager is built just to be asked.
        if (_configurationManager?.waitingToConfigure == true) configurationManager.startConfiguration()
    }

    suspend fun init(callback: ((Boolean, PLYError?) -> Unit)?) {
        configurationManager.setCallback(callback)
        configurationManager.init()
    }

    fun resetNetwork() {
        // Only resets a service that already exists; none is built here.
        _apiService?.reset()
    }

    fun close() {
        // _storage is kept, and everything built on top of it is rebuilt on the next access.
        _configurationManager?.cancel()
        _configurationManager = null
        _apiService = null
        _privacyManager = null
        PLYSessionManager.clearStorage()
        PLYStoreManager.close()
    }

    /** Runs a backend call on the IO dispatcher. */
    suspend fun <T> network(block: suspend () -> T): T = withContext(Dispatchers.IO) { block() }

    fun purchase(activity: Activity, plan: PLYPlan?, promoOffer: PLYPromoOffer? = null) {
        if (plan == null) {
            // A missing plan fails through the store's state flow. Because PurchaseFailed is a
            // shared object, apply sets its error just before it is published.
            PLYStoreManager.updateState(State.PurchaseFailed.apply { error = PLYError.ProductNotFound })
            return
        }
        PLYStoreManager.purchase(activity, plan, promoOffer)
    }

    fun restorePurchases(isSilent: Boolean) = PLYStoreManager.restore(isSilent)

    fun synchronizePurchases() = PLYStoreManager.synchronizePurchases(false) { error ->
        PLYLogger.e("Synchronization failed: ${error.message}", error)
    }

    suspend fun getActiveSubscriptions(invalidateCache: Boolean): List<PLYSubscriptionData> {
        fetchSubscriptions(invalidateCache)
        return PLYActiveSubscriptionsStorage.subscriptions().orEmpty()
    }

    suspend fun getExpiredSubscriptions(invalidateCache: Boolean): List<PLYSubscriptionData> {
        fetchSubscriptions(invalidateCache)
        return PLYExpiredSubscriptionsStorage.expiredSubscriptions()
    }

    suspend fun getInternalUserSubscriptions(): List<PLYSubscriptionData>? = PLYActiveSubscriptionsStorage.subscriptions()

    private suspend fun fetchSubscriptions(invalidateCache: Boolean) {
        // Configures first if needed; when the SDK is still unconfigured this throws
        // PLYError.Configuration without calling the backend.
        if (!configure()) throw PLYError.Configuration
        val response = network { apiService.getSubscriptions(invalidateCache) }
        val body = response.body()
        // A failed response or empty body throws PLYError.Network with the HTTP code and error
        // text, and storage keeps its previous lists.
        if (!response.isSuccessful || body == null) throw PLYError.Network(response.code(), response.errorBody()?.string())
        // Active and expired lists are stored from the same response, so both reflect a single
        // fetch.
        PLYActiveSubscriptionsStorage.set(body.toSubscriptionData())
        PLYExpiredSubscriptionsStorage.set(body.toExpiredSubscriptionData())
    }

    /**
     * Returns the first stored product that lists a plan with the same id, or null.
     */
    fun productForPlan(plan: PLYPlan): PLYProduct? = storage.products.firstOrNull { product -> product.plans.any { it.id == plan.id } }

    /** Restored purchases: each is validated by the backend; the first validated plan completes the restore. */
    fun unlockContent(products: List<Purchase>, productIdToPurchase: String?) {
        // Runs in the SDK scope, so the caller returns at once and the outcome arrives only as a
        // published state.
        fentenoScope.launch {
            var restored: PLYPlan? = null
            for (purchase in products) {
                // Only the first product id of each purchase is sent, and purchases without one
                // are skipped.
                val productId = purchase.products.firstOrNull() ?: continue
                // An exception or a non-success response counts as not validated and the loop
                // continues, so one failing receipt does not stop the others.
                val ok = runCatching { network { apiService.sendReceipt(productId, purchase.purchaseToken, true) }.isSuccessful }.getOrDefault(false)
                // Every purchase is still sent, but the first validated purchase that maps to a
                // plan decides the result. For example, with three purchases where the second and
                // third validate, the second one's plan is restored.
                if (ok && restored == null) restored = PLYProductsManager.getPlanFromStoreProductId(productId)
            }
            // If no validated purchase maps to a plan, the restore fails with NoProductsToRestore.
            PLYStoreManager.updateState(
                if (restored != null) State.RestorationComplete(restored, false)
                else State.RestorationFailed(false, PLYError.NoProductsToRestore)
            )
        }
    }
}
