/*
 * Serializable record built or refreshed from a PLYEvent's properties plus a caller-supplied date;
 * both companion helpers map any missing property to an empty string.
 */
package io.fenteno.storage.userData

import io.fenteno.ext.PLYEvent
import kotlinx.serialization.Serializable

@Serializable
data class PLYABTestEntity(
    val vendorId: String,
    val internalId: String,
    val variantId: String,
    val internalVariantId: String,
    val date: String
) {
    companion object {
        /**
         * Keeps vendorId and internalId; a null variant id replaces the stored one with an empty
         * string.
         */
        internal fun updateABTest(abTest: PLYABTestEntity, event: PLYEvent, currentDate: String): PLYABTestEntity {
            val variantId = event.properties.abTestVariantId ?: ""
            val internalVariantId = event.properties.internalAbTestVariantId ?: ""
            return abTest.copy(variantId = variantId, internalVariantId = internalVariantId, date = currentDate)
        }

        /**
         * Also takes both test ids from the event, so missing ones become empty.
         */
        internal fun newAbTest(event: PLYEvent, currentDate: String): PLYABTestEntity {
            return PLYABTestEntity(
                vendorId = event.properties.abTestId ?: "",
                internalId = event.properties.internalAbTestId ?: "",
                variantId = event.properties.abTestVariantId ?: "",
                internalVariantId = event.properties.internalAbTestVariantId ?: "",
                date = currentDate
            )
        }

    }
}
