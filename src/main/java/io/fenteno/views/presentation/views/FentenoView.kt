/*
 * Base for the on-screen form of a paywall component, plus a LinearLayout that caps its own size.
 * Each view pairs a component with the Android view built for it. setup receives the parent group,
 * setEnabled toggles the view, and the root view reports Loaded once it is displayed.
 * PLYStackLayout keeps minimums through View's minimum size and enforces maximums by narrowing the
 * measure specs before LinearLayout measures.
 */
package io.fenteno.views.presentation.views

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import io.fenteno.views.presentation.PLYPresentationView
import io.fenteno.views.presentation.PresentationProperties
import io.fenteno.views.presentation.PresentationViewState
import io.fenteno.views.presentation.models.Component
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** A rendered component. */
abstract class FentenoView<T : Component>(open val context: Context, open val component: T) {
    abstract val view: View
    /**
     * Defaults to view; subclasses may expose a different view here.
     */
    open val componentView: View get() = view
    var properties: PresentationProperties? = null
    fun properties(): PresentationProperties? = properties

    open fun setup(parent: android.view.ViewGroup) {}

    open fun setEnabled(enabled: Boolean) { view.isEnabled = enabled }

    /** Called once the root component is on screen: the paywall is loaded. */
    open suspend fun onComponentDisplayed(presentationView: PLYPresentationView) {
        // Posting puts the Loaded change on the view's message queue rather than running it inline
        // in this coroutine.
        withContext(Dispatchers.Main) {
            view.post { presentationView.onStateChanged(PresentationViewState.Loaded) }
        }
    }
}

/** A LinearLayout that honours min/max sizes (px; 0 = none). */
class PLYStackLayout(context: Context) : LinearLayout(context) {
    private var maxW = 0
    private var maxH = 0

    /**
     * Minimums go to View's own minimum size. Maximums are kept for onMeasure, where 0 or less
     * means uncapped.
     */
    fun setParams(minWidth: Int, maxWidth: Int, minHeight: Int, maxHeight: Int) {
        minimumWidth = minWidth
        minimumHeight = minHeight
        maxW = maxWidth
        maxH = maxHeight
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(capped(widthMeasureSpec, maxW), capped(heightMeasureSpec, maxH))
    }

    /** An unspecified spec becomes "at most max"; any other is limited to max in its own mode. */
    private fun capped(spec: Int, max: Int): Int {
        // Example with max 300: UNSPECIFIED becomes AT_MOST 300, EXACTLY 500 becomes EXACTLY 300,
        // and AT_MOST 200 stays AT_MOST 200.
        if (max <= 0) return spec
        val mode = MeasureSpec.getMode(spec)
        return if (mode == MeasureSpec.UNSPECIFIED) MeasureSpec.makeMeasureSpec(max, MeasureSpec.AT_MOST)
        else MeasureSpec.makeMeasureSpec(minOf(MeasureSpec.getSize(spec), max), mode)
    }
}
