/*
 * Runs a multi-step flow inside one fragment: each step is added as a child fragment into a
 * container created in code, and the step's transition type picks the fragment kind (modal or
 * drawer sheet, popin dialog, or a plain full view). It registers itself as
 * PLYPresentationViewController's flow listener in onViewCreated and clears it in onDestroyView,
 * so next-step, close, ready and custom-screen callbacks reach it in between. For a next step it
 * first checks PLYFlowManager's cache, which prefetchNextSteps fills when a presentation becomes
 * ready. Back presses pop one child step and keep PLYFlowManager's queue in step; once no child
 * steps remain, they close the whole flow.
 */
package io.fenteno.views.flows.fragments

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.addCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.lifecycleScope
import io.fenteno.ext.ActionType
import io.fenteno.ext.PLYCustomScreen
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYPresentation
import io.fenteno.ext.PLYPresentationDisplayMode
import io.fenteno.ext.PLYPresentationProperties
import io.fenteno.ext.Fenteno
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYPresentationManager
import io.fenteno.managers.PLYSessionManager
import io.fenteno.views.debug.DebugData
import io.fenteno.views.debug.attachOrDetachDebugButton
import io.fenteno.views.flows.PLYFlowActivity
import io.fenteno.views.flows.PLYFlowListener
import io.fenteno.views.flows.PLYFlowManager
import io.fenteno.views.presentation.PLYPresentationView
import io.fenteno.views.presentation.PLYPresentationViewController
import io.fenteno.views.presentation.models.PLYTransition
import io.fenteno.views.presentation.models.PLYTransitionType
import io.fenteno.views.setTransitionAnimation
import kotlinx.coroutines.launch

/**
 * Parent fragment that hosts child fragments for each flow step.
 * 
 * Uses childFragmentManager to navigate between different flow step fragments based on transition type.
 */
internal class PLYFlowParentFragment : Fragment(), PLYFlowListener {
    
    companion object {
        /**
         * The presentation is stored only when given; the transition type is stored as its raw
         * name and parsed later by initialTransitionType.
         */
        fun newInstance(
            presentation: PLYPresentation? = null,
            transitionType: String
        ): PLYFlowParentFragment {
            val fragment = PLYFlowParentFragment()
            val args = bundleOf()
            
            presentation?.let {
                args.putParcelable("presentation", it)
            }
            args.putString("transitionType", transitionType)
            
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Null when newInstance got no presentation; onViewCreated then shows no first step and skips
     * the debug overlay.
     */
    private val initialPresentation: PLYPresentation? by lazy {
        arguments?.getParcelable<PLYPresentation>( "presentation")
    }

    /**
     * For example, "DRAWER" gives DRAWER, while a name that is not an enum constant makes valueOf
     * throw and gives FULLSCREEN, as does a missing argument.
     */
    private val initialTransitionType: PLYTransitionType by lazy {
        arguments?.getString("transitionType")
            ?.let { transitionTypeName ->
                try {
                    PLYTransitionType.valueOf(transitionTypeName)
                } catch (e: IllegalArgumentException) {
                    PLYTransitionType.FULLSCREEN
                }
            }
            ?: PLYTransitionType.FULLSCREEN
    }

    // Container view ID for fragment container
    private var fragmentContainerId: Int = 0

    /**
     * Only the last queued step is re-applied, with addToQueue = false; with an empty queue
     * nothing happens.
     */
    override fun onResume() {
        super.onResume()

        // Re-apply the last queued step to the flow manager
        val lastPresentation = PLYFlowManager.queue.lastOrNull() ?: return
        PLYFlowManager.update(lastPresentation, addToQueue = false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The callback is tied to this fragment's lifecycle, so it is removed when the fragment is
        // destroyed; while active, it takes every back press and sends it to handleBackPressed.
        requireActivity().onBackPressedDispatcher.addCallback(
            owner = this
        ) {
            handleBackPressed()
        }
        // Paired with flowRemoved in onDestroyView; both get the initial presentation's flow,
        // which may be null.
        PLYFlowManager.flowDisplayed(initialPresentation?.flow)

        // Create the container view programmatically
        val context = requireContext()
        val containerView = FrameLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        
        val fragmentContainer = FragmentContainerView(context).apply {
            // A generated id keeps this container distinct from any other view in the hierarchy;
            // it is stored so showStep can target it later and saved so restored steps find it again.
            id = savedInstanceState?.getInt("fragmentContainerId")?.takeIf { it != 0 }
                ?: View.generateViewId()
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        // Both showStep overloads add children to this id, so a step can be shown only after
        // onCreateView has run.
        fragmentContainerId = fragmentContainer.id
        containerView.addView(fragmentContainer)
        
        return containerView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("fragmentContainerId", fragmentContainerId)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The controller holds a single listener, so a later parent fragment would replace this
        // one; onDestroyView sets it back to null.
        PLYPresentationViewController.flowListener = this
        
        // On a restore, savedInstanceState is non-null and the child fragment manager re-creates
        // the steps it had, so the first step is added only on a fresh start to avoid a duplicate.
        initialPresentation?.let { presentation ->
            if (savedInstanceState == null) {
                // Inside PLYFlowActivity the first step gets no back-stack entry, so a back press
                // on it reaches the closing branch of handleBackPressed; elsewhere the first back
                // press pops that step.
                showStep(
                    presentation,
                    initialTransitionType,
                    presentation.displayMode?.heightPercentage,
                    addToBackStack = activity !is PLYFlowActivity
                )
            }
            syncDebugButtonOverlay()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        childFragmentManager.clearFragmentResultListener("flow_next_step")
        PLYFlowManager.flowRemoved(initialPresentation?.flow)
        PLYPresentationViewController.flowListener = null
    }

    /**
     * Passes properties rather than a loaded presentation. A null transition gives a null type, so
     * the else branch shows a basic fragment with no height or background.
     */
    override fun onNextStepRequest(actionId: String?, isConditional: Boolean, transition: PLYTransition?) {

        PLYFlowManager.fromActionId = actionId

        val transitionType = transition?.type
        val height = transition?.heightPercentage
        val backgroundColor = transition?.backgroundColors?.color()
        val flow = PLYFlowManager.getRunningFlow()
        val currentStep = PLYFlowManager.queue.lastOrNull()

        showStep(
            PLYPresentationProperties(
                backgroundColor = backgroundColor,
                flow = flow,
                flowActionId = actionId,
                isConditionalFlowAction = isConditional,
                previousPresentation = currentStep
            ),
            transitionType,
            height
        )
    }

    /**
     * The child entry count is read once before popping, and one popBackStack call is made per
     * entry. Unlike handleBackPressed, popLastStep is never called here; stop is called once for
     * the whole flow.
     */
    override fun onCloseRequested(all: Boolean) {
        // Close the fragment (pop back stack or finish activity)
        if (all) {
            // Remove child fragment back stack
            val backStackEntryCount = childFragmentManager.backStackEntryCount
            repeat(backStackEntryCount) {
                childFragmentManager.popBackStack()
            }

            // Remove from parent back stack
            parentFragmentManager.popBackStack()
            PLYFlowManager.stop()
            if (activity is PLYFlowActivity) activity?.supportFinishAfterTransition()
        } else {
            handleBackPressed()
        }
    }

    /**
     * A null context returns null at once; null properties are replaced with default properties.
     */
    override suspend fun onPresentationRequest(
        context: Context?,
        properties: PLYPresentationProperties?
    ): PLYPresentationView? {
        return Fenteno.presentationView(
            context = context ?: return null,
            properties = properties ?: PLYPresentationProperties()
        )
    }

    /**
     * Launched in lifecycleScope, so the prefetch is cancelled when the fragment's lifecycle is
     * destroyed.
     */
    override fun onPresentationReady(presentation: PLYPresentation) {
        lifecycleScope.launch {
            prefetchNextSteps(presentation)
        }
    }

    /**
     * Used only for the first step, whose presentation is already loaded. The back-stack name uses
     * the flow's stepId, or the current time in milliseconds when there is none.
     */
    private fun showStep(
        presentation: PLYPresentation,
        transitionType: PLYTransitionType?,
        height: Float?,
        addToBackStack: Boolean = true
    ) {
        // Create appropriate fragment for the transition type
        PLYFlowManager.transitionType = transitionType?.name

        val fragment = when (transitionType) {
            PLYTransitionType.MODAL,
            PLYTransitionType.DRAWER -> {
                // Only DRAWER keeps the height: DRAWER with 0.5 passes 0.5, while MODAL with 0.5
                // passes null.
                val heightPercentage = if (transitionType == PLYTransitionType.DRAWER) height else null
                PLYFlowModalFragment.newInstance(presentation, heightPercentage)
            }
            PLYTransitionType.POPIN -> {
                PLYFlowDialogFragment.newInstance(presentation, height)
            }
            else -> {
                PLYFlowBasicFragment.newInstance(presentation)
            }
        }

        // Use childFragmentManager to add the fragment
        childFragmentManager
            .beginTransaction()
            .setTransitionAnimation(transitionType)
            .apply {
                if (addToBackStack) {
                    addToBackStack("step_${presentation.flow?.stepId ?: System.currentTimeMillis()}")
                }
            }
            .add(fragmentContainerId, fragment)
            .commit()
    }

    /**
     * Used for next steps. A cache hit builds the fragment from the cached presentation; a miss
     * builds it from the properties instead. Unlike the first step, every call adds a back-stack
     * entry.
     */
    private fun showStep(
        properties: PLYPresentationProperties,
        transitionType: PLYTransitionType?,
        height: Float?
    ) {
        // Create appropriate fragment for the transition type
        PLYFlowManager.transitionType = transitionType?.name

        // The lookup key (flow id, step id, action id, version) has the same shape
        // prefetchNextSteps stores under, and it uses the running flow and the requesting action.
        val presentation = PLYFlowManager.getStepFromCache(
            flowId = properties.flow?.id ?: "",
            stepId = properties.flow?.stepId ?: "",
            actionId = properties.flowActionId,
            version = properties.flow?.version ?: ""
        )?.toPublic()

        val fragment = when (transitionType) {
            PLYTransitionType.MODAL,
            PLYTransitionType.DRAWER -> {
                val heightPercentage = if (transitionType == PLYTransitionType.DRAWER) height else null
                presentation?.let { PLYFlowModalFragment.newInstance(it, heightPercentage) } ?: PLYFlowModalFragment.newInstance(properties, heightPercentage)
            }
            PLYTransitionType.POPIN -> {
                presentation?.let { PLYFlowDialogFragment.newInstance(it, height) } ?: PLYFlowDialogFragment.newInstance(properties, height)
            }
            else -> {
                presentation?.let { PLYFlowBasicFragment.newInstance(it) } ?: PLYFlowBasicFragment.newInstance(properties)
            }
        }

        // Use childFragmentManager to add the fragment
        childFragmentManager
            .beginTransaction()
            .setTransitionAnimation(transitionType)
            .add(fragmentContainerId, fragment)
            .addToBackStack("step_${properties.flow?.stepId ?: System.currentTimeMillis()}")
            .commit()
    }

    /**
     * Only open_flow_step actions that are not conditional are fetched, one after another, each
     * stored under the current step's flow id, stepId, version and the action's id. The first
     * failure ends the loop, so later actions are not fetched, and the error is logged.
     */
    private suspend fun prefetchNextSteps(presentation: PLYPresentation) {
        try {
            val nextSteps = presentation.actions
                .filter { it.type == ActionType.open_flow_step && !it.conditional }

            nextSteps.forEach { action ->
                val flowPresentation = PLYPresentationManager.getPresentation(
                    properties = PLYPresentationProperties(
                        flow = presentation.flow,
                        flowActionId = action.actionId,
                        previousPresentation = presentation,
                    ),
                    presentationType = PLYPresentationDisplayMode.DEFAULT
                )

                PLYFlowManager.addToCache(
                    flowPresentation,
                    flowId = presentation.flow?.id,
                    stepId = presentation.flow?.stepId,
                    actionId = action.actionId,
                    version = presentation.flow?.version,
                )
            }
        } catch (e: Throwable) {
            PLYLogger.e("Error while prefetching flow next steps:", e)
        }
    }

    /**
     * Targets the last child fragment, the step on top. It looks for containerViewId inside that
     * fragment's view, falls back to the root view when the root is a ViewGroup, and otherwise
     * returns without doing anything.
     */
    override fun onCustomScreenLoaded(containerViewId: Int, customScreen: PLYCustomScreen?, presentation: PLYPresentation) {
        val fragment = childFragmentManager.fragments.lastOrNull() ?: return
        val fragmentView = fragment.view ?: return

        @Suppress("CAST_NEVER_SUCCEEDS")
        val contentContainer = fragmentView.findViewById<ViewGroup>(containerViewId)
            ?: (fragmentView as? ViewGroup)
            ?: return

        // Existing content is cleared first, so a second load replaces the old screen instead of
        // stacking on it.
        contentContainer.removeAllViews()

        when (customScreen) {
            is PLYCustomScreen.View -> {
                contentContainer.addView(customScreen.view)
            }
            is PLYCustomScreen.Fragment -> {
                // A fragment screen goes into the step fragment's own child manager, replacing
                // whatever is in the content container's id.
                fragment.childFragmentManager.beginTransaction()
                    .replace(contentContainer.id, customScreen.fragment)
                    .commit()
            }
            else -> PLYLogger.w("No custom screen provided")
        }

        // Runs even when no custom screen was given, so the presentation is still reported as
        // displayed and passed to update.
        Fenteno.clientPresentationDisplayed(presentation)
        PLYFlowManager.update(presentation)
    }

    /**
     * With child entries, the top step is popped; when popLastStep returns false, the flow is
     * stopped as well. With none, this fragment leaves its parent's back stack, the flow stops,
     * and a PLYFlowActivity host is finished.
     */
    private fun handleBackPressed() {
        if (childFragmentManager.backStackEntryCount > 0) {
            if (!PLYFlowManager.popLastStep()) PLYFlowManager.stop()
            childFragmentManager.popBackStack()
        } else {
            // Close the fragment (pop back stack or finish activity)
            // Remove from parent back stack
            parentFragmentManager.popBackStack()
            PLYFlowManager.stop()
            if (activity is PLYFlowActivity) requireActivity().supportFinishAfterTransition()
        }
    }

    /**
     * The button shows for a preview presentation or when debug mode is on. The data lambda reads
     * the latest queued step each time it runs, falling back to the session's last displayed
     * presentation. Toggling debug mode calls this method again, so the overlay updates.
     */
    private fun syncDebugButtonOverlay() {
        val root = view as? ViewGroup ?: return
        val presentation = initialPresentation
        val isPreview = presentation?.preview == true
        val showButton = isPreview || PLYSessionManager.debugModeEnabled
        root.attachOrDetachDebugButton(
            isPreview = showButton,
            isDebugModeEnabled = PLYSessionManager.debugModeEnabled,
            dataProvider = {
                DebugData(
                    sdkVersion = Fenteno.sdkVersion,
                    userId = PLYManager.storage.vendorUserId,
                    anonymousUserId = Fenteno.anonymousUserId,
                    lastPresentation = PLYFlowManager.queue.lastOrNull() 
                        ?: PLYSessionManager.getLastDisplayedPresentation()
                )
            },
            onDebugModeEnabledChanged = { isEnabled ->
                PLYSessionManager.debugModeEnabled = isEnabled
                syncDebugButtonOverlay()
            }
        )
    }
}
