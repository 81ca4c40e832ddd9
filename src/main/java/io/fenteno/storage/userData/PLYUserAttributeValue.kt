/*
 * Models a user attribute value as a closed set of serializable variants, each wrapping a
 * primitive, a string-encoded date or time, or a list. Callers read the usable value through
 * value(), which converts the stored form on each read: date strings are parsed and lists are
 * copied into arrays. Callers get the matching PLYUserAttributeType through type().
 */
package io.fenteno.storage.userData

import android.os.Build
import io.fenteno.views.toDate
import java.time.Instant
import java.util.Date
import kotlinx.serialization.Serializable

@Serializable
internal sealed class PLYUserAttributeValue {

    /**
     * Returns the wrapped value in the form callers use, which can differ from the stored,
     * serialized form.
     */
    abstract fun value(): Any

    @Serializable
    data class StringValue(val value: String): PLYUserAttributeValue() {
        override fun value(): String = value
    }
    @Serializable
    data class BooleanValue(val value: Boolean): PLYUserAttributeValue() {
        override fun value(): Boolean = value
    }
    @Serializable
    data class IntValue(val value: Int): PLYUserAttributeValue() {
        override fun value(): Int = value
    }
    @Serializable
    data class FloatValue(val value: Float): PLYUserAttributeValue() {
        override fun value(): Float = value
    }
    @Serializable
    data class DateValue(val value: String): PLYUserAttributeValue() {
        /**
         * The string is what gets serialized; it is converted through toDate on every call, so
         * nothing parsed is cached.
         */
        override fun value(): Date = value.toDate()
    }
    @Serializable
    data class InstantValue(val value: String): PLYUserAttributeValue() {
        // Parsed as an Instant when the platform supports it, otherwise the raw string is returned
        override fun value(): Any {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Below API 26, or when Instant.parse throws on text that is not an ISO-8601
                // instant, the raw String comes back, so callers must check the runtime type.
                try {
                    Instant.parse(value)
                } catch (e: Exception) {
                    value
                }
            } else value
        }
    }

    @Serializable
    data class StringArrayValue(val value: List<String>): PLYUserAttributeValue() {
        /**
         * Each call builds a new array, so writes to it never reach the stored list.
         */
        override fun value(): Array<String> = value.toTypedArray()
    }

    @Serializable
    data class IntArrayValue(val value: List<Int>): PLYUserAttributeValue() {
        override fun value(): Array<Int> = value.toTypedArray()
    }
    @Serializable
    data class FloatArrayValue(val value: List<Float>): PLYUserAttributeValue() {
        override fun value(): Array<Float> = value.toTypedArray()
    }
    @Serializable
    data class BooleanArrayValue(val value: List<Boolean>): PLYUserAttributeValue() {
        override fun value(): Array<Boolean> = value.toTypedArray()
    }

    fun type(): PLYUserAttributeType {
        // The sealed hierarchy makes this when exhaustive without an else, so adding a variant
        // fails to compile until a branch is added here.
        return when (this) {
            is StringValue -> PLYUserAttributeType.STRING
            is BooleanValue -> PLYUserAttributeType.BOOLEAN
            is IntValue -> PLYUserAttributeType.INT
            is FloatValue -> PLYUserAttributeType.FLOAT
            is DateValue -> PLYUserAttributeType.DATE
            is InstantValue -> PLYUserAttributeType.INSTANT
            is StringArrayValue -> PLYUserAttributeType.STRING_ARRAY
            is IntArrayValue -> PLYUserAttributeType.INT_ARRAY
            is FloatArrayValue -> PLYUserAttributeType.FLOAT_ARRAY
            is BooleanArrayValue -> PLYUserAttributeType.BOOLEAN_ARRAY
        }
    }
}
