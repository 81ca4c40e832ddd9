/*
 * Shows a single presentation full screen inside a FrameLayout that is built in code rather than
 * inflated. The arguments carry either a presentation or bare properties, and that choice decides
 * how onViewCreated gets its view. A presentation is either built directly or, for CLIENT type,
 * handed to PLYFlowManager with this container's id. Bare properties are passed to the parent
 * fragment acting as PLYFlowListener. The resulting view is kept in presentationView so onStop can
 * purge its view model state once the fragment is being removed.
 */
package io.fenteno.views.flows.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import io.fenteno.ext.PLYPresentation
import io.fenteno.ext.PLYPresentationProperties
import io.fenteno.ext.PLYPresentationType
import io.fenteno.views.flows.PLYFlowListener
import io.fenteno.views.flows.PLYFlowManager
import io.fenteno.views.presentation.PLYPresentationView
import kotlinx.coroutines.launch

/**
 * Represents a basic, full screen flow fragment
 * Contains 1 presentation, with initial params
 */
class PLYFlowBasicFragment : Fragment() {

    companion object {
        /**
         * Sets only the "presentation" key, so onViewCreated takes the presentation branch.
         */
        fun newInstance(presentation: PLYPresentation): PLYFlowBasicFragment {
            val fragment = PLYFlowBasicFragment()
            fragment.arguments = bundleOf(
                "presentation" to presentation,
            )
            return fragment
        }

        /**
         * Sets only the "properties" key, so onViewCreated asks the flow listener for the view.
         */
        fun newInstance(properties: PLYPresentationProperties): PLYFlowBasicFragment {
            val fragment = PLYFlowBasicFragment()
            fragment.arguments = bundleOf(
                "properties" to properties,
            )
            return fragment
        }
    }

    /**
     * Stays null for CLIENT presentations, and when there is no listener or it returns no view.
     */
    private var presentationView: PLYPresentationView? = null
    private var properties: PLYPresentationProperties? = null

    override fun onStop() {
        super.onStop()
        // isRemoving is false for a stop that does not remove the fragment, such as the app going
        // to the background, so the state survives that.
        if (isRemoving) {
            presentationView?.purgeViewModelState()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val mainFrameLayout = FrameLayout(requireContext())
        // A generated id lets a custom screen be attached to this container by id through
        // requestCustomScreen; it is saved so a restored custom screen finds it again.
        mainFrameLayout.id = savedInstanceState?.getInt("containerId")?.takeIf { it != 0 } ?: View.generateViewId()
        mainFrameLayout.layoutParams = ViewGroup.LayoutParams(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.MATCH_PARENT
        )
        // A clickable view consumes the touches it receives, so taps on empty areas do not reach
        // views underneath.
        mainFrameLayout.isClickable = true
        mainFrameLayout.isFocusable = true
        return mainFrameLayout
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // No id is saved before the view exists or after it is destroyed. A missing key reads back
        // as 0 and makes onCreateView generate a new id.
        view?.let { outState.putInt("containerId", it.id) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Null when there is no parent fragment or it is not a listener; the properties branch
        // then yields no view.
        val flowListener = parentFragment as? PLYFlowListener

        properties = arguments?.getParcelable("properties")
        val presentation = arguments?.getParcelable<PLYPresentation>("presentation")

        // Runs in the view lifecycle scope, so it is cancelled if the view is destroyed before the
        // presentation is resolved.
        viewLifecycleOwner.lifecycleScope.launch {

            presentationView = run {
                if (presentation != null) {
                    // This path uses the presentation's own properties; the fragment's properties
                    // field is not read here.
                    if (presentation.type != PLYPresentationType.CLIENT) {
                        return@run presentation.buildView(
                            context = requireContext(),
                            properties = presentation.properties
                        )
                    } else {
                        PLYFlowManager.requestCustomScreen(
                            containerViewId = view.id,
                            presentation = presentation,
                            flowListener = flowListener
                        )
                        // Return null if customScreen is not created yet here
                        return@run null
                    }
                } else {
                    return@run flowListener?.onPresentationRequest(
                        requireContext(),
                        properties
                    )
                }
            }

            (view as? FrameLayout)?.apply {
                // Only a non-null view is attached; a CLIENT screen is placed into the container
                // by id instead.
                presentationView?.let {
                    addView(it)
                }
            }
        }
    }
}
