/*
 * Converts article HTML to trimmed plain text with the platform's Html parser. It can first cut
 * out elements by class, and it can split long text into pieces within a length limit.
 */
package com.ixtazo.minolix_sdk.old.utils;

import android.text.Html;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Plain text out of article HTML, e.g. for text-to-speech.
 */
public class HtmlUtils {

    /**
     * The text of an HTML fragment, trimmed; null gives an empty string.
     */
    public static String fromHtml(String html) {
        if (html == null) {
            return "";
        }
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString().trim();
    }

    /**
     * The text of an HTML fragment without the elements whose class is one of avoidClasses
     * (separated by commas or spaces), cut into pieces of at most charLimit characters, at
     * sentence ends or else at spaces where possible. Null gives an empty list.
     */
    public static List<String> fromHtmlNullSafeSplitWithCharLimitAndAvoid(String html, int charLimit, String avoidClasses) {
        List<String> parts = new ArrayList<>();
        if (html == null) {
            return parts;
        }

        String kept = html;
        if (avoidClasses != null) {
            // Splitting on runs of commas and white space can yield a leading empty string, which
            // the next check skips.
            for (String cssClass : avoidClasses.split("[,\\s]+")) {
                if (cssClass.isEmpty()) {
                    continue;
                }
                // Matches an opening tag whose class attribute contains the name as a whole word,
                // up to the nearest closing tag of the same name. The quoted name is matched
                // literally, and the match ignores case.
                Pattern element = Pattern.compile(
                        "<(\\w+)[^>]*\\bclass\\s*=\\s*[\"'][^\"']*\\b" + Pattern.quote(cssClass) + "\\b[^\"']*[\"'][^>]*>.*?</\\1\\s*>",
                        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
                // Replaced with a space so the words on either side of a removed element do not
                // run together.
                kept = element.matcher(kept).replaceAll(" ");
            }
        }

        // Every run of white space collapses to a single space, so the length limit counts visible
        // characters.
        String text = fromHtml(kept).replaceAll("\\s+", " ").trim();
        while (text.length() > charLimit) {
            // Finds the last ". " that starts before charLimit, and +1 keeps the period in the
            // piece. With limit 10, "Hi there. Next part" has its period at 8, so cut is 9 and the
            // piece is "Hi there.". No match gives -1 + 1 = 0.
            int cut = Math.max(text.lastIndexOf(". ", charLimit - 1) + 1, 0);
            if (cut == 0) {
                // Falls back to the last space at or before charLimit, so a piece is never longer
                // than charLimit.
                cut = text.lastIndexOf(' ', charLimit);
            }
            // With no space (-1), or only one at position 0, the text is cut hard at charLimit.
            if (cut <= 0) {
                cut = charLimit;
            }
            parts.add(text.substring(0, cut).trim());
            text = text.substring(cut).trim();
        }
        if (!text.isEmpty()) {
            parts.add(text);
        }
        return parts;
    }
}
