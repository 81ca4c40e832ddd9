/*
 * Tracks the state of a flow of presentations: a back stack of shown steps, a cache of loaded
 * steps, a session id and a close callback. update pushes a step and marks the flow running, and
 * popLastStep goes back one step through update. pause only clears the running flag. stop fires
 * the callback, clears the queue, cache and session fields, and emits a close event.
 */
package io.fenteno.views.flows

import io.fenteno.ext.LogLevel
import io.fenteno.ext.PLYCustomScreen
import io.fenteno.ext.PLYCustomScreenProvider
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYPresentation
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.managers.PLYEventManager
import io.fenteno.managers.PLYPresentationManager
import io.fenteno.models.Flow
import io.fenteno.models.PLYInternalPresentation
import io.fenteno.models.PLYPlan
import io.fenteno.views.presentation.PLYPresentationViewController
import io.fenteno.views.presentation.models.CloseSource

import java.util.Collections
import java.util.UUID

internal object PLYFlowManager {
    /**
     * @suppress*/
    private val _queue: MutableList<PLYPresentation> = mutableListOf()
    /**
     * @suppress*/
    val queue: List<PLYPresentation> get() = Collections.unmodifiableList(_queue)

    /**
     * @suppress*/
    private var cachedPresentations = mutableMapOf<StepActionKey, PLYInternalPresentation>()
    /**
     * @suppress*/
    var sessionId: UUID? = null

    /**
     * Set by update and cleared by pause and stop. getRunningFlow returns null while this is
     * false.
     */
    var isRunning = false
    private var isPaused = false

    /**
     * @suppress*/
    internal var closeCallback: ((PLYProductViewResult, PLYPlan?) -> Unit)? = null
    /**
     * @suppress*/
    private var currentFlow: Flow? = null
    internal var currentDisplayedFlow: Flow? = null

    /**
     * @suppress*/
    internal var customScreenProvider: PLYCustomScreenProvider? = null
    var transitionType: String? = null
    var fromActionId: String? = null

    /**
     * @suppress*/
    fun update(presentation: PLYPresentation, addToQueue: Boolean = true) {
        PLYLogger.internalLog("Updating flowManager with presentation: ${presentation.id}, flow: ${presentation.flow}")

        // A presentation without a flow pauses the current flow and leaves the queue, cache and
        // session as they are.
        if (presentation.flow == null) {
            pause()
            return
        }

        currentFlow = presentation.flow

        if (addToQueue)
            _queue.add(presentation)

        if (!isRunning) {
            PLYLogger.internalLog("Flow was not running, starting flow...")
            isRunning = true
            isPaused = false
            // pause doesn't clear the id, so a run restarted after a pause stays in the same
            // session. Only stop resets it.
            sessionId = sessionId ?: UUID.randomUUID()
        }

        PLYPresentationManager.sessionStarted(presentation)

        PLYLogger.internalLog("Flow presentations queue (${queue.size}): ${queue.joinToString { "${it.id}" }}")
    }

    /**
     * @suppress*/
    fun stop() {
        // Read before the queue is cleared so the close event can name the last step shown. It is
        // null for an empty queue.
        val lastPresentation = queue.lastOrNull()

        // pause also clears isRunning. After any pause, including one caused by update with a null
        // flow, stop returns here without sending the callback or clearing state.
        if (!isRunning) {
            PLYLogger.internalLog("Not a running flow, nothing to stop.")
            return
        }

        pause()

        PLYLogger.internalLog("Stopping flow.")

        PLYPresentationManager.sendResultCallback(closeCallback)
        closeCallback = null

        PLYLogger.internalLog("Flow hard stop, clearing flow cache and queue...")

        cachedPresentations.clear()
        _queue.clear()
        sessionId = null
        fromActionId = null
        transitionType = null

        PLYEventManager.newEvent(PLYEvent.PresentationClosed(lastPresentation))

        PLYPresentationManager.sessionClosed()
    }

    /**
     * @suppress*/
    fun pause() {
        PLYLogger.internalLog("Flow paused")
        isPaused = true
        isRunning = false
    }

    fun popLastStep(): Boolean {
        if (queue.isNotEmpty())
            // Example: queue [A, B, C] drops C, re-runs update with B without pushing it again,
            // and returns true. Queue [A] ends up empty and returns false without changing the
            // running state.
            _queue.removeAt(queue.lastIndex)

        val previousPresentation = queue.lastOrNull() ?: return false

        update(previousPresentation, false)

        return true
    }

    /**
     * @suppress*/
    fun getStepFromCache(
        flowId: String,
        stepId: String,
        actionId: String?,
        version: String
    ): PLYInternalPresentation? {
        return cachedPresentations[StepActionKey(flowId, stepId, actionId, version)]
    }

    /**
     * @suppress*/
    fun addToCache(
        presentation: PLYInternalPresentation,
        flowId: String?,
        stepId: String?,
        actionId: String?,
        version: String?
    ) {
        // A key needs a flow, a step and a version, and nothing is cached if any of them is
        // missing. A null actionId still forms part of the key.
        if (flowId != null && stepId != null && version != null) {
            cachedPresentations[StepActionKey(flowId, stepId, actionId, version)] = presentation
        }
    }

    fun getRunningFlow(): Flow? {
        if (!isRunning) return null

        return currentFlow
    }

    /**
     * @suppress*/
    fun flowDisplayed(flow: Flow?) {
        currentDisplayedFlow = flow
    }

    fun flowRemoved(flow: Flow?){
        // Clears only when the removed flow's id matches the displayed one, which also holds when
        // both ids are null. The close source is then marked as SYSTEM.
        if (currentDisplayedFlow?.id == flow?.id) {
            currentDisplayedFlow = null

            PLYPresentationViewController.closeSource = CloseSource.SYSTEM
        }
    }

    /**
     * @suppress*/
    fun requestCustomScreen(
        containerViewId: Int,
        presentation: PLYPresentation,
        flowListener: PLYFlowListener?
    ) {
        var customScreen: PLYCustomScreen? = null

        if (customScreenProvider != null) {
            customScreen = customScreenProvider?.onCustomScreenRequested(presentation)
        }

        if (customScreen == null) {
            PLYLogger.log(
                "No custom screen provided for presentation: ${presentation.id}",
                null,
                LogLevel.WARN
            )
        }

        // The listener is called even when no screen was provided, with null passed as the screen.
        flowListener?.onCustomScreenLoaded(containerViewId, customScreen, presentation)
    }
}
