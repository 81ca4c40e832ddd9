/*
 * Defines the regexes for the markdown marks, plus helpers that attach a link span and recognise
 * marker characters.
 */
package io.fenteno.common

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.URLSpan

/** Markdown marks a paywall text may carry; group 1 is the marked text (group 2 a link's url). */
enum class MarkdownType(val regex: String, val tagLength: Int) {
    /**
     * The lookbehinds skip markers preceded by a backslash, and .+? takes the shortest span, so
     * "**a** and **b**" gives two matches rather than one.
     */
    BOLD("(?<!\\\\)\\*\\*(.+?)(?<!\\\\)\\*\\*", 2),
    ITALIC("(?<!\\\\)\\*(.+?)(?<!\\\\)\\*", 1),
    STRIKETHROUGH("(?<!\\\\)~~(.+?)(?<!\\\\)~~", 2),
    LINK("(?<!\\\\)\\[(.+?)\\]\\((.+?)\\)", 1),
}

internal fun setLinkSpan(spannable: SpannableStringBuilder, title: String?, url: String?, start: Int, end: Int) {
    // A null or blank url adds no span, so the text stays unlinked.
    if (url.isNullOrBlank()) return
    spannable.setSpan(URLSpan(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}

internal fun isMarkdownChar(c: Char): Boolean = c in "*~[]()"
