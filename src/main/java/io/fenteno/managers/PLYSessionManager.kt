/*
 * Holds in-memory session counters and flags that are reported as built-in attributes, and tracks
 * whether the app is in the foreground by counting started activities. Becoming visible, through
 * the lifecycle callbacks or through startSDK, calls PLYManager.onApplicationVisible so a deferred
 * configuration can start. sessionStorageToMap filters attributes through the privacy manager's
 * purposes. The clear methods reset progressively more state, from attributes chosen for privacy
 * up to the full reset used by close.
 */
package io.fenteno.managers

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYPresentation
import io.fenteno.models.PLYSubscriptionData
import io.fenteno.models.privacy.BuiltInAttribute
import io.fenteno.views.toISO8601
import java.util.Date

/** Session state (built-in attributes) and whether the app is in the foreground. */
internal object PLYSessionManager {
    var debugModeEnabled = false
    var sdkStarted = false
    var sdkStartDuration: Long? = null
    var sdkStartError: String? = null
    var isApplicationVisible = false
    var storeCountryCode: String? = null
    var hasExpiredSubscription = false
    var hasNonConsumable = false
    var numberOfAppSessions: Int = 0
    var numberOfPresentationsDisplayed: Int = 0
    var numberOfPresentationsDismissed: Int = 0
    var lastPresentationDismissed: String? = null
    var lastPresentationDismissedAt: Date? = null
    var displayedStartedAt: Date? = null
    var lastPurchasedActionPresentation: PLYPresentation? = null
    private var expiredSubscriptionsSet = false
    private var lastDisplayedPresentation: PLYPresentation? = null
    private var registered = false
    private var startedActivities = 0

    /** Follows the app's activities to know when it is visible; a waiting configuration starts then. */
    fun register() {
        // registered is set only after an Application context is found, so a call made too early
        // does nothing and can safely be repeated later.
        if (registered) return
        // The stored context must be the Application itself, which PLYManager.setContext provides
        // by keeping the application context.
        val application = PLYManager.safeContext as? Application ?: return
        registered = true
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // Counting starts, rather than keeping one flag, keeps the app visible while
                // moving between its own activities. For example, A starts B: B's start makes the
                // count 2, and A's stop brings it back to 1.
                startedActivities++
                if (!isApplicationVisible) {
                    isApplicationVisible = true
                    // Called only on the change from hidden to visible, not on every activity
                    // start.
                    PLYManager.onApplicationVisible()
                }
            }
            override fun onActivityStopped(activity: Activity) {
                // Floored at zero, so a stop without a matching start, such as an activity started
                // before registration, cannot make the count negative.
                startedActivities = (startedActivities - 1).coerceAtLeast(0)
                // An activity stopping for a rotation or another configuration change does not
                // mark the app hidden, even when it is the last one.
                if (startedActivities == 0 && !activity.isChangingConfigurations) isApplicationVisible = false
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /** A paywall view appeared: the app is visible. */
    fun startSDK() {
        // Makes the same hidden-to-visible change as a first activity start, for views shown
        // before the callbacks have seen any start.
        if (!isApplicationVisible) {
            isApplicationVisible = true
            PLYManager.onApplicationVisible()
        }
    }

    fun startNewSession() {
        numberOfAppSessions += 1
        PLYEventManager.newEvent(PLYEvent.AppStarted())
    }

    fun clearLastPurchasedActionPresentation() { lastPurchasedActionPresentation = null }

    fun hasExpiredSubscriptionsAlreadySet() = expiredSubscriptionsSet

    fun updateExpiredSubscriptionsStorage(list: List<PLYSubscriptionData>) {
        expiredSubscriptionsSet = true
        // Also marks the flag as computed, which hasExpiredSubscriptionsAlreadySet then reports.
        hasExpiredSubscription = list.isNotEmpty()
    }

    fun presentationDisplayed(presentation: PLYPresentation) {
        numberOfPresentationsDisplayed += 1
        lastDisplayedPresentation = presentation
    }

    fun getLastDisplayedPresentation(): PLYPresentation? = lastDisplayedPresentation

    fun sessionStorageToMap(): Map<String, Any?> {
        // Attributes restricted by any data-processing purpose returned by the privacy manager are
        // left out, and the remaining keys are converted to their string key names.
        val disabled = PLYManager.privacyManager.dataProcessingPurposes.flatMap { it.restrictedAttributes }.toSet()
        return mapOf(
            BuiltInAttribute.NUMBER_OF_SESSIONS to numberOfAppSessions,
            BuiltInAttribute.PRESENTATIONS_DISPLAYED to numberOfPresentationsDisplayed,
            BuiltInAttribute.PRESENTATIONS_DISMISSED to numberOfPresentationsDismissed,
            BuiltInAttribute.LAST_PRESENTATION_DISMISSED to lastPresentationDismissed,
            BuiltInAttribute.LAST_PRESENTATION_DISMISSED_AT to lastPresentationDismissedAt?.toISO8601(),
            BuiltInAttribute.HAS_EXPIRED_SUBSCRIPTION to hasExpiredSubscription,
            BuiltInAttribute.HAS_NON_CONSUMABLE to hasNonConsumable,
            BuiltInAttribute.STORE_COUNTRY to storeCountryCode,
        ).filterKeys { it !in disabled }.mapKeys { it.key.key }
    }

    /**
     * Resets only the listed attributes; display state and SDK start status are left untouched.
     */
    fun clearForPrivacy(attributes: List<BuiltInAttribute>) {
        attributes.forEach {
            when (it) {
                BuiltInAttribute.NUMBER_OF_SESSIONS -> numberOfAppSessions = 0
                BuiltInAttribute.PRESENTATIONS_DISPLAYED -> numberOfPresentationsDisplayed = 0
                BuiltInAttribute.PRESENTATIONS_DISMISSED -> numberOfPresentationsDismissed = 0
                BuiltInAttribute.LAST_PRESENTATION_DISMISSED -> lastPresentationDismissed = null
                BuiltInAttribute.LAST_PRESENTATION_DISMISSED_AT -> lastPresentationDismissedAt = null
                BuiltInAttribute.HAS_EXPIRED_SUBSCRIPTION -> hasExpiredSubscription = false
                BuiltInAttribute.HAS_NON_CONSUMABLE -> hasNonConsumable = false
                BuiltInAttribute.STORE_COUNTRY -> storeCountryCode = null
            }
        }
    }

    fun clearAll() {
        // Passing every entry resets all built-in attributes.
        clearForPrivacy(BuiltInAttribute.entries)
        displayedStartedAt = null
        lastDisplayedPresentation = null
    }

    fun clearStorage() {
        // The widest reset, used by PLYManager.close: it clears attributes, display state, start
        // status and the expired-subscription flag. Visibility, registration, debug mode and the
        // last purchase presentation survive it.
        clearAll()
        sdkStarted = false
        sdkStartDuration = null
        sdkStartError = null
        expiredSubscriptionsSet = false
    }
}
