/*
 * Keeps the SDK's state in two places. User ids, flags, tokens and tracked events go to a private
 * SharedPreferences file and survive restarts. The configuration, products, campaigns and triggers
 * from the backend live only in PLYStorage's memory. PLYActiveSubscriptionsStorage mirrors the
 * backend's active subscriptions into a JSON file under filesDir/ply, and PLYPurchasesStorage
 * holds purchased plans in memory only. Every preference write uses apply(), so later reads see it
 * at once while it reaches disk in the background.
 */
package io.fenteno.storage

import android.content.Context
import android.content.SharedPreferences
import io.fenteno.models.PLYAsset
import io.fenteno.models.PLYCampaign
import io.fenteno.models.PLYProduct
import io.fenteno.models.PLYSubscriptionData
import io.fenteno.models.PLYTrigger
import io.fenteno.network.PLYJsonProvider
import io.fenteno.models.PLYPlan
import io.fenteno.storage.userSubscriptions.PLYUserSubscriptions
import java.io.File
import java.util.UUID
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/** SDK settings sent by the backend with the configuration. */
@Serializable
data class PLYConfiguration(
    @SerialName("auto_import") val autoImport: Boolean = false,
    @SerialName("auto_import_retry_count") val autoImportRetryCount: Int = 3,
    @SerialName("auto_import_retry_time_threshold") val autoImportRetryTimeThreshold: Long = 86400,
    @SerialName("offering_max_number") val offeringMaxNumber: Int = 10,
    @SerialName("user_subscription_auto_fetch_activated") val userSubscriptionAutoFetchActivated: Boolean = false,
    @SerialName("web_checkout_receipt_status_polling_frequency") val webCheckoutReceiptStatusPollingFrequency: Int = 5,
    @SerialName("web_checkout_receipt_validation_timeout") val webCheckoutReceiptValidationTimeout: Long = 60,
    @SerialName("tracked_events") val trackedEvents: List<String> = emptyList(),
    @SerialName("assets_to_prefetch") val assetsToPrefetch: List<PLYAsset> = emptyList(),
    @SerialName("request_limitation_threshold") val requestLimitationThreshold: Double = 1.0,
)

/** What GET configuration answers. */
@Serializable
internal data class PLYConfigurationResponse(
    val configuration: PLYConfiguration = PLYConfiguration(),
    val products: List<PLYProduct> = emptyList(),
    val campaigns: List<PLYCampaign> = emptyList(),
    val triggers: List<PLYTrigger> = emptyList(),
)

/** The SDK's persistent state: user ids and flags in SharedPreferences, backend data in memory. */
class PLYStorage internal constructor(context: Context) {
    /**
     * One preferences file backs every property below, and clear() empties all of it except the
     * anonymous id.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("io.fenteno.storage", Context.MODE_PRIVATE)

    /**
     * Defaults until a configuration response is stored; clear() puts these defaults back.
     */
    var configuration: PLYConfiguration = PLYConfiguration()
    var products: List<PLYProduct> = emptyList()
    internal var campaigns: List<PLYCampaign> = emptyList()
    var triggers: List<PLYTrigger> = emptyList()

    /**
     * Created on first read and written back at once, so every later read returns the same id, and
     * clear() preserves it.
     */
    val anonymousUserId: String
        get() = prefs.getString(KEY_ANONYMOUS_ID, null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString(KEY_ANONYMOUS_ID, it).apply()
        }
    /**
     * Setting null removes the key, since SharedPreferences treats a null string that way, so the
     * getter returns null again.
     */
    var vendorUserId: String?
        get() = prefs.getString("vendor_user_id", null)
        set(value) = prefs.edit().putString("vendor_user_id", value).apply()
    var autoImportDone: Boolean
        get() = prefs.getBoolean("auto_import_done", false)
        set(value) = prefs.edit().putBoolean("auto_import_done", value).apply()
    var autoImportRetryCount: Int
        get() = prefs.getInt("auto_import_retry_count", 0)
        set(value) = prefs.edit().putInt("auto_import_retry_count", value).apply()
    var autoImportRetryDate: String?
        get() = prefs.getString("auto_import_retry_date", null)
        set(value) = prefs.edit().putString("auto_import_retry_date", value).apply()
    var lastCallSubscription: String?
        get() = prefs.getString("last_call_subscription", null)
        set(value) = prefs.edit().putString("last_call_subscription", value).apply()
    var hasPurchased: Boolean
        get() = prefs.getBoolean("has_purchased", false)
        set(value) = prefs.edit().putBoolean("has_purchased", value).apply()
    /**
     * -1 means no version code has been stored yet.
     */
    var clientVersionCode: Long
        get() = prefs.getLong("client_version_code", -1)
        set(value) = prefs.edit().putLong("client_version_code", value).apply()
    var appInstalledAt: String?
        get() = prefs.getString("app_installed_at", null)
        set(value) = prefs.edit().putString("app_installed_at", value).apply()
    /**
     * Stored as a string set, so duplicates collapse and the list order is whatever the set
     * yields, not the order saved. The !! holds because a non-null default is passed.
     */
    val activeTokens: List<String>
        get() = prefs.getStringSet("active_tokens", emptySet())!!.toList()
    val trackedEvents: List<String>
        get() = prefs.getStringSet("tracked_events", emptySet())!!.toList()

    fun saveActivePurchasesToken(tokens: List<String>) = prefs.edit().putStringSet("active_tokens", tokens.toSet()).apply()
    fun saveTrackedEvents(events: List<String>) = prefs.edit().putStringSet("tracked_events", events.toSet()).apply()

    /** Drops everything but the anonymous id. */
    fun clear() {
        // Reading the id first creates it if it was never made, so it is kept even when clear()
        // runs before any other read.
        val anonymous = anonymousUserId
        // SharedPreferences applies clear() before the puts of the same editor whatever their call
        // order, so the id written here survives the wipe.
        prefs.edit().clear().putString(KEY_ANONYMOUS_ID, anonymous).apply()
        // The in-memory backend data is reset too, so nothing of the previous user remains until
        // the next configuration load.
        configuration = PLYConfiguration()
        products = emptyList()
        campaigns = emptyList()
        triggers = emptyList()
    }

    private companion object { const val KEY_ANONYMOUS_ID = "anonymous_user_id" }
}

/** Active subscriptions last answered by the backend, cached in filesDir/ply. */
internal object PLYActiveSubscriptionsStorage {
    /**
     * null until set() or a successful load(); an empty list means the backend answered with no
     * active subscription.
     */
    private var subscriptions: List<PLYSubscriptionData>? = null
    /**
     * Recomputed on each access. It is null while PLYManager.appContext is null, and then set()
     * keeps the list only in memory and load() does nothing.
     */
    private val file get() = io.fenteno.managers.PLYManager.appContext?.let { File(File(it.filesDir, "ply"), "user_active_subscriptions.json") }

    fun subscriptions(): List<PLYSubscriptionData>? = subscriptions

    fun set(list: List<PLYSubscriptionData>) {
        // Memory is updated before the write, so callers still get the new list when the write
        // fails inside runCatching.
        subscriptions = list
        runCatching {
            // mkdirs creates filesDir/ply on the first write; the file is overwritten whole each
            // time.
            file?.let { it.parentFile?.mkdirs(); it.writeText(PLYJsonProvider.json.encodeToString(ListSerializer(PLYSubscriptionData.serializer()), list)) }
        }
    }

    suspend fun load() {
        runCatching {
            // A missing or blank file keeps the current value; a decoding error is swallowed and
            // also leaves it unchanged.
            file?.takeIf { it.exists() }?.readText()?.takeIf { it.isNotBlank() }?.let {
                subscriptions = PLYJsonProvider.json.decodeFromString(ListSerializer(PLYSubscriptionData.serializer()), it)
            }
        }
    }
}

/** Plans the user bought, from the store's purchase history. */
internal object PLYPurchasesStorage {
    /**
     * Only set() replaces it and nothing here persists it, so it is empty after each process start
     * until set() runs again.
     */
    var purchases: List<PLYPlan> = emptyList()
        private set

    fun purchases(): List<PLYPlan> = purchases

    fun set(list: List<PLYPlan>) { purchases = list }
}
