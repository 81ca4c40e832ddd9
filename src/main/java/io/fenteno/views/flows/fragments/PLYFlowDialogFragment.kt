/*
 * Shows one presentation as a modal panel whose height is a fraction of the screen, over a
 * background that swallows taps and fades from transparent to translucent black. Arguments are
 * read lazily and resolved like the full screen flow. A CLIENT presentation goes to PLYFlowManager
 * with the dialog container's id. Any other presentation builds its own view. Bare properties go
 * to a flow listener, found on the parent fragment or else on the first PLYFlowParentFragment in
 * the activity. The fade animator is held in colorAnimation so onDestroyView can cancel it, and
 * onStop purges the presentation's view model state when the fragment is removed.
 */
package io.fenteno.views.flows.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import io.fenteno.R
import io.fenteno.ext.PLYPresentation
import io.fenteno.ext.PLYPresentationProperties
import io.fenteno.ext.PLYPresentationType
import io.fenteno.views.flows.PLYFlowListener
import io.fenteno.views.flows.PLYFlowManager
import io.fenteno.views.presentation.PLYPresentationView
import kotlinx.coroutines.launch

/**
 * Represents a modal dialog, with initial params and minimized height
 * On top of another presentation / app
 */
class PLYFlowDialogFragment : Fragment() {
    private var presentationView: PLYPresentationView? = null // Presentation in the Dialog

    companion object {
        /**
         * When heightRatio is omitted, null is stored under "height". That reads back as 0f, so
         * heightRatio falls back to 0.5.
         */
        fun newInstance(
            presentation: PLYPresentation,
            heightRatio: Float? = null
        ): PLYFlowDialogFragment {
            val fragment = PLYFlowDialogFragment()
            fragment.arguments = bundleOf(
                "presentation" to presentation,
                "height" to heightRatio
            )
            return fragment
        }

        fun newInstance(
            properties: PLYPresentationProperties,
            heightRatio: Float? = null
        ): PLYFlowDialogFragment {
            val fragment = PLYFlowDialogFragment()
            fragment.arguments = bundleOf(
                "properties" to properties,
                "height" to heightRatio
            )
            return fragment
        }
    }

    /**
     * Read from arguments on first access. onViewCreated then dereferences it with !! after its
     * own null check.
     */
    private val presentation: PLYPresentation? by lazy {
        arguments?.getParcelable("presentation")
    }
    private val properties: PLYPresentationProperties? by lazy {
        arguments?.getParcelable("properties")
    }

    /**
     * Only positive values are kept and capped at 1. For example, 0.8 stays 0.8 and 1.5 becomes
     * 1.0, while 0, negative or missing values give 0.5.
     */
    private val heightRatio: Float by lazy {
        // Default to half of the screen height if not specified
        arguments?.getFloat("height")?.takeIf { it > 0 }?.coerceIn(0f,1f) ?: 0.5f
    }

    private var colorAnimation: ValueAnimator? = null

    override fun onStop() {
        super.onStop()
        if (isRemoving) {
            presentationView?.purgeViewModelState()
        }
    }

    /**
     * Cancelling stops update callbacks from touching the background view after the view is
     * destroyed, including an animation still in its start delay.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        colorAnimation?.cancel()
        colorAnimation = null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the view from the xml
        return inflater.inflate(R.layout.ply_flow_dialog_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Find current listener (parent fragment or a flow parent fragment of the activity)
        val flowListener = findFlowListener()

        // First, find useful views
        val dialogContainer = view.findViewById<FrameLayout>(R.id.ply_dialog_container)
        val dialogContainerBackground =
            view.findViewById<LinearLayout>(R.id.ply_dialog_background)

        // Create the presentation
        viewLifecycleOwner.lifecycleScope.launch {

            presentationView = run {
                if (presentation != null) {
                    // Uses the id from the inflated layout, so the custom screen is meant to go
                    // into the sized, clipped container rather than the whole fragment view.
                    if (presentation!!.type == PLYPresentationType.CLIENT) {
                        PLYFlowManager.requestCustomScreen(
                            containerViewId = dialogContainer.id,
                            presentation = presentation!!,
                            flowListener = flowListener
                        )
                        // Return null if customScreen is not created yet here
                        return@run null
                    } else {
                        return@run presentation!!.buildView(
                            context = requireContext(),
                            properties = presentation!!.properties
                        )
                    }
                } else {
                    // Falls back to the listener when no presentation was passed; the result is
                    // null if no listener was found.
                    return@run flowListener?.onPresentationRequest(
                        requireContext(),
                        properties
                    )
                }
            }

            presentationView?.let {
                dialogContainer.addView(it)
            }
        }

        // Consume clicks on the background
        dialogContainerBackground.setOnClickListener {
            // Do nothing - consume touch
        }

        // Size handling, ratio of the screen height
        val displayMetrics = getResources().displayMetrics
        // The existing layout params are changed in place, so requestLayout below applies the new
        // height. For example, heightPixels 2000 × 0.5 gives 1000 px.
        dialogContainer.layoutParams.apply {
            height = (displayMetrics.heightPixels * heightRatio).toInt()
        }

        // Clip to the background outline
        dialogContainer.outlineProvider = ViewOutlineProvider.BACKGROUND
        // Presentation content is clipped to the outline of the container's own background
        // drawable.
        dialogContainer.clipToOutline = true
        dialogContainer.requestLayout()

        // Animate background color
        animateBackground(dialogContainerBackground)
    }

    private fun animateBackground(background: LinearLayout) {
        val targetHexaColor = Color.parseColor("#B3000000") // 70% opacity black

        // ArgbEvaluator blends each channel from 0, which is fully transparent, to the target. The
        // update listener applies only Int values.
        colorAnimation = ValueAnimator.ofObject(ArgbEvaluator.getInstance(), 0, targetHexaColor).apply {
            duration = 400
            addUpdateListener { animator ->
                val animatedColor = (animator as? ValueAnimator)?.animatedValue
                if (animatedColor is Int) background.setBackgroundColor(animatedColor)
            }
            // The fade waits 200 ms, then runs for 400 ms.
            startDelay = 200
            start()
        }
    }

    /**
     * Search the current flow listener. Can be the parent fragment, or a flow parent fragment of the activity
     */
    private fun findFlowListener(): PLYFlowListener? {
        // Prefers the parent fragment. Otherwise it takes the first PLYFlowParentFragment in the
        // activity's fragment manager, and returns null if that fragment is not a PLYFlowListener
        // or none exists.
        return parentFragment as? PLYFlowListener
            ?: activity?.supportFragmentManager?.fragments?.filterIsInstance<PLYFlowParentFragment>()
                ?.firstOrNull() as? PLYFlowListener
    }
}
