/*
 * Base for components that lay out other components: it keeps a list of child views, paints the
 * style's background colour in setup, and passes enable state and dimension constraints down the
 * tree. Every child must go through addChild so that setEnabled and applyDimensionsConstraints
 * reach it. Subclasses supply the ViewGroup and extend the constraint step.
 */
package io.fenteno.views.presentation.containers

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import io.fenteno.views.getProperDimensions
import io.fenteno.views.parseColor
import io.fenteno.views.presentation.models.Component
import io.fenteno.views.presentation.views.FentenoView

/** A component holding others (stacks). */
abstract class ContainerView<T : Component>(override val context: Context, override val component: T) : FentenoView<T>(context, component) {
    abstract override val view: ViewGroup
    /**
     * Holds only views passed through addChild; enable state and constraints reach nothing else.
     */
    val children = mutableListOf<FentenoView<*>>()

    /**
     * Each getter runs on every read: it measures the style string through a new FrameLayout, with
     * 0 as the second argument.
     */
    val componentMinWidth: Int get() = FrameLayout(context).getProperDimensions(component.style().minWidth, 0)
    val componentMaxWidth: Int get() = FrameLayout(context).getProperDimensions(component.style().maxWidth, 0)
    val componentMinHeight: Int get() = FrameLayout(context).getProperDimensions(component.style().minHeight, 0)
    val componentMaxHeight: Int get() = FrameLayout(context).getProperDimensions(component.style().maxHeight, 0)

    override fun setup(parent: ViewGroup) {
        component.style().backgroundColor?.color()?.let { color ->
            view.setBackgroundColor(color.parseColor(0))
        }
    }

    /**
     * The child is recorded in the list, but its wrapping container, not child.view, is what joins
     * this group's views.
     */
    fun addChild(child: FentenoView<*>, container: FrameLayout) {
        children.add(child)
        view.addView(container)
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        children.forEach { it.setEnabled(enabled) }
    }

    open fun applyDimensionsConstraints() {
        // The base only recurses, so nested containers that override this get their constraints
        // depth-first.
        children.filterIsInstance<ContainerView<*>>().forEach { it.applyDimensionsConstraints() }
    }
}
