/*
 * Serializable offering record written with short keys o, p and r; only offerId may be absent and
 * then defaults to null.
 */
package io.fenteno.storage.userData

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("offerings")
data class PLYDynamicOffering(
    @SerialName("o") val offerId: String? = null,
    @SerialName("p") val planId: String,
    @SerialName("r") val reference: String
)
