/*
 * One serializable option with a nullable id and value, each defaulting to null.
 */
package io.fenteno.models

import kotlinx.serialization.Serializable

@Serializable
data class SelectOption(
    val id: String? = null,
    val value: String? = null,
)
