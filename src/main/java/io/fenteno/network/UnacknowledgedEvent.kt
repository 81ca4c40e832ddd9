/*
 * Serializable single-field record carrying an event identifier as a string.
 */
package io.fenteno.network

import kotlinx.serialization.Serializable

@Serializable
data class UnacknowledgedEvent(val eventId: String)
