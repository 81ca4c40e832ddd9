package io.fenteno.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Receipt body for a web checkout, carrying the optional attribution ids
 * (A/B test, presentation, placement, campaign, flow, step, content, audience).
 */
@Serializable
data class PLYWebCheckoutReceiptBody(
    @SerialName("ab_test_id")
    val abTestId: String? = null,
    @SerialName("ab_test_variant_id")
    val abTestVariantId: String? = null,
    @SerialName("presentation_id")
    val presentationId: String? = null,
    @SerialName("placement_id")
    val placementId: String? = null,
    @SerialName("campaign_id")
    val campaignId: String? = null,
    @SerialName("flow_id")
    val flowId: String? = null,
    @SerialName("step_id")
    val stepId: String? = null,
    @SerialName("content_id")
    val contentId: String? = null,
    @SerialName("audience_id")
    val audienceId: String? = null
)
