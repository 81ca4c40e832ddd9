/*
 * Holds a flow record of optional ids and a version; it decodes from JSON with snake_case keys and
 * travels between Android components as a Parcelable.
 */
package io.fenteno.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so JSON that lacks any of these keys still decodes.
 */
@Parcelize
@Serializable
public data class Flow(
    val id: String? = null,
    @SerialName("step_id")
    val stepId: String? = null,
    @SerialName("from_step_id")
    val fromStepId: String? = null,
    @SerialName("vendor_id")
    val vendorId: String? = null,
    val version: String? = null,
) : Parcelable
