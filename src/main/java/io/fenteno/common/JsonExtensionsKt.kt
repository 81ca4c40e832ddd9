/*
 * Converts loosely typed Kotlin values into kotlinx.serialization JSON elements. mapJsonValue
 * converts one map entry's value, and the List and Map toJsonElement extensions call each other to
 * handle nested collections. Date values go through toISO8601, and an Instant is written with
 * toString only on API 26 and above. Only String, Boolean, Int and Float become primitives, so
 * values such as Long or Double are dropped: mapJsonValue returns null for them, and the
 * collection builders skip them.
 */
package io.fenteno.common

import android.os.Build
import io.fenteno.views.toISO8601
import java.time.Instant
import java.util.Date
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * A null result means the value is unsupported. Arrays must hold a single type: ["a", "b"] becomes
 * a string array, while ["a", 1] or an array holding null matches no branch and gives null.
 */
internal fun Map.Entry<String, *>.mapJsonValue(): JsonElement? = when (val value = this.value) {
    is Date -> JsonPrimitive(value.toISO8601())
    is String -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Int -> JsonPrimitive(value)
    is Float -> JsonPrimitive(value)
    is Array<*> -> when {
        // An empty array satisfies all() here, so it becomes an empty JsonArray.
        value.all { it is String } -> JsonArray(value.map { JsonPrimitive(it as String) })
        value.all { it is Int } -> JsonArray(value.map { JsonPrimitive(it as Number) })
        value.all { it is Float } -> JsonArray(value.map { JsonPrimitive(it as Number) })
        value.all { it is Boolean } -> JsonArray(value.map { JsonPrimitive(it as Boolean) })
        else -> null
    }
    is List<*> -> value.toJsonElement()
    is Map<*, *> -> value.toJsonElement()
    else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && value is Instant) {
        // The Instant check runs only on API 26 and above, where java.time is available; on older
        // versions an Instant gives null.
        JsonPrimitive(value.toString())
    } else null
}

/**
 * Null elements and unsupported types are skipped rather than kept as placeholders, so [1, null,
 * 2L] becomes [1].
 */
internal fun List<*>.toJsonElement(): JsonElement {
    val array = ArrayList<JsonElement>()
    for (value in this) {
        when (value) {
            null -> continue
            is Map<*, *> -> array.add(value.toJsonElement())
            is List<*> -> array.add(value.toJsonElement())
            is Date -> array.add(JsonPrimitive(value.toISO8601()))
            is String -> array.add(JsonPrimitive(value))
            is Boolean -> array.add(JsonPrimitive(value))
            is Int -> array.add(JsonPrimitive(value))
            is Float -> array.add(JsonPrimitive(value))
            else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && value is Instant) {
                array.add(JsonPrimitive(value.toString()))
            }
        }
    }
    return JsonArray(array)
}

/**
 * Only String keys with non-null values are kept, so {1: "a", "b": null, "c": 2} becomes {"c": 2};
 * unsupported value types are skipped the same way.
 */
internal fun Map<*, *>.toJsonElement(): JsonElement {
    val json = mutableMapOf<String, JsonElement>()
    for ((uncastedKey, uncastedValue) in entries) {
        val key = uncastedKey as? String ?: continue
        val value = uncastedValue ?: continue
        when (value) {
            is Map<*, *> -> json[key] = value.toJsonElement()
            is List<*> -> json[key] = value.toJsonElement()
            is Date -> json[key] = JsonPrimitive(value.toISO8601())
            is String -> json[key] = JsonPrimitive(value)
            is Boolean -> json[key] = JsonPrimitive(value)
            is Int -> json[key] = JsonPrimitive(value)
            is Float -> json[key] = JsonPrimitive(value)
            else -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && value is Instant) json[key] =
                JsonPrimitive(value.toString())
        }
    }
    return JsonObject(json)
}
