/*
 * Small helpers for the views: ISO-8601 date text in UTC, colour and dp parsing, paywall size
 * strings turned into pixels or layout constants, and fragment transition animations. Size strings
 * flow through dimension(), which both getProperDimensions and computeSize use.
 */
package io.fenteno.views

import android.content.res.Resources
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.text.TextUtilsCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.FragmentTransaction
import io.fenteno.views.presentation.models.PLYTransitionType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToInt

/**
 * A new formatter per call, as SimpleDateFormat is not safe to share between threads. The output
 * is UTC with milliseconds and a literal Z.
 */
private fun isoFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

fun Date.toISO8601(): String = isoFormat().format(this)

/** Parses ISO-8601 dates (with or without milliseconds / zone). */
fun String.toDate(): Date {
    val patterns = listOf("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd")
    // Patterns are tried in order and parsed strictly; the first that parses wins. A
    // ParseException or a null result moves on to the next pattern. Zone-less text is read as UTC,
    // and XXX also accepts a bare Z.
    for (pattern in patterns) {
        val format = SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC"); isLenient = false }
        runCatching { return format.parse(this)!! }
    }
    // Reached only when no pattern fits.
    throw IllegalArgumentException("Not an ISO-8601 date: $this")
}

/**
 * Whole seconds since the epoch; null when the text is not a date.
 */
fun String.toEpoch(): Long? = runCatching { toDate().time / 1000 }.getOrNull()

/** Seconds from [epochSeconds] to now. */
fun intervalInSecondsSinceNow(epochSeconds: Long): Long = System.currentTimeMillis() / 1000 - epochSeconds

fun getCurrentDate(): String = Date().toISO8601()

val currentDate: String
    /**
     * The getter would compile to getCurrentDate() and clash with the function above; the JVM name
     * avoids that.
     */
    @JvmName("currentDateValue") get() = getCurrentDate()

/** "#RGB", "#RRGGBB" or "#AARRGGBB" (or a colour name); [default] when absent or invalid. */
fun String?.parseColor(default: Int): Int = this?.let { runCatching { Color.parseColor(it.trim()) }.getOrNull() } ?: default

/**
 * Uses the system display density, not a context's. Example: 3 dp at density 1.5 is 4.5, rounded
 * to 5 px.
 */
fun Int.px(): Int = (this * Resources.getSystem().displayMetrics.density).roundToInt()
fun Double.px(): Double = this * Resources.getSystem().displayMetrics.density
fun Float.px(): Float = this * Resources.getSystem().displayMetrics.density

/**
 * As with currentDate, px(Int) and Int.px() would share one JVM signature.
 */
@JvmName("pxOf")
fun px(dp: Int): Int = dp.px()

fun View.onClick(block: () -> Unit) = setOnClickListener { block() }

/**
 * Follows the default locale, not any view's layout direction.
 */
fun isRightToLeft(): Boolean = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == ViewCompat.LAYOUT_DIRECTION_RTL

/** A dimension of a paywall style: "N%" of [total], "N" dp, null/blank = 0. */
fun FrameLayout.getProperDimensions(value: String?, total: Int): Int = dimension(value, total) ?: 0

@JvmName("getProperDimensionsOf")
fun getProperDimensions(frame: FrameLayout, value: String?, total: Int): Int = frame.getProperDimensions(value, total)

/**
 * Returns null for null or blank input. A percent is taken of total, so "50%" of 300 gives 150.
 * Otherwise a trailing px or dp is dropped and the number is scaled by density, so "12" at density
 * 2 gives 24. Text that is not a number gives null.
 */
private fun dimension(value: String?, total: Int): Int? {
    val v = value?.trim()?.lowercase() ?: return null
    if (v.isEmpty()) return null
    if (v.endsWith("%")) return v.dropLast(1).toDoubleOrNull()?.let { (total * it / 100).roundToInt() }
    return v.removeSuffix("px").removeSuffix("dp").toDoubleOrNull()?.px()?.roundToInt()
}

/**
 * Keywords map to layout constants before any percentage math, so "100%" is MATCH_PARENT rather
 * than the parent's current size.
 */
private fun View.computeSize(value: String?, default: Int, parentSize: Int): Int = when (value?.trim()?.lowercase()) {
    null, "" -> default
    "fill", "match_parent", "100%" -> ViewGroup.LayoutParams.MATCH_PARENT
    "fit", "wrap_content", "auto" -> ViewGroup.LayoutParams.WRAP_CONTENT
    else -> dimension(value, parentSize) ?: default
}

/**
 * Percentages are taken of the parent's width, or the view's own width when the parent is not a
 * View. Both are 0 before the first layout, which makes percentages 0 then.
 */
fun View.computeWidth(value: String?, default: Int = ViewGroup.LayoutParams.WRAP_CONTENT): Int =
    computeSize(value, default, (parent as? View)?.width ?: width)

fun View.computeHeight(value: String?, default: Int = ViewGroup.LayoutParams.WRAP_CONTENT): Int =
    computeSize(value, default, (parent as? View)?.height ?: height)

/**
 * The four ids are enter, exit, pop-enter and pop-exit; null or other types leave the transaction
 * unchanged.
 */
fun FragmentTransaction.setTransitionAnimation(type: PLYTransitionType?): FragmentTransaction = when (type) {
    // io.fenteno.R's anim ids cannot be pinned with aapt1 (type 0x01 is attr there): framework animations.
    PLYTransitionType.PUSH -> setCustomAnimations(android.R.anim.slide_in_left, android.R.anim.slide_out_right, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
    // Modal and drawer both fade for entering, leaving and going back alike.
    PLYTransitionType.MODAL, PLYTransitionType.DRAWER -> setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
    PLYTransitionType.POPIN -> setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out, android.R.anim.fade_in, android.R.anim.fade_out)
    else -> this
}
