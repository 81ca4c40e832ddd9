package io.fenteno.common

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.widget.TextView
import java.util.regex.Pattern

object MarkdownHelper {
    fun parse(spannable: SpannableStringBuilder, view: TextView) {
        // Types run in enum declaration order. Each pass deletes its own tags, which shifts
        // offsets for later passes; spans set earlier move with their text.
        MarkdownType.values().forEach { markdownType ->
            applyMarkdownSpan(spannable, markdownType, view)
        }
        // Runs only after every pattern pass, so backslashes are still in the text while the
        // patterns match.
        removeEscapeCharacters(spannable)
    }

    internal fun applyMarkdownSpan(
        spannable: SpannableStringBuilder,
        markdownType: MarkdownType,
        view: TextView
    ) {
        val pattern = Pattern.compile(markdownType.regex)
        val matcher = pattern.matcher(spannable)

        // List to store the tags positions that will be removed later (markdown tags)
        val markdownTagsPositionsToRemove = mutableListOf<Pair<Int, Int>>()

        // The text is not changed inside this loop, so match offsets stay valid. All deletions
        // happen afterwards.
        while (matcher.find()) {
            val startFullText = matcher.start(1)
            val endFullText = matcher.end(1)

            // Separately handle `link` tag
            if (markdownType == MarkdownType.LINK) {
                val title = matcher.group(1)
                val url = matcher.group(2)

                // set this to be able to click on the link
                view.movementMethod = LinkMovementMethod.getInstance()

                setLinkSpan(spannable, title, url, startFullText, endFullText)

                // Add the tags positions to the list (for later removal) => [title](url)
                // `[` tag position
                markdownTagsPositionsToRemove.add(Pair(matcher.start(), matcher.start() + 1))
                // `]` tag position
                markdownTagsPositionsToRemove.add(Pair(matcher.end(1), matcher.end(1) + 1))
                // `(` + url + `)` tags positions
                markdownTagsPositionsToRemove.add(Pair(matcher.start(2) - 1, matcher.end(2) + 1))
            } else {
                // Add the tags positions to the list (for later removal) => *text* or **text** or ~~text~~ ...
                // opening tag position
                markdownTagsPositionsToRemove.add(Pair(matcher.start(), matcher.start() + markdownType.tagLength))
                // closing tag position
                markdownTagsPositionsToRemove.add(Pair(matcher.end() - markdownType.tagLength, matcher.end()))
                // Apply the markdown style
                when (markdownType) {
                    MarkdownType.BOLD -> {
                        spannable.setSpan(
                            StyleSpan(Typeface.BOLD),
                            startFullText,
                            endFullText,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                    MarkdownType.ITALIC -> {
                        spannable.setSpan(
                            StyleSpan(Typeface.ITALIC),
                            startFullText,
                            endFullText,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                    MarkdownType.STRIKETHROUGH -> {
                        spannable.setSpan(
                            StrikethroughSpan(),
                            startFullText,
                            endFullText,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }

                    else -> {
                        // do nothing
                    }
                }
            }
        }

        // Remove the tags positions from the end to the beginning (reversed order)
        // to avoid shifting issues
        for (range in markdownTagsPositionsToRemove.asReversed()) {
            spannable.delete(range.first, range.second)
        }
    }


    /**
     * Removes escape characters from the spannable text.
     * This is useful for removing escape characters that were used to escape markdown characters.
     * For example:
     *  - `\\` will be replaced by `\`
     *  - `\` followed by a markdown character will be replaced by that character
     */
    internal fun removeEscapeCharacters(spannable: SpannableStringBuilder) {
        var i = 0
        while (i < spannable.length) {
            // A trailing backslash with nothing after it is kept.
            if (spannable[i] == '\\' && i + 1 < spannable.length) {
                val next = spannable[i + 1]
                if (next == '\\') {
                    // One backslash of the pair is removed and i then moves past the one kept, so
                    // it is not read as a new escape.
                    spannable.delete(i, i + 1)
                } else if (isMarkdownChar(next)) {
                    spannable.delete(i, i + 1)
                    // Skips the increment. Index i now holds the escaped character, which is not a
                    // backslash, so the next pass just steps over it.
                    continue
                }
            }
            i++
        }
    }
}
