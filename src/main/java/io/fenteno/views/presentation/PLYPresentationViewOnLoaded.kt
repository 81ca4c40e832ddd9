/*
 * Finishes showing a presentation view. On the first call only, it logs render time, shows any
 * header button, requests insets, updates or pauses the flow manager, records a viewed event and
 * marks the view loaded. Every call then swaps the progress indicator for the content.
 */
package io.fenteno.views.presentation

import android.view.View
import androidx.core.view.ViewCompat
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.managers.PLYEventManager
import io.fenteno.views.flows.PLYFlowManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal suspend fun PLYPresentationView.completeOnLoaded(scope: CoroutineScope) {
    // The isLoaded guard lets repeat calls skip the one-time work while still switching visibility
    // below.
    if (!isLoaded) {
        val renderingDuration = renderingTime.elapsedNow()
        PLYLogger.internalLog("Rendering duration: ${renderingDuration}")

        model.presentation?.let { presentation ->
            presentation.headerButton()?.let {
                // The header button is shown in its own coroutine, so this function does not wait
                // for it.
                scope.launch {
                    displayHeaderButton(it)
                }
            }
        }

        ViewCompat.requestApplyInsets(this)
        
        model.presentation?.let { presentation ->
            if (presentation.flow != null) {
                PLYFlowManager.update(presentation.toPublic())
            } else {
                PLYFlowManager.pause()
            }
        }

        // A presentation-viewed event is skipped during an orientation change, so a rotation is
        // not counted as a new view.
        if (!PLYPresentationViewController.isChangingOrientation) {
            val displayDuration = launchedTime.elapsedNow()
            PLYEventManager.newEvent(
                event = PLYEvent.PresentationViewed(
                    loadingTime = model.presentation?.requestDuration,
                    displayDuration = displayDuration,
                    renderingDuration = renderingDuration,
                    displayMethod = model.viewProperties?.displayMethod,
                    presentation = model.presentation?.toPublic(),
                    abTestData = null
                )
            )

            PLYPresentationViewController.isChangingOrientation = false
        }

        // Notify the display callback once that the paywall is loaded
        callbackPaywallLoaded?.invoke(true)
        // The callback is cleared after being called, so it fires at most once.
        callbackPaywallLoaded = null

        isLoaded = true
    }

    contentLoadingProgress.visibility = View.GONE
    contentLayout.visibility = View.VISIBLE

    PLYLogger.internalLog("Launched duration: ${launchedTime.elapsedNow()}")
}
