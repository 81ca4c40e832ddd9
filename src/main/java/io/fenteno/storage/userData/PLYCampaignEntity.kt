/*
 * Tracks how often and when a campaign has been displayed, built from display events. The
 * companion creates a record on the first event and returns an updated copy on later ones, so
 * callers must store the returned value.
 */
package io.fenteno.storage.userData

import io.fenteno.ext.PLYEvent
import kotlinx.serialization.Serializable

@Serializable
data class PLYCampaignEntity(
    val vendorId: String,
    val internalCampaignId: String,
    val displayCount: Int = 0,
    val firstDisplayDate: String? = null,
    val lastDisplayDate: String? = null,
    val lastSessionNumber: Int = 0,
    val placements: List<String> = emptyList(),
) {
    companion object {
        /**
         * Starts the display count at 1 and sets both dates to currentDate. A missing campaignId
         * or internalCampaignId becomes an empty string.
         */
        internal fun newCampaignEntityFromEvent(event: PLYEvent, currentDate: String, appSessions: Int) : PLYCampaignEntity {
            val placements = event.properties.placementId?.let { listOf(it) } ?: emptyList()
            return PLYCampaignEntity(
                vendorId = event.properties.campaignId ?: "",
                internalCampaignId = event.properties.internalCampaignId ?: "",
                displayCount = 1,
                firstDisplayDate = currentDate,
                lastDisplayDate = currentDate,
                lastSessionNumber = appSessions,
                placements = placements
            )
        }

        /**
         * Keeps firstDisplayDate and both ids from the existing campaign and ignores the event's
         * ids. A null placementId leaves placements unchanged.
         */
        internal fun updatedCampaignEntityFromEvent(campaign: PLYCampaignEntity, event: PLYEvent, currentDate: String, appSessions: Int) : PLYCampaignEntity {
            // Only add the placement if it is not already tracked for this campaign
            val placements = event.properties.placementId
                ?.takeIf { placementId -> !campaign.placements.contains(placementId) }
                ?.let { placementId -> campaign.placements + placementId }
                ?: campaign.placements
            // For example, displayCount 3 becomes 4 on each event, even if the placement was
            // already tracked.
            return campaign.copy(
                displayCount = campaign.displayCount + 1,
                lastDisplayDate = currentDate,
                lastSessionNumber = appSessions,
                placements = placements
            )
        }
    }
}
