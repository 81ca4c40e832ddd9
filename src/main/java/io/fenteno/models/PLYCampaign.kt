/*
 * Describes one campaign as decoded from JSON by kotlinx.serialization, with snake_case keys
 * mapped onto the Kotlin property names.
 */
package io.fenteno.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes: the ids become empty
 * strings and the rest become null.
 */
@Serializable
internal data class PLYCampaign(
    val id: String = "",
    @SerialName("public_id")
    val publicId: String = "",
    val audience: Audience? = null,
    @SerialName("starts_at")
    val startDate: String? = null,
    @SerialName("ends_at")
    val endDate: String? = null,
    @SerialName("frequency_cap")
    val frequencyCap: FrequencyCap? = null,
    @SerialName("impression_cap")
    val impressionCap: ImpressionCap? = null,
    @SerialName("exposure_window")
    val exposureWindow: ExposureWindow? = null
)
