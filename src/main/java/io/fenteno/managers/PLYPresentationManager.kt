/*
 * Loads presentations from the backend and caches each one under up to three keys: its request id,
 * its presentation id and the requested placement. This lets views find it by whichever id they
 * hold. The object also reads and resets the purchase result that PLYPresentationViewController
 * leaves behind, tracks the current session, and forwards display and close events to
 * PLYSessionManager and PLYEventManager. The cache map is only touched under its own lock.
 */
package io.fenteno.managers

import android.content.Intent
import android.content.res.Configuration
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYPresentation
import io.fenteno.ext.PLYPresentationDisplayMode
import io.fenteno.ext.PLYPresentationProperties
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.models.PLYError
import io.fenteno.models.PLYInternalPresentation
import io.fenteno.models.PLYPlan
import io.fenteno.views.PLYActivity
import io.fenteno.views.presentation.PLYPresentationViewController
import io.fenteno.views.presentation.PLYThemeMode
import java.util.UUID

/** Fetches presentations from the backend, keeps them for the views that show them, and reports results. */
internal object PLYPresentationManager {
    private val cache = mutableMapOf<String, PLYInternalPresentation>()
    var propertiesLoaded: PLYPresentationProperties? = null
    private var themeMode = PLYThemeMode.SYSTEM
    private var currentSession: PLYPresentation? = null

    @Throws(PLYError::class)
    suspend fun getPresentation(
        properties: PLYPresentationProperties?,
        presentationType: PLYPresentationDisplayMode,
        template: String? = null,
    ): PLYInternalPresentation {
        if (!PLYManager.configure()) throw PLYError.Configuration
        // Timing starts before the request, so requestDuration covers the network call, in
        // milliseconds.
        val start = System.currentTimeMillis()
        val response = PLYManager.network {
            PLYManager.apiService.getPresentation(properties?.placementId, properties?.presentationId, presentationType.name, template,
                properties?.flow?.id, properties?.flow?.stepId, properties?.flowActionId)
        }
        val body = response.body()
        if (!response.isSuccessful || body == null) throw PLYError.Network(response.code(), response.errorBody()?.string())
        body.requestDuration = System.currentTimeMillis() - start
        // A caller's request id is reused so the view that asked can find the result under it;
        // otherwise a random UUID is generated.
        body.requestId = properties?.requestId ?: UUID.randomUUID().toString()
        // Later fetches for the same presentation or placement overwrite those keys, so the newest
        // response wins. Request-id entries are never removed by this object.
        synchronized(cache) {
            cache[body.requestId!!] = body
            body.vendorId?.let { cache["presentation:$it"] = body }
            properties?.placementId?.let { cache["placement:$it"] = body }
        }
        return body
    }

    fun findCachedPresentation(requestId: String?, presentationId: String?, placementId: String?): PLYInternalPresentation? =
        synchronized(cache) {
            // Lookup goes by request id, then presentation id, then placement id. For example, a
            // request id with no entry falls back to the presentation id.
            requestId?.let { cache[it] }
                ?: presentationId?.let { cache["presentation:$it"] }
                ?: placementId?.let { cache["placement:$it"] }
        }

    /** Forgets what a fresh view of [properties] must fetch again. */
    fun invalidate(properties: PLYPresentationProperties) = synchronized(cache) {
        properties.placementId?.let { cache.remove("placement:$it") }
        // A presentation entry is removed only when no cachedPresentationId is set; request-id
        // entries stay in either case.
        if (properties.cachedPresentationId == null) properties.presentationId?.let { cache.remove("presentation:$it") }
    }

    fun sendResultCallback(callback: ((PLYProductViewResult, PLYPlan?) -> Unit)?) {
        // With no recorded result, CANCELLED is reported, for example when a view closes without a
        // purchase. The given callback takes priority over the controller's default handler. If
        // both are null nothing is called, but the stored values are still reset.
        val result = PLYPresentationViewController.purchaseResult ?: PLYProductViewResult.CANCELLED
        val plan = PLYPresentationViewController.planToBuy
        (callback ?: PLYPresentationViewController.defaultResultHandler)?.invoke(result, plan)
        // Reset after reporting so the next presentation does not inherit the previous result.
        PLYPresentationViewController.purchaseResult = null
        PLYPresentationViewController.planToBuy = null
    }

    fun sessionStarted(presentation: PLYPresentation) {
        currentSession = presentation
        // The same presentation is also recorded as the one behind the last purchase action.
        PLYSessionManager.lastPurchasedActionPresentation = presentation
    }

    fun sessionClosed() {
        currentSession = null
    }

    fun presentationDisplayed(presentation: PLYPresentation) {
        PLYSessionManager.presentationDisplayed(presentation)
        // The viewed event is sent with zero durations and null for the other details.
        PLYEventManager.newEvent(PLYEvent.PresentationViewed(null, kotlin.time.Duration.ZERO, kotlin.time.Duration.ZERO, null, presentation))
    }

    fun presentationClosed(presentation: PLYPresentation) {
        PLYSessionManager.numberOfPresentationsDismissed += 1
        PLYEventManager.newEvent(PLYEvent.PresentationClosed(presentation))
    }

    fun setCurrentThemeMode(mode: PLYThemeMode) { themeMode = mode }
    fun getCurrentThemeMode() = themeMode

    fun isDarkModeEnabled(): Boolean = when (themeMode) {
        PLYThemeMode.DARK -> true
        PLYThemeMode.LIGHT -> false
        // SYSTEM follows the device's night mode and counts as light when no context is set.
        PLYThemeMode.SYSTEM -> PLYManager.safeContext?.resources?.configuration?.let {
            it.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
        } ?: false
    }

    /** A campaign's action: shows the presentation in the SDK's activity. */
    suspend fun displayCampaignPresentation(properties: PLYPresentationProperties) {
        // Does nothing when the SDK has no context.
        val context = PLYManager.safeContext ?: return
        val presentation = getPresentation(properties, PLYPresentationDisplayMode.DEFAULT)
        PLYLogger.d("Campaign opens presentation ${presentation.vendorId}")
        // NEW_TASK is added because the start comes from the stored context rather than from an
        // activity.
        val intent = PLYActivity.newIntent(context, PLYActivity.Properties(
            presentationId = presentation.vendorId, placementId = properties.placementId,
        )).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
