/*
 * Shared SDK types: how backend hosts are found, the running mode, the enums used for purchases
 * and presentations, and the listener interfaces that return results to the app. Most entries are
 * plain values. PLYAPIEnvironment resolves its hosts from system properties on every read.
 * PLYRunningMode allows transaction validation only in Full mode. PLYDataProcessingPurpose maps
 * each public purpose to the internal purposes it covers.
 */
package io.fenteno.ext

import android.app.Activity
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYProduct
import io.fenteno.models.PLYSubscriptionData
import io.fenteno.models.privacy.DataProcessingPurpose
import io.fenteno.storage.userData.PLYUserAttributeSource
import io.fenteno.storage.userData.PLYUserAttributeType
import io.fenteno.views.presentation.PLYPresentationView
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Backend hosts. The production hosts are not part of this tree: they come from the system
 *  properties fenteno.paywallUrl / fenteno.trackingUrl (default: this machine). */
enum class PLYAPIEnvironment(private val paywallKey: String, private val trackingKey: String) {
    Production("fenteno.paywallUrl", "fenteno.trackingUrl");

    /**
     * The property is read on every access and never cached, so a value set after startup applies
     * to the next request. When the property is unset, the built-in default host is used.
     */
    val paywallUrl: String get() = System.getProperty(paywallKey) ?: DEFAULT_URL
    /**
     * Falls back to paywallUrl, and so to the same default, which means tracking and paywall share
     * one host unless the tracking property is set.
     */
    val trackingUrl: String get() = System.getProperty(trackingKey) ?: paywallUrl

    private companion object { const val DEFAULT_URL = "http://127.0.0.1:8080/" }
}

enum class PLYAppTechnology { NATIVE, REACT_NATIVE, FLUTTER, UNITY, CORDOVA, CAPACITOR }

/** Full: the SDK validates purchases; Observer: it only observes the app's own billing. */
sealed class PLYRunningMode {
    object Full : PLYRunningMode()
    object Observer : PLYRunningMode()

    /**
     * When the mode is not Full this logs an error but never throws, so callers must act on the
     * returned flag: Observer gives false and Full gives true.
     */
    fun checkCanValidateTransaction(): Boolean {
        if (this != Full) PLYLogger.e("This action is only available in Full running mode")
        return this == Full
    }

    /**
     * Both modes may observe transactions, so this is always true.
     */
    fun checkCanObserveTransaction(): Boolean = true
}

enum class PLYEnvironment { PRODUCTION, SANDBOX }
enum class PLYOfferType { NONE, INTRO_OFFER, PROMO_CODE, PROMOTIONAL }
enum class PLYPurchaseState { PURCHASED, PENDING, UNKNOWN }
enum class PLYReceiptStatus { COMPLETED, VERIFYING, TRANSMITTING, FAILED, PENDING }
enum class PLYPresentationType { NORMAL, FALLBACK, DEACTIVATED, CLIENT }
enum class PLYPresentationDisplayMode { DEFAULT, FULL_SCREEN, POP_IN, MODAL }
enum class PresentationDisplayMethod { CONTROLLER, ACTIVITY, VIEW }
enum class PLYProductViewResult { PURCHASED, CANCELLED, RESTORED }
enum class PLYCloseReason { BACK_SYSTEM, CLOSE_BUTTON, SDK }
enum class PLYHeaderButtonAlignment { CENTER, LEADING, TRAILING }
enum class StoreType(val displayName: String) { GOOGLE_PLAY_STORE("Google Play") }
enum class DistributionType { RENEWING_SUBSCRIPTION, NON_RENEWING_SUBSCRIPTION, NON_CONSUMABLE, CONSUMABLE }

/**
 * The entry names are lowercase so that kotlinx.serialization reads and writes these exact
 * strings; renaming an entry changes the serialized value.
 */
@Suppress("EnumEntryName")
@Serializable
enum class ActionType { open_flow_step, open_presentation, open_placement, close }

@Serializable
enum class PLYDataProcessingLegalBasis { ESSENTIAL, OPTIONAL }

/** Purposes an app can revoke; each covers the SDK's internal purposes. */
enum class PLYDataProcessingPurpose(val dataProcessingPurposes: List<DataProcessingPurpose>) {
    /**
     * Covers every internal purpose in DataProcessingPurpose, because entries is read when this
     * enum is initialised.
     */
    ALL_NON_ESSENTIALS(DataProcessingPurpose.entries.toList()),
    ANALYTICS(listOf(DataProcessingPurpose.Analytics)),
    IDENTIFIED_ANALYTICS(listOf(DataProcessingPurpose.IdentifiedAnalytics)),
    PERSONALIZATION(listOf(DataProcessingPurpose.Personalization)),
    CAMPAIGNS(listOf(DataProcessingPurpose.Campaigns)),
    THIRD_PARTY_INTEGRATIONS(listOf(DataProcessingPurpose.ThirdPartyIntegrations)),
}

/** Third-party integration ids. */
enum class Attribute { ADJUST_ID, APPSFLYER_ID, AMPLITUDE_USER_ID, FIREBASE_APP_INSTANCE_ID, MIXPANEL_DISTINCT_ID, ONESIGNAL_PLAYER_ID, CUSTOMERIO_USER_ID, BRANCH_DEVELOPER_IDENTITY }

/** A product as the store knows it. */
interface StoreProduct {
    fun productId(): String
    fun basePlanId(): String?
}

interface UserAttributeListener {
    /**
     * value is typed Any; type gives its concrete kind.
     */
    fun onUserAttributeSet(key: String, type: PLYUserAttributeType, value: Any, source: PLYUserAttributeSource)
    fun onUserAttributeRemoved(key: String, source: PLYUserAttributeSource)
}

interface PLYUIHandler {
    /**
     * activity may be null, so an implementation must not assume it has one to show the alert on.
     */
    fun onAlert(alert: PLYAlertMessage, view: PLYPresentationView, activity: Activity?, defaultHandler: () -> Unit)
}

interface ProductsListener { fun onSuccess(products: List<PLYProduct>); fun onFailure(error: Throwable) }
interface ProductListener { fun onSuccess(product: PLYProduct?); fun onFailure(error: Throwable) }
interface PlanListener { fun onSuccess(plan: PLYPlan?); fun onFailure(error: Throwable) }
interface SubscriptionsListener { fun onSuccess(list: List<PLYSubscriptionData>); fun onFailure(error: Throwable) }

data class PLYPresentationInfo(val presentationId: String? = null, val placementId: String? = null, val contentId: String? = null)
enum class PLYPresentationAction { CLOSE, CLOSE_ALL, LOGIN, NAVIGATE, PURCHASE, RESTORE, OPEN_PRESENTATION, OPEN_PLACEMENT, PROMO_CODE, OPEN_SHEET, WEB_CHECKOUT, OPEN_FLOW_STEP }
/**
 * Every field defaults to null, so a handler must null-check the field that its action uses.
 */
data class PLYPresentationActionParameters(val url: String? = null, val title: String? = null, val plan: PLYPlan? = null, val presentation: String? = null, val placement: String? = null)

interface PLYProcessActionListener { fun processAction(proceed: Boolean) }
interface PLYPaywallActionListener {
    /**
     * The app gets onProcessAction with each action and reports its decision through
     * processAction.
     */
    fun onAction(paywallInfos: PLYPresentationInfo?, action: PLYPresentationAction, parameters: PLYPresentationActionParameters, onProcessAction: PLYProcessActionListener)
}

sealed class PLYCustomScreen {
    class View(val view: android.view.View) : PLYCustomScreen()
    class Fragment(val fragment: androidx.fragment.app.Fragment) : PLYCustomScreen()
}

interface PLYCustomScreenProvider {
    /**
     * May return null.
     */
    fun onCustomScreenRequested(presentation: PLYPresentation): PLYCustomScreen?
}

/**
 * Alias only: both names denote the same type, so either can appear in signatures.
 */
typealias PLYPresentationViewProperties = PLYPresentationProperties
