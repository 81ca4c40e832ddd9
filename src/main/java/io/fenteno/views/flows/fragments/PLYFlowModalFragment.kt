/*
 * Shows a presentation inside a bottom sheet sized to a fraction of the screen height, with a
 * scrim that fades in behind it. One of two factory methods stores either a full presentation or
 * only its properties in the arguments bundle. onViewCreated reads these lazily, builds the
 * content in a coroutine tied to the view lifecycle, and configures the sheet. A flow listener,
 * taken from the parent fragment or the activity, handles client-type screens and supplies the
 * view when only properties are given. Dragging the sheet down fades the scrim, and hiding it
 * triggers back navigation.
 */
package io.fenteno.views.flows.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetBehavior
import io.fenteno.R
import io.fenteno.ext.PLYPresentation
import io.fenteno.ext.PLYPresentationProperties
import io.fenteno.ext.PLYPresentationType
import io.fenteno.views.flows.PLYFlowListener
import io.fenteno.views.flows.PLYFlowManager
import io.fenteno.views.presentation.PLYPresentationView
import kotlinx.coroutines.launch
import kotlin.math.abs

internal class PLYFlowModalFragment : Fragment() {
    companion object {
        /**
         * Create a modal fragment from a full [PLYPresentation]
         */
        fun newInstance(
            presentation: PLYPresentation,
            heightRatio: Float? = null,
        ): PLYFlowModalFragment {
            // Only one of "presentation" or "properties" is ever set, and onViewCreated checks the
            // full presentation first.
            return PLYFlowModalFragment().apply {
                arguments = bundleOf(
                    "presentation" to presentation,
                    "height" to heightRatio,
                )
            }
        }

        /**
         * Create a modal fragment from [PLYPresentationProperties] only.
         * The view will be obtained via [PLYFlowListener.onPresentationRequest]
         */
        fun newInstance(
            properties: PLYPresentationProperties,
            heightRatio: Float? = null,
        ): PLYFlowModalFragment {
            return PLYFlowModalFragment().apply {
                arguments = bundleOf(
                    "properties" to properties,
                    "height" to heightRatio,
                )
            }
        }
    }

    private val presentation by lazy {
        arguments?.getParcelable<PLYPresentation>("presentation")
    }

    private val properties by lazy {
        arguments?.getParcelable<PLYPresentationProperties>("properties")
    }

    /**
     * Bundle.getFloat returns 0f when "height" is absent or was stored as null, so a missing ratio
     * falls back to 0.98.
     */
    private val heightRatio by lazy {
        val height = arguments?.getFloat("height")
        // Non-positive values fall back to 0.98, and values above 1 are capped. For example, 1.5
        // becomes 1.0 and 0.5 stays 0.5.
        if (height != null && height > 0) height.coerceIn(0f, 1f) else 0.98f
    }

    private var presentationView: PLYPresentationView? = null
    var scrimView: View? = null

    override fun onStop() {
        super.onStop()
        // Purges only when the fragment is actually being removed, not when it is merely stopped,
        // such as going into the background.
        if (isRemoving) {
            presentationView?.purgeViewModelState()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View = inflater.inflate(R.layout.ply_flow_modal_fragment, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        val listener = findFlowListener()
        val sheetView = view.findViewById<FrameLayout>(R.id.ply_bottom_sheet_container)
        scrimView = view.findViewById<View>(R.id.ply_bottom_sheet_scrim)?.also {
            it.visibility = View.VISIBLE
            // The scrim fades in over 200 ms after a 300 ms delay.
            it.animate().alpha(1f).setDuration(200).setStartDelay(300).start()
        }

        // Build the presentation view
        viewLifecycleOwner.lifecycleScope.launch {
            presentationView = when {
                // Full presentation available
                presentation != null -> {
                    // CLIENT presentations are not built here. The container id goes to
                    // PLYFlowManager.requestCustomScreen, and presentationView stays null, so
                    // nothing is added below.
                    if (presentation!!.type == PLYPresentationType.CLIENT) {
                        PLYFlowManager.requestCustomScreen(sheetView.id, presentation!!, listener)
                        null
                    } else {
                        presentation!!.buildView(
                            requireContext(),
                            presentation!!.properties,
                        )
                    }
                }

                // No full PLYPresentation yet
                // Ask the delegate for a view directly
                listener != null -> {
                    // This branch runs only when no full presentation was passed, so properties
                    // come from the second factory method.
                    listener.onPresentationRequest(requireContext(), properties)
                }

                else -> null
            }

            // The sheet setup after this block does not depend on the content having been added.
            presentationView?.let {
                sheetView.addView(it)
            }
        }

        // BottomSheetBehavior.from throws unless the container is a CoordinatorLayout child whose
        // layout params already carry a BottomSheetBehavior, so the layout must declare one.
        val bottomSheetBehavior = BottomSheetBehavior.from(sheetView)

        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        // Together with isHideable, dragging down skips the collapsed state and goes straight to
        // hidden.
        bottomSheetBehavior.skipCollapsed = true
        bottomSheetBehavior.isHideable = true

        (sheetView.layoutParams as CoordinatorLayout.LayoutParams).behavior = bottomSheetBehavior

        val metrics = resources.displayMetrics
        // For example, a 2000 px tall display with the default ratio gives 2000 * 0.98 = 1960 px.
        sheetView.layoutParams.height = (metrics.heightPixels * heightRatio).toInt()

        sheetView.outlineProvider = ViewOutlineProvider.BACKGROUND
        // Clips the content to the background's outline, so the background's shape, such as
        // rounded corners, also trims the content.
        sheetView.clipToOutline = true

        sheetView.requestLayout()

        bottomSheetBehavior.addBottomSheetCallback(
            object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(
                    bottomSheet: View,
                    newState: Int,
                ) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        // A fully hidden sheet is treated as a back press, leaving the owner's
                        // back handling to close the modal.
                        requireActivity().onBackPressedDispatcher.onBackPressed()
                        scrimView?.visibility = View.GONE
                    }
                }

                override fun onSlide(
                    bottomSheet: View,
                    slideOffset: Float,
                ) {
                    // Offsets run below 0 only while the sheet moves toward hidden. For example,
                    // -0.25 sets the scrim alpha to 0.75.
                    if (slideOffset < 0) scrimView?.alpha = 1 - abs(slideOffset)
                }
            },
        )
    }

    /**
     * The parent fragment takes priority. Otherwise, the first PLYFlowParentFragment in the
     * activity's fragment manager is used, and null means CLIENT screens get no listener and
     * properties-only content is never built.
     */
    private fun findFlowListener(): PLYFlowListener? {
        // 1. Use the parent fragment when it is a flow listener
        (parentFragment as? PLYFlowListener)?.let { return it }

        // 2. Otherwise look for PLYFlowParentFragment in the activity's fragment manager
        activity?.supportFragmentManager?.let { fm ->
            fm.fragments
                .filterIsInstance<PLYFlowParentFragment>()
                .firstOrNull()
                ?.let { return it }
        }

        return null
    }
}
