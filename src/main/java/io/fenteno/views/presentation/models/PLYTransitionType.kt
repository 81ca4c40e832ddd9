/*
 * Lists the transition styles a presentation can use.
 */
package io.fenteno.views.presentation.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PLYTransitionType {
    /**
     * JSON uses the SerialName strings, so full_screen decodes to FULLSCREEN.
     */
    @SerialName("full_screen")
    FULLSCREEN,

    @SerialName("push")
    PUSH,

    @SerialName("modal")
    MODAL,

    @SerialName("drawer")
    DRAWER,

    @SerialName("popin")
    POPIN,
}
