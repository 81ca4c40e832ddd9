/*
 * The interface a flow's host offers to the screens of a flow: moving to the next step, closing,
 * building or reporting presentations, and loading custom screens. StepActionKey identifies a
 * cached step. As a data class it equals another key only when flow, step, action and version all
 * match, and a null action is allowed.
 */
package io.fenteno.views.flows

import android.content.Context
import io.fenteno.ext.PLYCustomScreen
import io.fenteno.ext.PLYPresentation
import io.fenteno.ext.PLYPresentationProperties
import io.fenteno.views.presentation.PLYPresentationView
import io.fenteno.views.presentation.models.PLYTransition

/** The flow host (PLYFlowParentFragment) as its steps see it. */
internal interface PLYFlowListener {
    fun onNextStepRequest(actionId: String?, isConditional: Boolean, transition: PLYTransition?)
    fun onCloseRequested(all: Boolean)
    suspend fun onPresentationRequest(context: Context?, properties: PLYPresentationProperties?): PLYPresentationView?
    fun onPresentationReady(presentation: PLYPresentation)
    fun onCustomScreenLoaded(containerViewId: Int, customScreen: PLYCustomScreen?, presentation: PLYPresentation)
}

/** Key of a cached flow step. */
internal data class StepActionKey(val flowId: String, val stepId: String, val actionId: String?, val version: String)
