/*
 * Turns paywall components into Android views and carries out their button actions.
 * getComponentView picks a FentenoView subclass for each component type, attaches the
 * presentation's properties and calls setup with the parent. Button taps go to the topmost
 * PLYPresentationViewController listener. Most actions pass through the app's interceptor
 * (intercept) before that listener runs them.
 */
package io.fenteno.views

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import coil3.request.ImageRequest
import coil3.request.target
import io.fenteno.common.MarkdownHelper
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.PLYPresentationAction
import io.fenteno.ext.PLYPresentationActionParameters
import io.fenteno.managers.PLYManager
import io.fenteno.models.PLYWebCheckoutProvider
import io.fenteno.views.presentation.PLYPresentationViewController
import io.fenteno.views.presentation.PresentationProperties
import io.fenteno.views.presentation.containers.HStackView
import io.fenteno.views.presentation.containers.VStackView
import io.fenteno.views.presentation.models.Button
import io.fenteno.views.presentation.models.ButtonAction
import io.fenteno.views.presentation.models.Component
import io.fenteno.views.presentation.models.HStack
import io.fenteno.views.presentation.models.Image
import io.fenteno.views.presentation.models.Separator
import io.fenteno.views.presentation.models.Text
import io.fenteno.views.presentation.models.VStack
import io.fenteno.views.presentation.views.FentenoView

/** The plainest paywall renderer: stacks, (markdown) text, images, buttons, separators. */
fun ViewGroup.getComponentView(component: Component, properties: PresentationProperties?): FentenoView<*>? {
    // The when has no else, so each Component type must appear here; the function therefore always
    // returns a view despite its nullable type.
    val view: FentenoView<*> = when (component) {
        is VStack -> VStackView(context, component)
        is HStack -> HStackView(context, component)
        is Text -> TextComponentView(context, component)
        is Image -> ImageComponentView(context, component)
        is Button -> ButtonComponentView(context, component)
        is Separator -> SeparatorComponentView(context, component)
    }
    // Properties are set before setup, so the view can already read them while it attaches to the
    // parent.
    view.properties = properties
    view.setup(this)
    return view
}

/**
 * The extension and this function would both compile to a static getComponentView(ViewGroup,
 * Component, PresentationProperties); the JVM name keeps them apart.
 */
@JvmName("getComponentViewOf")
fun getComponentView(parent: ViewGroup, component: Component, properties: PresentationProperties?): FentenoView<*>? =
    parent.getComponentView(component, properties)

internal class TextComponentView(context: Context, component: Text) : FentenoView<Text>(context, component) {
    override val view = TextView(context).apply {
        // Markdown is applied to this builder, with the TextView at hand, before the builder
        // becomes the shown text.
        val text = SpannableStringBuilder(component.text)
        MarkdownHelper.parse(text, this)
        this.text = text
        // TextView's textSize setter reads the value as sp.
        component.size?.let { textSize = it.toFloat() }
        // Falls back to black when no colour is given or it does not parse.
        setTextColor(component.color?.color().parseColor(Color.BLACK))
    }
}

internal class ImageComponentView(context: Context, component: Image) : FentenoView<Image>(context, component) {
    override val view = ImageView(context).apply {
        // With adjustViewBounds the view's bounds follow the image's aspect ratio, so a fitted
        // image leaves no empty bands around it.
        scaleType = ImageView.ScaleType.FIT_CENTER
        adjustViewBounds = true
        // Without a url the view stays empty.
        component.url?.let { url ->
            CoilImageLoader.get(context).enqueue(ImageRequest.Builder(context).data(url).target(this).build())
        }
    }
}

internal class SeparatorComponentView(context: Context, component: Separator) : FentenoView<Separator>(context, component) {
    override val view = object : View(context) {
        // As high as its minimum height (a plain View takes all the height its parent offers).
        override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) =
            setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec), resolveSize(suggestedMinimumHeight, heightMeasureSpec))
    }.apply {
        setBackgroundColor(component.color?.color().parseColor(Color.LTGRAY))
        // 1 dp rounded to whole pixels; at density 2.75 it is 3 px.
        minimumHeight = 1.px()
    }
}

internal class ButtonComponentView(context: Context, component: Button) : FentenoView<Button>(context, component) {
    override val view = android.widget.Button(context).apply {
        text = component.title
        // A colour is applied only when one is given, and an unparsable one falls back to black;
        // otherwise the button keeps its theme's text colour.
        component.color?.color()?.let { setTextColor(it.parseColor(Color.BLACK)) }
        setOnClickListener { perform(component.action) }
    }

    /**
     * Searches the plans of every stored product and returns the first whose vendorId matches;
     * null when none does.
     */
    private fun planFor(vendorId: String?) = PLYManager.storage.products.flatMap { it.plans }.firstOrNull { it.vendorId == vendorId }

    private fun perform(action: ButtonAction) {
        // Actions go to the presentation on top; with no listener the tap does nothing.
        val listener = PLYPresentationViewController.listeners.lastOrNull() ?: return
        val properties = listener.properties()
        // Actions that need a url or id skip when it is null. deeplink, open_flow_step and
        // promo_code go straight to the listener or the flow host without the interceptor. close
        // and close_all use processActionClose with this presentation's properties.
        when (action.type) {
            "purchase" -> {
                // A plan named by the button wins over the plan selected in the paywall.
                val planId = action.plan ?: properties?.selectedPlanId
                val plan = planFor(planId)
                // A purchase with no matching plan is logged and dropped before the interceptor
                // sees it.
                if (plan == null) {
                    PLYLogger.e("No plan $planId for this button")
                    return
                }
                // A promo offer is looked up only when the button names one.
                val offer = action.offer?.let { plan.getPromoOffer(it) }
                PLYPresentationViewController.intercept(PLYPresentationAction.PURCHASE, PLYPresentationActionParameters(plan = plan), properties) {
                    // Disabled before the purchase starts, so further taps on this button do
                    // nothing while it runs.
                    view.isEnabled = false
                    listener.onPurchase(plan, offer)
                }
            }
            "web_checkout" -> {
                // Unlike purchase, a missing plan does not stop web checkout; the listener then
                // receives null.
                val plan = planFor(action.plan ?: properties?.selectedPlanId)
                // An unknown or missing provider value maps to OTHER.
                val provider = PLYWebCheckoutProvider.values().firstOrNull { it.value == action.provider } ?: PLYWebCheckoutProvider.OTHER
                PLYPresentationViewController.intercept(PLYPresentationAction.WEB_CHECKOUT, PLYPresentationActionParameters(url = action.url, plan = plan), properties) { listener.onWebCheckout(plan, provider, action.url) }
            }
            "restore" -> PLYPresentationViewController.intercept(PLYPresentationAction.RESTORE, PLYPresentationActionParameters(), properties) { listener.onRestore() }
            "close" -> PLYPresentationViewController.processActionClose(false, properties)
            "close_all" -> PLYPresentationViewController.processActionClose(true, properties)
            "navigate" -> action.url?.let { url -> PLYPresentationViewController.intercept(PLYPresentationAction.NAVIGATE, PLYPresentationActionParameters(url = url, title = action.title), properties) { listener.onOpenWebView(action.title, url) } }
            "deeplink" -> action.url?.let { listener.onOpenExternalDeepLink(it) }
            "open_presentation" -> action.id?.let { id -> PLYPresentationViewController.intercept(PLYPresentationAction.OPEN_PRESENTATION, PLYPresentationActionParameters(presentation = id), properties) { listener.onOpenPresentation(id) } }
            "open_placement" -> action.id?.let { id -> PLYPresentationViewController.intercept(PLYPresentationAction.OPEN_PLACEMENT, PLYPresentationActionParameters(placement = id), properties) { listener.onOpenPlacement(id) } }
            "open_flow_step" -> PLYPresentationViewController.flowListener?.onNextStepRequest(action.id, false, action.transition)
            "promo_code" -> listener.onOpenPromoCode()
            else -> PLYLogger.w("Unknown button action ${action.type}")
        }
    }
}
