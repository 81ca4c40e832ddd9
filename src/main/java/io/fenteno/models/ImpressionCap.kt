/*
 * Serializable pair of an impression unit and a numeric value, defaulting to DISPLAYS and zero.
 */
package io.fenteno.models

import kotlinx.serialization.Serializable

@Serializable
data class ImpressionCap(
    val unit: ImpressionUnit = ImpressionUnit.DISPLAYS,
    val value: Long = 0
)
