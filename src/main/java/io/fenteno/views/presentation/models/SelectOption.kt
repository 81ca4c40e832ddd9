/*
 * Holds a choice list with an id, a minimum and a default flag that can travel through Bundles and
 * serialization.
 */
package io.fenteno.views.presentation.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class SelectOption(
    val id: String? = null,
    val min: Int = 1,
    val options: List<String> = listOf(),
    val default: Boolean = false
): Parcelable
