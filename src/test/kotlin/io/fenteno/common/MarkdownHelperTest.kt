/*
 * Checks that MarkdownHelper.parse rewrites the builder in place: markers are removed, each marked
 * run gets a span of the matching kind, and backslash-escaped asterisks stay as plain text.
 */
package io.fenteno.common

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.URLSpan
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MarkdownHelperTest {
    /**
     * Lists the text under every span of the given class that passes filter, which lets bold and
     * italic StyleSpans be told apart by style.
     */
    private fun SpannableStringBuilder.spanned(type: Class<*>, filter: (Any) -> Boolean = { true }) =
        getSpans(0, length, type).filter(filter).map { substring(getSpanStart(it), getSpanEnd(it)) }

    @Test
    fun marksBecomeSpansAndEscapedMarksStayText() {
        val text = SpannableStringBuilder("Go **Premium** now, *really*, ~~9.99~~ see [terms](https://example.org/t) \\*as is\\*")
        MarkdownHelper.parse(text, TextView(RuntimeEnvironment.getApplication()))

        // For example, "**Premium**" (11 chars) shrinks to "Premium" (7), and "\*as is\*" loses
        // only its two backslashes.
        assertEquals("Go Premium now, really, 9.99 see terms *as is*", text.toString())
        assertEquals(listOf("Premium"), text.spanned(StyleSpan::class.java) { (it as StyleSpan).style == Typeface.BOLD })
        assertEquals(listOf("really"), text.spanned(StyleSpan::class.java) { (it as StyleSpan).style == Typeface.ITALIC })
        assertEquals(listOf("9.99"), text.spanned(StrikethroughSpan::class.java))
        assertEquals(listOf("terms"), text.spanned(URLSpan::class.java))
        // single() also fails the test if more than one link span was made.
        assertEquals("https://example.org/t", text.getSpans(0, text.length, URLSpan::class.java).single().url)
    }
}
