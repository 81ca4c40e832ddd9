/*
 * Lays out child components in a horizontal row. `setup` sets the row's size bounds and gravity,
 * then posts a pass that wraps each child in a `FrameLayout` and gives that wrapper `LinearLayout`
 * params: margins, gravity, and either a weight or a fixed width. A second posted pass reapplies
 * the widths. `applyDimensionsConstraints` later resizes each wrapper from measured sizes and the
 * window's visible frame. Wrappers are looked up by index in the row, so their order has to match
 * `components()`.
 */
package io.fenteno.views.presentation.containers

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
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
import io.fenteno.views.presentation.models.Separator
import io.fenteno.views.presentation.models.Stack
import io.fenteno.views.presentation.views.PLYStackLayout
import io.fenteno.views.presentation.views.FentenoView
import kotlin.math.abs
import kotlin.math.roundToInt

@SuppressLint("ViewConstructor")
class HStackView(override val context: Context,
                       override val component: Stack
) : ContainerView<Stack>(context, component) {


    override val view = PLYStackLayout(context)

    override fun setup(parent: ViewGroup) {
        super.setup(parent)

        // Min/max bounds go to the row before any child is added.
        view.setParams(componentMinWidth, componentMaxWidth, componentMinHeight, componentMaxHeight)

        view.orientation = LinearLayout.HORIZONTAL


        view.tag = "hstack"

        var horizontalGravity: Int
        // A missing or unknown hAlign falls back to START, so the row packs children toward the
        // leading edge.
        horizontalGravity = when (component.style().hAlign) {
            "leading" -> Gravity.START
            "center", "middle" -> Gravity.CENTER_HORIZONTAL
            "trailing" -> Gravity.END
            else -> Gravity.START
        }
        // A missing or unknown vAlign falls back to CENTER_VERTICAL.
        var verticalGravity = when (component.style().vAlign) {
            "bottom" -> Gravity.BOTTOM
            "center" -> Gravity.CENTER_VERTICAL
            "top" -> Gravity.TOP
            else -> Gravity.CENTER_VERTICAL
        }

        // Horizontal and vertical Gravity constants use separate bits, so xor combines them the
        // same way or would.
        view.gravity = (horizontalGravity xor verticalGravity)
        view.setHorizontalGravity(horizontalGravity)
        view.setVerticalGravity(verticalGravity)

        // Returns early when children already exist, so a repeated setup does not rebuild the row.
        if (view.childCount > 0) return

        // Building is deferred to a posted runnable, and removeAllViews clears anything added
        // between the check above and this run.
        view.post {
            view.removeAllViews()

            // RTL is set before children are added, so marginStart/End and START/END gravity
            // resolve mirrored.
            if (isRightToLeft()) {
                view.layoutDirection = View.LAYOUT_DIRECTION_RTL
            }

            displayChildren(component)
        }
    }

    /**
     * Builds one FrameLayout wrapper per child component, fills it, sets its row params, then
     * posts a pass that recomputes every width.
     */
    private fun displayChildren(component: Stack) {

        component.components().forEachIndexed { index, childComponent ->

            val childLayout = FrameLayout(context)
            childLayout.id = View.generateViewId()

            // A null result skips the component, so no wrapper is added for it.
            val childView = getComponentView(childLayout, childComponent, properties())

            childView?.let { child ->


                if (child.componentView.id == -1) {
                    // -1 is View.NO_ID, so only views without an id get a generated one.
                    child.componentView.id = View.generateViewId()
                }

                // On TV, wrappers around non-Image children let their content draw outside the
                // wrapper bounds.
                if (getDeviceType(context) == "TV" &&
                    childComponent !is Image) {
                    childLayout.clipChildren = false
                }
                childLayout.addView(child.componentView)

                addChild(child, childLayout)

                // The same count is computed on each iteration; takeRemainingSpaceHorizontally
                // ignores it.
                val numberOfChildWithoutWidthSpecified = component.components().filterNot { it.hasWidth() }.size
                adjustLayoutParams(childComponent, child, childLayout, numberOfChildWithoutWidthSpecified, index == component.components().lastIndex)

            }

        }

        // Runs after the first pass has queued; it casts each row child at the component's index
        // back to its FrameLayout wrapper.
        view.post {
            component.components().forEachIndexed { index, childComponent ->
                val childLayout = view.getChildAt(index) as FrameLayout
                val numberOfChildWithoutWidthSpecified = component.components().filterNot { it.hasWidth() }.size
                updateWidth(childLayout, childComponent, numberOfChildWithoutWidthSpecified, index == component.components().lastIndex)
            }
        }

    }

    @SuppressLint("WrongConstant")
    private fun adjustLayoutParams(childComponent: Component, child: FentenoView<out Component>, childLayout: FrameLayout, numberOfChildWithoutWidthSpecified: Int, isLast: Boolean) {

        // Missing margins become 0; present ones are converted with px() and rounded.
        val leftMargin = childComponent.style().marginLeft?.px()?.roundToInt() ?: 0
        val rightMargin = childComponent.style().marginRight?.px()?.roundToInt() ?: 0

        // Without vAlign the wrapper fills the row height; with vAlign it wraps content so its
        // gravity can place it vertically.
        val height = when (childComponent.style().vAlign) {
            null -> MATCH_PARENT
            else -> WRAP_CONTENT
        }
        val linearLayoutParams = LinearLayout.LayoutParams(
            WRAP_CONTENT,
            height
        ).apply {
            // Left/right style margins map to start/end, so in RTL they swap sides.
            marginStart = leftMargin
            marginEnd = rightMargin
            gravity = getGravityOfComponent(childComponent)
        }
        childLayout.layoutParams = linearLayoutParams


        // Must follow the assignment above, because updateWidth reads childLayout.layoutParams as
        // LinearLayout.LayoutParams.
        updateWidth(childLayout, childComponent, numberOfChildWithoutWidthSpecified, isLast)



        // Separators keep whatever params their own view set.
        if (childComponent !is Separator) {

            // When the wrapper got a weight, an unspecified width defaults to MATCH_PARENT so the
            // inner view fills the weighted slot; otherwise it wraps its content.
            child.componentView.layoutParams = FrameLayout.LayoutParams(
                childLayout.computeWidth(childComponent.style().width, if ((childLayout.layoutParams as? LinearLayout.LayoutParams)?.let { it.weight > 0.0f } ?: false) MATCH_PARENT else WRAP_CONTENT),
                childLayout.computeHeight(childComponent.style().height, MATCH_PARENT),
                -1
            )
        }
        // Top/bottom margins are applied later on the inner view; the cast expects the FrameLayout
        // params set above.
        childLayout.post {
            val topMargin = childComponent.style().marginTop?.px()?.roundToInt() ?: 0
            val bottomMargin = childComponent.style().marginBottom?.px()?.roundToInt() ?: 0
            val childViewParams = child.componentView.layoutParams as FrameLayout.LayoutParams
            childViewParams.topMargin = topMargin
            childViewParams.bottomMargin = bottomMargin
            child.componentView.layoutParams = childViewParams
        }
    }

    /**
     * Chooses between three width cases: expand, percentage, or fixed.
     */
    private fun updateWidth(childLayout: FrameLayout, childComponent: Component, numberOfChildWithoutWidthSpecified: Int, isLast: Boolean) {
        val linearLayoutParams = childLayout.layoutParams as LinearLayout.LayoutParams

        // expandToFill gives width 0 and weight 1, so expanding children split leftover space
        // equally.
        if (takeRemainingSpaceHorizontally(childComponent, numberOfChildWithoutWidthSpecified, isLast = isLast)) {
            linearLayoutParams.width = 0
            linearLayoutParams.weight = 1.0f
        } else if (childComponent.style().width?.contains("%") == true) {
            // The number before '%' becomes a weight, e.g. "30%" gives 30 and weight 0.3; a
            // non-numeric prefix gives weight 0.
            val percent = childComponent.style().width?.substring(0, childComponent.style().width?.indexOf("%") ?: 0)?.toIntOrNull() ?: 0
            linearLayoutParams.weight = percent / 100.0f
            linearLayoutParams.width = 0
        } else {
            // Any other width is resolved to a fixed size by computeWidth, and the weight is
            // cleared.
            linearLayoutParams.width = childLayout.computeWidth(childComponent.style().width)
            linearLayoutParams.weight = 0.0f
        }

        childLayout.layoutParams = linearLayoutParams
    }

    private fun takeRemainingSpaceHorizontally(component: Component, numberOfChildWithoutWidthSpecified: Int, isLast: Boolean): Boolean {
        // Only expandToFill decides; the count and isLast arguments are unused.
        return component.expandToFill == true
    }

    private fun getGravityOfComponent(component: Component) : Int {

        // Unlike the row's own default, a child without hAlign is centered horizontally.
        val horizontalGravity = when (component.style().hAlign) {
            "leading" -> Gravity.START
            "center", "middle" -> Gravity.CENTER_HORIZONTAL
            "trailing" -> Gravity.END
            else -> Gravity.CENTER_HORIZONTAL
        }
        val verticalGravity = when (component.style().vAlign) {
            "bottom" -> Gravity.BOTTOM
            "center" -> Gravity.CENTER_VERTICAL
            "top" -> Gravity.TOP
            else -> Gravity.CENTER_VERTICAL
        }

        return (horizontalGravity xor verticalGravity)
    }

    override fun applyDimensionsConstraints() {
        super.applyDimensionsConstraints()
        val displayFrame = Rect()


        // Uses the window's visible frame as the reference size, falling back to the row's
        // measured size on an axis that comes out as 0.
        view.getWindowVisibleDisplayFrame(displayFrame)
        val height = abs(displayFrame.bottom - displayFrame.top).let {
            if (it == 0) view.measuredHeight else it
        }
        val width = abs(displayFrame.right - displayFrame.left).let {
            if (it == 0) view.measuredWidth else it
        }
        component.components().forEachIndexed { index, childComponent ->
            val childLayout = view.getChildAt(index) as FrameLayout?
            if (childLayout == null) return@forEachIndexed

            // if proportion has been setted width is computed from parent height
            if ((childComponent.style().proportion ?: 0.0) > 0.0) {
                val newWidth = (view.measuredHeight / (childComponent.style().proportion ?: 0.0)).roundToInt()
                val layoutParams = (childLayout.layoutParams as LinearLayout.LayoutParams).apply {
                    this.width = newWidth
                    this.weight = 0.0f
                }
                childLayout.layoutParams = layoutParams
            }

            val maxWidth = childLayout.let {
                // Max/min widths are resolved with the frame width as reference, and heights with
                // the frame height.
                getProperDimensions(
                    it,
                    childComponent.style().maxWidth,
                    width
                )
            }
            val minWidth = childLayout.let {
                getProperDimensions(
                    it,
                    childComponent.style().minWidth,
                    width
                )
            }
            val maxHeight = childLayout.let {
                getProperDimensions(
                    it,
                    childComponent.style().maxHeight,
                    height
                )
            }
            val minHeight = childLayout.let {
                getProperDimensions(
                    it,
                    childComponent.style().minHeight,
                    height
                )
            }

            // Clamps only when a max is set and the measured width exceeds it; the weight is
            // cleared, or it would override the new width.
            if (maxWidth > 0 && childLayout.measuredWidth > maxWidth) {
                val layoutParams = (childLayout.layoutParams as LinearLayout.LayoutParams).apply {
                    this.width = maxWidth
                    if (this@HStackView.view.orientation == LinearLayout.HORIZONTAL) {
                        // useful when we have weight
                        this.weight = 0.0f
                    }
                }
                childLayout.layoutParams = layoutParams
            }

            if (maxHeight > 0 && childLayout.measuredHeight > maxHeight) {
                val layoutParams = (childLayout.layoutParams as LinearLayout.LayoutParams).apply {
                    // In this horizontal row the VERTICAL check never matches, so the weight
                    // stays.
                    this.height = maxHeight
                    if (this@HStackView.view.orientation == LinearLayout.VERTICAL) {
                        // useful when we have weight
                        this.weight = 0.0f
                    }
                }
                childLayout.layoutParams = layoutParams
            }

            // Minimums are applied every time, even when they resolve to 0.
            childLayout.minimumHeight = minHeight
            childLayout.minimumWidth = minWidth

        }
    }


}
