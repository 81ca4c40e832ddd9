/*
 * Keeps per-presentation display and dismissal statistics as an immutable serializable record. The
 * companion builds the first record from an event, and each later event yields an updated copy. A
 * viewed event raises the display count and refreshes the session and campaigns, while a closed
 * event raises the dismiss count and sets the dismiss dates. Callers must keep the returned copy,
 * because the record itself never changes.
 */
package io.fenteno.storage.userData

import io.fenteno.ext.PLYEvent
import io.fenteno.views.getCurrentDate
import kotlinx.serialization.Serializable

/**
 * Both display dates default to the current date at construction, and the dismiss dates stay null
 * until the first close.
 */
@Serializable
data class PLYScreenEntity(
    val vendorId: String,
    val internalId: String,
    val displayCount: Int = 0,
    val dismissCount: Int = 0,
    val firstDisplayDate: String = getCurrentDate(),
    val lastDisplayDate: String = getCurrentDate(),
    val firstDismissDate: String? = null,
    val lastDismissDate: String? = null,
    val lastSessionNumber: Int = 0,
    val convertedDates: List<String> = listOf(),
    val campaigns: List<String> = listOf()
) {
    companion object {
        /**
         * Counts the triggering event as the first display and uses currentDate for both display
         * dates. Missing presentation ids become empty strings. Campaigns holds the campaign id
         * only when the event carries one.
         */
        internal fun newScreenEntityFromEvent(event: PLYEvent, currentDate: String, appSessions: Int)
            = PLYScreenEntity(
                vendorId = event.properties.displayedPresentation ?: "",
                internalId = event.properties.internalPresentationId ?: "",
                displayCount = 1,
                dismissCount = 0,
                firstDisplayDate = currentDate,
                lastDisplayDate = currentDate,
                firstDismissDate = null,
                lastDismissDate = null,
                lastSessionNumber = appSessions,
                convertedDates = listOf(),
                campaigns = event.properties.internalCampaignId?.let { listOf(it) } ?: listOf()
            )


        /**
         * Only PRESENTATION_VIEWED and PRESENTATION_CLOSED change the record, and any other name
         * returns screen unchanged. A campaign id is appended only once, so a viewed event with
         * "c1" leaves [c1] as it is. firstDismissDate is set on the first close and kept after
         * that.
         */
        internal fun updatedScreenEntityFromEvent(screen: PLYScreenEntity, event: PLYEvent, currentDate: String, appSessions: Int) =
            when(event.name) {
                "PRESENTATION_VIEWED" -> screen.copy(
                    displayCount = screen.displayCount + 1,
                    lastDisplayDate = currentDate,
                    lastSessionNumber = appSessions,
                    campaigns = if (event.properties.internalCampaignId != null && event.properties.internalCampaignId !in screen.campaigns) screen.campaigns + event.properties.internalCampaignId else screen.campaigns
                )
                "PRESENTATION_CLOSED" -> screen.copy(
                    dismissCount = screen.dismissCount + 1,
                    firstDismissDate = screen.firstDismissDate ?: currentDate,
                    lastDismissDate = currentDate
                )
                else -> screen
            }

    }
}
