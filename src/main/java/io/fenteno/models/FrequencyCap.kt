package io.fenteno.models

import kotlinx.serialization.Serializable

/**
 * A single frequency capping rule.
 *
 * @param unit Unit the rule is counted in, [FrequencyUnit.APP_SESSIONS] by default
 * @param value Counter limit per unit
 */
@Serializable
public data class FrequencyCap(
    val unit: FrequencyUnit = FrequencyUnit.APP_SESSIONS,
    val value: Long = 0,
)
