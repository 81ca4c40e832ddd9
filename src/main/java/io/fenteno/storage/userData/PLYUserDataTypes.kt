/*
 * Shared types for user attributes: where an attribute comes from, which value type it holds, and
 * a helper that picks one of two branches by nullness.
 */
package io.fenteno.storage.userData

import kotlinx.serialization.Serializable

enum class PLYUserAttributeSource { CLIENT, FENTENO }

@Serializable
enum class PLYUserAttributeType { STRING, BOOLEAN, INT, FLOAT, DATE, INSTANT, STRING_ARRAY, INT_ARRAY, FLOAT_ARRAY, BOOLEAN_ARRAY }

/** Runs [block] with the value, or [orElse] when it is null. */
internal inline fun <T> T?.letNonNull(block: (T) -> Unit, orElse: () -> Unit) {
    if (this != null) block(this) else orElse()
}
