/*
 * Builds a vertical stack from a Stack component by wrapping each child component in its own
 * FrameLayout and adding those containers, in order, to a PLYStackLayout. setup maps the stack's
 * alignment to gravity and then defers building to a posted runnable. Child sizing happens in
 * later posted passes: container height and weight are set on insertion and set again after
 * layout, and the inner view's params and side margins follow on each container's queue.
 * applyDimensionsConstraints then enforces proportion and min/max sizes on the containers,
 * matching components, containers and children by index.
 */
package io.fenteno.views.presentation.containers

import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import io.fenteno.common.getDeviceType
import io.fenteno.views.computeHeight
import io.fenteno.views.computeWidth
import io.fenteno.views.getComponentView
import io.fenteno.views.getProperDimensions
import io.fenteno.views.isRightToLeft
import io.fenteno.views.px
import io.fenteno.views.presentation.models.Component
import io.fenteno.views.presentation.models.Image
import io.fenteno.views.presentation.models.Stack
import io.fenteno.views.presentation.views.PLYStackLayout
import io.fenteno.views.presentation.views.FentenoView
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Each child view sits inside a FrameLayout container, so vertical size and top/bottom margins
 * live on the container, while width, alignment and left/right margins live on the child inside
 * it.
 */
class VStackView(override val context: Context, override val component: Stack) : ContainerView<Stack>(context, component) {

    override val view: PLYStackLayout = PLYStackLayout(context)

    override fun setup(parent: ViewGroup) {
        super.setup(parent)

        // Apply the initial layout parameters
        view.setParams(componentMinWidth, componentMaxWidth, componentMinHeight, componentMaxHeight)

        view.orientation = LinearLayout.VERTICAL
        view.tag = "vstack"

        // An unknown or missing hAlign centers horizontally.
        val horizontalAlignment = when (component.style().hAlign) {
            "leading" -> Gravity.START
            "center" -> Gravity.CENTER_HORIZONTAL
            "trailing" -> Gravity.END
            else -> Gravity.CENTER_HORIZONTAL
        }
        // An unknown vAlign reuses the horizontal value unless that is CENTER_HORIZONTAL, in which
        // case it falls back to START.
        val verticalAlignment = when (component.style().vAlign) {
            "top" -> Gravity.TOP
            "middle" -> Gravity.CENTER_VERTICAL
            "bottom" -> Gravity.BOTTOM
            "center" -> Gravity.CENTER_VERTICAL
            else -> if (horizontalAlignment != Gravity.CENTER_HORIZONTAL) horizontalAlignment else Gravity.START
        }

        // For the mapped top/middle/bottom/center values, the horizontal and vertical gravity
        // constants use separate bits, so xor combines them the same way bitwise or would.
        view.setGravity(horizontalAlignment xor verticalAlignment)
        view.setHorizontalGravity(horizontalAlignment)
        view.setVerticalGravity(verticalAlignment)

        // This guard makes a repeated setup call only refresh params and gravity, without
        // rebuilding the children.
        if(view.childCount > 0) return // If the view already has children, it's already been setup

        // We wait for the view to have a width and height before building the layout
        view.post {
            // The posted block runs after the current layout pass, so it clears any views added in
            // the meantime before building.
            view.removeAllViews()
            if(isRightToLeft()) {
                view.layoutDirection = View.LAYOUT_DIRECTION_RTL
            }
            displayChildren(component)
        }
    }

    private fun displayChildren(component: Stack) {
        // Containers are added one per component whose view is non-null, so the later index
        // lookups line up only when every component produced a view.
        component.components().forEachIndexed { index: Int, componentItem: Component ->
            val container = FrameLayout(context).apply {
                id = View.generateViewId()
            }
            val childView = getComponentView(container, componentItem, properties)

            if (childView != null) {
                if (childView.componentView.id == View.NO_ID)
                    childView.componentView.id = View.generateViewId()

                // On TV, containers of non-image children do not clip, which lets the child draw
                // outside the container's bounds.
                if (getDeviceType(context) == "TV" && componentItem !is Image) {
                    container.clipChildren = false
                }

                container.addView(childView.componentView)
                addChild(childView, container)

                // This counts the components without a height; shouldTakeRemainingSpaceVertically
                // receives the count but does not read it.
                val numberOfChildrenWithHeight = component.components().filterNot {
                    it.hasHeight()
                }.size

                adjustLayoutParams(componentItem, childView, container, numberOfChildrenWithHeight)
            }
        }

        // A second pass runs after the first layout and re-applies height and weight to every
        // container. Example: a 600px stack with one fixed 200px child and two expanding children
        // gives each expanding container weight 1 and height 0, so each gets 200px, ignoring
        // margins.
        view.post {

            component.components().forEachIndexed { index, childComponent ->
                val container = view.getChildAt(index) as FrameLayout
                val childView = children[index] as FentenoView<*>
                val frameParams = container.layoutParams as LinearLayout.LayoutParams

                val numberOfChildrenWithHeight = component.components().filterNot {
                    it.hasHeight()
                }.size

                if(shouldTakeRemainingSpaceVertically(childView, childComponent, numberOfChildrenWithHeight)) {
                    frameParams.weight = 1f
                    frameParams.height = 0
                } else {
                    frameParams.height = container.computeHeight(childComponent.style().height)
                    frameParams.weight = 0f
                }
                container.layoutParams = frameParams
            }
        }
    }

    private fun adjustLayoutParams(childComponent: Component, child: FentenoView<*>, container: FrameLayout, numberOfChildWithHeight: Int) {

        val shouldTakeRemainingSpaceVertically = shouldTakeRemainingSpaceVertically(child, childComponent, numberOfChildWithHeight)

        // A height of 0 with weight 1 makes the LinearLayout hand this container a share of the
        // leftover vertical space; otherwise the style height is used with no weight.
        val (height, verticalWeight) = if(shouldTakeRemainingSpaceVertically) {
            0 to 1.0f
        } else {
            container.computeHeight(childComponent.style().height) to 0f
        }

        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            height,
            verticalWeight
        ).apply {
            topMargin = childComponent.style().marginTop?.px()?.roundToInt() ?: 0
            bottomMargin = childComponent.style().marginBottom?.px()?.roundToInt() ?: 0
            gravity = getGravityOfComponent(childComponent)
        }
        container.layoutParams = params

        // The inner child's params are set once the container has been laid out. Expanding
        // children fill the container vertically, which keeps them matched to the weighted
        // container height.
        container.post {
            val shouldTakeRemainingSpaceVertically = shouldTakeRemainingSpaceVertically(child, childComponent, numberOfChildWithHeight)
            // Set width and height of the child view inside its container
            val childWidth = childComponent.style().width?.let {
                // With no hAlign the child spans the container; with an hAlign it wraps its
                // content, so the gravity below can position it.
                container.computeWidth(it, if (childComponent.style().hAlign != null) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT)
            } ?: if (childComponent.style().hAlign != null) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT
            // Fill the container vertically when the child takes the remaining space
            val childHeight = if (shouldTakeRemainingSpaceVertically) ViewGroup.LayoutParams.MATCH_PARENT else child.componentView.computeHeight(childComponent.style().height)

            if (childComponent.style().hAlign != null || childComponent.style().vAlign != null) {
                child.componentView.layoutParams =
                    FrameLayout.LayoutParams(childWidth, childHeight, getGravityOfComponent(childComponent) )
            } else {
                child.componentView.layoutParams =
                    FrameLayout.LayoutParams(childWidth, childHeight )
            }
        }

        // Runnables posted to the same view run in the order they were posted, so this one sees
        // the FrameLayout.LayoutParams set by the previous block, and the cast relies on that.
        container.post {
            val frameParams = child.componentView.layoutParams as FrameLayout.LayoutParams
            frameParams.marginStart = childComponent.style().marginLeft?.px()?.roundToInt() ?: 0
            frameParams.marginEnd = childComponent.style().marginRight?.px()?.roundToInt() ?: 0
            child.componentView.layoutParams = frameParams
        }
    }

    private fun shouldTakeRemainingSpaceVertically(
        childView: FentenoView<*>,
        child: Component,
        numberOfChildWithoutHeight: Int
    ) : Boolean {
        // expandToFill is compared with true, so null counts as false. An explicit height always
        // wins over expanding.
        return child.expandToFill == true && !child.hasHeight()
    }

    /**
     * Unlike setup, both axes default to center here, including an unknown vAlign.
     */
    private fun getGravityOfComponent(component: Component): Int {
        val horizontalAlignment = when (component.style().hAlign) {
            "trailing" -> Gravity.END
            "center" -> Gravity.CENTER_HORIZONTAL
            "leading" -> Gravity.START
            else -> Gravity.CENTER_HORIZONTAL
        }

        val verticalAlignment = when (component.style().vAlign) {
            "top" -> Gravity.TOP
            "bottom" -> Gravity.BOTTOM
            "center" -> Gravity.CENTER_VERTICAL
            "middle" -> Gravity.CENTER_VERTICAL
            else -> Gravity.CENTER_VERTICAL
        }

        return horizontalAlignment xor verticalAlignment
    }

    override fun applyDimensionsConstraints() {
        super.applyDimensionsConstraints()

        val displayFrame = Rect()
        // Dimension limits are resolved against the window's visible frame. If that frame reports
        // zero, for example before attachment, the stack's own measured size is used instead.
        view.getWindowVisibleDisplayFrame(displayFrame)
        var displayFrameH = abs(displayFrame.bottom - displayFrame.top)
        var displayFrameW = abs(displayFrame.right - displayFrame.left)
        if(displayFrameH == 0) displayFrameH = view.measuredHeight
        if(displayFrameW == 0) displayFrameW = view.measuredWidth


        // Apply the proportion and the min/max dimensions of each child to its container
        component.components().forEachIndexed { index, component ->
            val frameLayout = view.getChildAt(index) as FrameLayout?
            if(frameLayout != null) {

                // This case happens when a component has a proportion set
                val proportion = component.style().proportion ?: 0.0
                if(proportion > 0) {
                    // The height comes from the stack's measured width, not the child's. Example:
                    // a width of 360 and a proportion of 1.5 give 240px. Clearing the weight keeps
                    // this fixed height from being overridden by leftover-space sharing.
                    val computedHeight = (view.measuredWidth/proportion).roundToInt()
                    val params = frameLayout.layoutParams as LinearLayout.LayoutParams
                    params.height = computedHeight
                    params.weight = 0f
                    frameLayout.layoutParams = params
                }

                val maxWidthValue = frameLayout.getProperDimensions(component.style().maxWidth, displayFrameW)
                val minWidthValue = frameLayout.getProperDimensions(component.style().minWidth, displayFrameW)
                val maxHeightValue = frameLayout.getProperDimensions(component.style().maxHeight, displayFrameH)
                val minHeightValue = frameLayout.getProperDimensions(component.style().minHeight, displayFrameH)

                // Limits are applied only when the measured size exceeds them, and a value of 0 or
                // less means no limit.
                if (maxWidthValue > 0 && frameLayout.measuredWidth > maxWidthValue) {
                    val params = frameLayout.layoutParams as LinearLayout.LayoutParams
                    params.width = maxWidthValue
                    if (view.orientation == LinearLayout.HORIZONTAL) {
                        params.weight = 0f
                    }
                    frameLayout.layoutParams = params
                }

                if (maxHeightValue > 0 && frameLayout.measuredHeight > maxHeightValue) {
                    val params = frameLayout.layoutParams as LinearLayout.LayoutParams
                    params.height = maxHeightValue
                    // In this vertical layout a weighted container ignores its height, so the
                    // weight must be cleared for the max height to take effect.
                    if (view.orientation == LinearLayout.VERTICAL) {
                        params.weight = 0f
                    }
                    frameLayout.layoutParams = params
                }

                // Minimums are applied on every pass, even when no clamp was applied above.
                frameLayout.minimumHeight = minHeightValue
                frameLayout.minimumWidth = minWidthValue

            }
        }

    }
}
