/*
 * Checks PLYCampaignManager.isEligibleForCampaign against one fixed now. It covers the campaign's
 * date window and, through the display record written into PLYUserDataStorage, its impression and
 * frequency caps.
 */
package io.fenteno.managers

import io.fenteno.models.FrequencyCap
import io.fenteno.models.FrequencyUnit
import io.fenteno.models.ImpressionCap
import io.fenteno.models.PLYCampaign
import io.fenteno.storage.userData.PLYCampaignEntity
import io.fenteno.storage.userData.PLYUserDataStorage
import io.fenteno.views.toISO8601
import java.util.Date
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PLYCampaignManagerTest {
    private val now = Date()
    /**
     * Gives ISO 8601 text for a moment this many seconds before now; a negative count gives a
     * future moment, so ago(-60) is one minute ahead.
     */
    private fun ago(seconds: Long) = Date(now.time - seconds * 1000).toISO8601()
    /**
     * Caps are picked out of the varargs by type, so either, both or none can be given. By default
     * the campaign began an hour ago and has no end.
     */
    private fun campaign(vararg caps: Any, start: String? = ago(3600), end: String? = null) = PLYCampaign(
        id = "c1", publicId = "spring", startDate = start, endDate = end,
        impressionCap = caps.filterIsInstance<ImpressionCap>().firstOrNull(),
        frequencyCap = caps.filterIsInstance<FrequencyCap>().firstOrNull(),
    )
    /** What the SDK stores when campaign c1 (public id "spring") was displayed. */
    private fun displayed(count: Int, lastSecondsAgo: Long) {
        // Writes to the shared storage object, which is why clear() empties the campaigns after
        // each test.
        PLYUserDataStorage.userData.campaigns["c1"] = PLYCampaignEntity(
            vendorId = "spring", internalCampaignId = "c1", displayCount = count,
            firstDisplayDate = ago(lastSecondsAgo), lastDisplayDate = ago(lastSecondsAgo))
    }

    @After
    fun clear() = PLYUserDataStorage.userData.campaigns.clear()

    @Test
    fun campaignIsEligibleOnlyWhileRunning() {
        assertTrue(PLYCampaignManager.isEligibleForCampaign(campaign(), now))
        // start = ago(-60) begins a minute after now, and on the next line end = ago(60) ended a
        // minute before now; both must be refused.
        assertFalse(PLYCampaignManager.isEligibleForCampaign(campaign(start = ago(-60)), now))
        assertFalse(PLYCampaignManager.isEligibleForCampaign(campaign(end = ago(60)), now))
    }

    @Test
    fun capsCountTheCampaignsOwnDisplays() {
        // Two displays, the last one 30 s ago. A cap of 2 is met while a cap of 3 leaves room, and
        // 30 s is under a 60 s gap but over a 10 s gap.
        displayed(count = 2, lastSecondsAgo = 30)
        assertFalse("impression cap reached", PLYCampaignManager.isEligibleForCampaign(campaign(ImpressionCap(value = 2)), now))
        assertTrue(PLYCampaignManager.isEligibleForCampaign(campaign(ImpressionCap(value = 3)), now))
        assertFalse("shown 30 s ago", PLYCampaignManager.isEligibleForCampaign(campaign(FrequencyCap(FrequencyUnit.SECONDS, 60)), now))
        assertTrue(PLYCampaignManager.isEligibleForCampaign(campaign(FrequencyCap(FrequencyUnit.SECONDS, 10)), now))
    }
}
