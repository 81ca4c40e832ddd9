/*
 * Serializable exposure window as a unit plus value, defaulting to zero seconds when fields are
 * absent.
 */
package io.fenteno.models

import kotlinx.serialization.Serializable

@Serializable
data class ExposureWindow(
    val unit: ExposureUnit = ExposureUnit.SECONDS,
    val value: Long = 0L
)
