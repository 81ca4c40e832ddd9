/*
 * Turns a tracked event into campaign actions. processEvent picks the first trigger for the event
 * name and stops if privacy settings disallow campaigns. processTrigger keeps only the trigger's
 * campaigns that are eligible now. executeActions then starts every action of the trigger with the
 * public ids of those campaigns. Eligibility reads the stored record for each campaign (display
 * count, first and last display dates, last session number) along with the current date and
 * PLYSessionManager's session count.
 */
package io.fenteno.managers

import androidx.lifecycle.DefaultLifecycleObserver
import io.fenteno.common.PLYCoroutineScope
import io.fenteno.common.start
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.models.ExposureUnit
import io.fenteno.models.FrequencyUnit
import io.fenteno.models.ImpressionUnit
import io.fenteno.models.PLYCampaign
import io.fenteno.models.PLYTrigger
import io.fenteno.storage.userData.PLYUserDataStorage
import io.fenteno.views.presentation.models.Action
import io.fenteno.views.toDate
import java.util.Date
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.SupervisorJob

internal object PLYCampaignManager: PLYCoroutineScope, DefaultLifecycleObserver {
    override val job: CompletableJob = SupervisorJob()

    /**
     * Only one trigger is considered per event, even if several share the name. An event with no
     * matching trigger returns silently.
     */
    suspend fun processEvent(event: PLYEvent, triggers: List<PLYTrigger>, campaigns: List<PLYCampaign>) {
        // The first trigger whose event matches the tracked event is used.
        triggers.firstOrNull { it.event == event.name }?.let { trigger ->
            if (PLYManager.privacyManager.disallowCampaigns()) {
                PLYLogger.d("Trigger matched for event: ${event.name} but privacy settings disallows campaigns", IllegalStateException("Privacy settings disallows campaigns"))
                return
            }

            PLYLogger.d("Trigger matched for event: ${event.name}")
            processTrigger(trigger, campaigns)
        }
    }

    /**
     * A trigger with no event name does nothing. The local campaigns shadows the parameter: it
     * keeps only campaigns whose publicId is in campaignsId and that are eligible. If none remain,
     * no action starts.
     */
    suspend fun processTrigger(trigger: PLYTrigger, campaigns: List<PLYCampaign>) {
        trigger.event?.let {eventName ->

            val campaigns = campaigns.filter {
                trigger.campaignsId.contains(it.publicId)
            }.filter {
                isEligibleForCampaign(it)
            }.toList()

            if (campaigns.isEmpty()) {
                return
            }

            executeActions(eventName, trigger.actions, campaigns)
        }
    }

    /**
     * Every action receives the same event name and the same list of public ids.
     */
    suspend fun executeActions(event: String, actions: List<Action>, campaigns: List<PLYCampaign>) {
        actions.forEach { action ->

            val campaignsId = campaigns.map { it.publicId }

            action.start(event, campaignsId)
        }
    }

    /**
     * The checks run in order and stop at the first failure. displayCount is 0 when no stored
     * record exists. currentDate can be passed to evaluate at a fixed time.
     */
    fun isEligibleForCampaign(campaign: PLYCampaign, currentDate: Date = Date()): Boolean {

        val entity = PLYUserDataStorage.getCampaignEntity(campaign.id)
        val displayCount = entity?.displayCount ?: 0

        if (!isCampaignStatusActive(campaign, currentDate)) return false
        if (!isWithinExposureWindow(campaign, currentDate)) return false
        if (!isWithinImpressionCap(campaign, displayCount)) return false
        if (!isWithinFrequencyCap(campaign, currentDate)) return false
        return true
    }


    // Check if campaign status is active
    internal fun isCampaignStatusActive(campaign: PLYCampaign, currentDate: Date): Boolean {
        val startDate = campaign.startDate?.toDate()
        val endDate = campaign.endDate?.toDate()

        return when {
            // Both bounds are inclusive. With start 10:00 and end 12:00, the result is true at
            // 12:00 and false at 12:00:01. A campaign with neither date is never active.
            startDate != null && endDate != null -> startDate <= currentDate && currentDate <= endDate
            startDate == null && endDate != null -> currentDate <= endDate
            startDate != null && endDate == null -> startDate <= currentDate
            else -> false
        }
    }

    // Check if the current date is within the exposure window
    internal fun isWithinExposureWindow(campaign: PLYCampaign, currentDate: Date): Boolean {
        val entity = PLYUserDataStorage.getCampaignEntity(campaign.id)

        // With value 3600 and first display at t, the window is open from t to t + 3,600,000 ms. A
        // missing record, first display date or window passes.
        entity?.firstDisplayDate?.toDate()?.let { firstDisplayDate ->
            campaign.exposureWindow?.let {
                when (it.unit) {
                    ExposureUnit.SECONDS -> {
                        val endDate = firstDisplayDate.time + it.value * 1000
                        return firstDisplayDate.time <= currentDate.time && currentDate.time <= endDate
                    }
                }
            }
        }

        return true
    }

    // Check if the frequency cap has been reached
    internal fun isWithinFrequencyCap(campaign: PLYCampaign, currentDate: Date): Boolean {
        // A campaign with no stored record passes.
        val entity = PLYUserDataStorage.getCampaignEntity(campaign.id) ?: return true

        campaign.frequencyCap?.let {
            when (it.unit) {
                FrequencyUnit.APP_SESSIONS -> {
                    val lastDisplaySessionNumber = entity.lastSessionNumber
                    val currentSessionNumber = PLYSessionManager.numberOfAppSessions

                    val appSessionDiff = currentSessionNumber - lastDisplaySessionNumber // = 0 --> same session , > 0 --> new session

                    // With value 2 and last display in session 5, session 6 (diff 1) fails and
                    // session 7 passes.
                    return it.value <= appSessionDiff
                }
                FrequencyUnit.SECONDS -> {
                    val lastDisplayDate = entity.lastDisplayDate
                        ?.toDate() ?: return true

                    // Integer division truncates. With value 60, 59,900 ms elapsed gives 59, so
                    // the check fails. A missing last display date passes.
                    val secondDiff = (currentDate.time - lastDisplayDate.time)/ 1000

                    return it.value <= secondDiff
                }
            }
        }

        return true
    }

    // Check if the impression cap has been reached
    internal fun isWithinImpressionCap(campaign: PLYCampaign, displayCount: Int): Boolean {
        campaign.impressionCap?.let {
            when (it.unit) {
                // The comparison is strict: with value 3, displayCount 2 passes and 3 fails. No
                // cap means no limit.
                ImpressionUnit.DISPLAYS -> return displayCount < it.value
            }
        }
        return true
    }
}
