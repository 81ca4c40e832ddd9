/*
 * Keeps per-placement presentation statistics built from events. newPlacementEntityFromEvent
 * builds a record from a first event and counts it as one display. updatedPlacementEntityFromEvent
 * folds a later event into an existing record and returns a modified copy. A viewed event raises
 * the display count, sets the date and appends presentation, campaign and audience ids not yet
 * stored; a closed event raises the dismiss count; any other event returns the input unchanged.
 */
package io.fenteno.storage.userData

import io.fenteno.ext.PLYEvent
import io.fenteno.views.getCurrentDate
import kotlinx.serialization.Serializable

@Serializable
internal data class PLYPlacementEntity(
    val vendorId: String,
    val internalId: String,
    val displayCount: Int = 0, // PRESENTATION_VIEWED count PLACEMENT
    val dismissCount: Int = 0, // PRESENTATION_CLOSED count PLACEMENT
    val lastDisplayDate: String = getCurrentDate(), // PRESENTATION_VIEWED date PLACEMENT
    val lastConversionDate: String? = null,
    val audiences: List<String> = listOf(), // PRESENTATION_VIEWED AUDIENCE
    // Deprecated : abTests only at USER DATA LEVEL
    @Deprecated("Use abTests in userData instead")
    val abTests: List<PLYABTestEntity> = listOf(),
    val screens: List<String> = listOf(), // displayed presentations
    val campaigns: List<String> = listOf(), // campaigns of the displayed presentations
) {
    companion object {
        /**
         * Sets displayCount to 1 whatever the event's name. A missing placement id becomes an
         * empty string, and each list holds the event's id when present, otherwise nothing.
         */
        internal fun newPlacementEntityFromEvent(event: PLYEvent, currentDate: String): PLYPlacementEntity {
            return PLYPlacementEntity(
                vendorId = event.properties.placementId ?: "",
                internalId = event.properties.internalPlacementId ?: "",
                displayCount = 1,
                dismissCount = 0,
                lastDisplayDate = currentDate,
                lastConversionDate = null,
                abTests = listOf(),
                screens = event.properties.internalPresentationId?.let { listOf(it) } ?: listOf(),
                campaigns = event.properties.internalCampaignId?.let { listOf(it) } ?: listOf(),
                audiences = event.properties.internalAudienceId?.let { listOf(it) } ?: listOf(),
            )
        }

        internal fun updatedPlacementEntityFromEvent(
            placement: PLYPlacementEntity,
            event: PLYEvent,
            currentDate: String
        ): PLYPlacementEntity {
            // The input's values go into local copies so the passed record is never mutated. For
            // example, a record with displayCount 3 gives a copy with 4 after a view, and the
            // original keeps 3.
            var displayCount = placement.displayCount
            var dismissCount = placement.dismissCount
            var lastDisplayDate = placement.lastDisplayDate
            val screens = placement.screens.toMutableList()
            val campaigns = placement.campaigns.toMutableList()
            val audiences = placement.audiences.toMutableList()
            when (event.name) {
                "PRESENTATION_VIEWED" -> {
                    displayCount += 1
                    lastDisplayDate = currentDate
                    // Creation and updates both read internalPresentationId, internalCampaignId
                    // and internalAudienceId, so each list holds one kind of id.
                    val newScreen = event.properties.internalPresentationId
                        ?.let { (if (screens.contains(it)) null else it) }
                    // An id already in the list maps to null above and is skipped, so repeated
                    // views of one presentation leave each list without duplicates.
                    if (newScreen != null) {
                        screens.add(newScreen)
                    }
                    val newCampaign = event.properties.internalCampaignId
                        ?.let { (if (campaigns.contains(it)) null else it) }
                    if (newCampaign != null) {
                        campaigns.add(newCampaign)
                    }
                    val newAudience = event.properties.internalAudienceId
                        ?.let { (if (audiences.contains(it)) null else it) }
                    if (newAudience != null) {
                        audiences.add(newAudience)
                    }
                }
                "PRESENTATION_CLOSED" -> {
                    // A close changes only the dismiss count; the display date and the id lists
                    // stay as they were.
                    dismissCount += 1
                }
                else -> return placement
            }
            // The copy keeps vendorId, internalId, lastConversionDate and abTests from the input
            // record.
            return placement.copy(
                displayCount = displayCount,
                dismissCount = dismissCount,
                lastDisplayDate = lastDisplayDate,
                screens = screens,
                campaigns = campaigns,
                audiences = audiences
            )

        }
    }
}
