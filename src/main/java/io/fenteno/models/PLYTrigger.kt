/*
 * Serializable trigger record pairing an optional event name with its actions and campaign ids.
 */
package io.fenteno.models

import io.fenteno.views.presentation.models.Action
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key "campaigns" fills campaignsId; absent keys give a null event and empty lists.
 */
@Serializable
data class PLYTrigger(
    @SerialName("event")
    val event: String? = null,
    @SerialName("actions")
    val actions: List<Action> = listOf(),
    @SerialName("campaigns")
    val campaignsId: List<String> = listOf()
)
