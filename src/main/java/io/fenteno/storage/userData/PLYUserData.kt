/*
 * Groups user attributes with string-keyed offering, screen, placement, A/B test and campaign maps
 * into one serializable record.
 */
package io.fenteno.storage.userData

import kotlinx.serialization.Serializable

/**
 * Omitted fields decode as empty collections, and copy() shares these mutable instances rather
 * than duplicating them.
 */
@Serializable
internal data class PLYUserData(
    val userAttributes: MutableList<PLYUserAttribute> = arrayListOf(),
    val offerings: MutableMap<String, PLYDynamicOffering> = mutableMapOf(),
    val screens: MutableMap<String, PLYScreenEntity> = mutableMapOf(),
    val placements: MutableMap<String, PLYPlacementEntity> = mutableMapOf(),
    val abTests: MutableMap<String, PLYABTestEntity> = mutableMapOf(),
    val campaigns: MutableMap<String, PLYCampaignEntity> = mutableMapOf(),
)
