/*
 * Serializable models of a paywall layout as the backend sends it: a tree of components, each with
 * an optional style, plus the actions that buttons and flow steps carry. The sealed Component
 * hierarchy is decoded polymorphically. Each subclass's @SerialName is the value
 * kotlinx.serialization expects in its class discriminator, the "type" key by default. Every field
 * has a default, so a missing key decodes to null, an empty list or the stated value. Views read
 * styles through style(), so a missing style acts like one with every field null.
 */
package io.fenteno.views.presentation.models

import android.os.Parcelable
import io.fenteno.ext.ActionType
import io.fenteno.managers.PLYPresentationManager
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A colour pair (light/dark theme) as the backend sends it, e.g. "#FF0000". */
@Parcelize
@Serializable
data class Colors(
    val light: String? = null,
    val dark: String? = null,
) : Parcelable {
    /**
     * In dark mode the dark value wins and light fills in when dark is missing; in light mode dark
     * is never used. Example: light "#FFFFFF" with dark null gives "#FFFFFF" in both modes, while
     * light null with dark "#000000" gives null in light mode.
     */
    fun color(): String? = if (PLYPresentationManager.isDarkModeEnabled()) dark ?: light else light
}

/** A step of a flow or a campaign: what to open next. */
@Serializable
data class Action(
    val type: ActionType = ActionType.open_flow_step,
    @SerialName("action_id") val actionId: String? = null,
    val conditional: Boolean = false,
    val value: String? = null,
)

/** Who closed the paywall: the SDK (maybe all screens) or the system (back). */
sealed class CloseSource(val closeAll: Boolean) {
    /**
     * The caller chooses closeAll for SDK; SYSTEM always passes false, so a system close always
     * reports closeAll false.
     */
    class SDK(closeAll: Boolean) : CloseSource(closeAll)
    object SYSTEM : CloseSource(false)
}

/**
 * Style keys arrive in snake_case and map to these fields. Sizes and min/max bounds are strings,
 * margins and proportion are numbers, and any missing key stays null.
 */
@Serializable
data class ComponentStyle(
    @SerialName("h_align") val hAlign: String? = null,
    @SerialName("v_align") val vAlign: String? = null,
    val width: String? = null,
    val height: String? = null,
    @SerialName("margin_top") val marginTop: Double? = null,
    @SerialName("margin_bottom") val marginBottom: Double? = null,
    @SerialName("margin_left") val marginLeft: Double? = null,
    @SerialName("margin_right") val marginRight: Double? = null,
    val proportion: Double? = null,
    @SerialName("max_width") val maxWidth: String? = null,
    @SerialName("min_width") val minWidth: String? = null,
    @SerialName("max_height") val maxHeight: String? = null,
    @SerialName("min_height") val minHeight: String? = null,
    @SerialName("background_color") val backgroundColor: Colors? = null,
)

/** A paywall component (JSON "type": vstack, hstack, text, image, button, separator). */
@Serializable
sealed class Component {
    /**
     * Nullable as decoded; callers that want defaults go through style().
     */
    abstract val style: ComponentStyle?
    @SerialName("expand_to_fill") open val expandToFill: Boolean? = null

    /**
     * Builds a new all-null style when none was sent, so a missing style and an empty one read the
     * same.
     */
    fun style(): ComponentStyle = style ?: ComponentStyle()
    /**
     * These check the raw style, so a component with no style reports no explicit height or width.
     */
    fun hasHeight(): Boolean = style?.height != null
    fun hasWidth(): Boolean = style?.width != null
}

@Serializable
sealed class Stack : Component() {
    /**
     * Subclasses default this to an empty list, so a stack without a children key has no
     * components.
     */
    abstract val children: List<Component>
    fun components(): List<Component> = children
}

@Serializable @SerialName("vstack")
data class VStack(override val children: List<Component> = emptyList(), override val style: ComponentStyle? = null, override val expandToFill: Boolean? = null) : Stack()

@Serializable @SerialName("hstack")
data class HStack(override val children: List<Component> = emptyList(), override val style: ComponentStyle? = null, override val expandToFill: Boolean? = null) : Stack()

@Serializable @SerialName("text")
data class Text(val text: String = "", val size: Int? = null, val color: Colors? = null, override val style: ComponentStyle? = null) : Component()

@Serializable @SerialName("image")
data class Image(val url: String? = null, override val style: ComponentStyle? = null) : Component()

/** What a button does: purchase a plan (in the store or by web checkout), restore, close, or open a URL/presentation/placement/flow step. */
@Serializable
data class ButtonAction(
    val type: String = "close",
    val plan: String? = null,
    val offer: String? = null,
    val url: String? = null,
    val title: String? = null,
    val id: String? = null,
    val transition: PLYTransition? = null,
    val provider: String? = null,
)

/**
 * The default action's type is "close", so a button without an action key closes.
 */
@Serializable @SerialName("button")
data class Button(val title: String = "", val action: ButtonAction = ButtonAction(), val color: Colors? = null, override val style: ComponentStyle? = null) : Component()

@Serializable @SerialName("separator")
data class Separator(val color: Colors? = null, override val style: ComponentStyle? = null) : Component()
