/*
 * Models, for kotlinx.serialization, a paywall presentation fetched from the backend and the
 * header button drawn on it. Every field has a default, so partial JSON still decodes. SerialName
 * maps snake_case JSON keys to camelCase properties. PLYInternalPresentation also holds
 * backend-only ids and a request id that is filled in after decoding, and toPublic projects it to
 * the PLYPresentation type the app sees.
 */
package io.fenteno.models

import io.fenteno.ext.PLYHeaderButtonAlignment
import io.fenteno.ext.PLYPresentation
import io.fenteno.ext.PLYPresentationType
import io.fenteno.views.presentation.models.Action
import io.fenteno.views.presentation.models.Colors
import io.fenteno.views.presentation.models.Component
import io.fenteno.views.presentation.models.PLYTransition
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Text label of the header button; size and colors stay null when the backend omits them.
 */
@Serializable
data class HeaderButtonText(val text: String? = null, val size: Int? = null, val colors: Colors? = null)

/**
 * Icon URLs for each theme, resolved when drawn through url().
 */
@Serializable
data class HeaderButtonIconUrl(val light: String? = null, val dark: String? = null) {
    /**
     * In dark mode the dark URL wins and falls back to light when it is absent. In light mode only
     * light is used, so {light=null, dark="d"} yields null there.
     */
    fun url(): String? = if (io.fenteno.managers.PLYPresentationManager.isDarkModeEnabled()) dark ?: light else light
}

/**
 * The header button's icon; its url part picks light or dark by theme.
 */
@Serializable
data class HeaderButtonIcon(val url: HeaderButtonIconUrl? = null, val size: Int? = null)

/** The close/back button drawn over a paywall. */
@Serializable
data class HeaderButton(
    val alignment: PLYHeaderButtonAlignment = PLYHeaderButtonAlignment.TRAILING,
    @SerialName("icon_alignment") val iconAlignment: PLYHeaderButtonAlignment = PLYHeaderButtonAlignment.LEADING,
    @SerialName("is_visible") val isVisible: Boolean? = true,
    val text: HeaderButtonText? = null,
    @SerialName("display_default_icon") val displayDefaultIcon: Boolean? = true,
    @SerialName("default_icon_tints") val defaultIconTints: Colors? = null,
    val icon: HeaderButtonIcon? = null,
    @SerialName("spacer_size") val spacerSize: Int = 4,
    val action: String = "close",
)

/** A paywall as the backend sends it. */
@Serializable
data class PLYInternalPresentation(
    val id: String? = null,
    @SerialName("vendor_id") val vendorId: String? = null,
    val type: PLYPresentationType = PLYPresentationType.NORMAL,
    val preview: Boolean = false,
    @SerialName("preview_info") val previewInfo: PreviewInfo? = null,
    val flow: Flow? = null,
    @SerialName("display_mode") val displayMode: PLYTransition? = null,
    val actions: List<Action> = emptyList(),
    @SerialName("root") val root: Component? = null,
    val selects: List<Select>? = null,
    @SerialName("default_plan_vendor_id") val defaultPlanVendorId: String? = null,
    @SerialName("header_button") val headerButton: HeaderButton? = null,
    @SerialName("plans") val planVendorIds: List<String>? = null,
    @SerialName("background_color") val backgroundColor: Colors? = null,
    @SerialName("close_button_color") val closeButtonColor: Colors? = null,
    @SerialName("placement_id") val placementId: String? = null,
    @SerialName("internal_placement_id") val internalPlacementId: String? = null,
    @SerialName("internal_ab_test_id") val internalAbTestId: String? = null,
    @SerialName("internal_ab_test_variant_id") val internalAbTestVariantId: String? = null,
    @SerialName("campaign_id") val campaignId: String? = null,
    @SerialName("internal_campaign_id") val internalCampaignId: String? = null,
    @SerialName("audience_id") val audienceId: String? = null,
    @SerialName("internal_audience_id") val internalAudienceId: String? = null,
    @SerialName("content_id") val contentId: String? = null,
) {
    /** How long the backend call took, in ms. */
    @Transient
    var requestDuration: Long? = null
    /** The request this presentation answered (key of the presentation cache). */
    @Transient
    var requestId: String? = null

    // Never null despite its type: true only for the CLIENT type.
    fun isClient(): Boolean? = type == PLYPresentationType.CLIENT
    // Resolved through Colors.color(); null when the backend sent no background color.
    fun backgroundColor(): String? = backgroundColor?.color()
    fun closeButtonColor(): String? = closeButtonColor?.color()
    fun rootComponent(): Component? = root
    fun headerButton(): HeaderButton? = headerButton
    // Vendor ids of the plans the paywall offers, or null when the backend sent none.
    fun plans(): List<String>? = planVendorIds

    // Both id and vendorId carry the vendor id, the backend id moves to internalId, the transient
    // requestId is copied over, and missing plans become an empty list.
    fun toPublic(): PLYPresentation = PLYPresentation(
        id = vendorId,
        vendorId = vendorId,
        type = type,
        flow = flow,
        displayMode = displayMode,
        preview = preview,
        actions = actions,
        internalId = id,
        placementId = placementId,
        internalPlacementId = internalPlacementId,
        internalAbTestId = internalAbTestId,
        internalAbTestVariantId = internalAbTestVariantId,
        campaignId = campaignId,
        internalCampaignId = internalCampaignId,
        audienceId = audienceId,
        internalAudienceId = internalAudienceId,
        contentId = contentId,
        requestId = requestId,
        plans = planVendorIds.orEmpty(),
    )
}
