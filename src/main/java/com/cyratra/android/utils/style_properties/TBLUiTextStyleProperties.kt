/*
 * Text styling for a named UI element: typeface, size, light and dark colors, and a line count,
 * line spacing and start margin. The last three are vars and can change after construction.
 */
package com.cyratra.android.utils.style_properties

import android.graphics.Typeface

data class TBLUiTextStyleProperties constructor(
    override var name: TBLUiElementName,
    val typeface: Typeface?,
    val fontSize: Float?,
    val fontLightColor: Int? = null,
    val fontDarkColor: Int? = null,
    var lines: Int? = null,
    var amountOfSpaceBetweenLines: Float? = null,
    var marginStart: Int? = null
) : TBLUiStyleProperties() {

    /**
     * The string leaves out name and marginStart, so two values that differ only in those fields
     * print alike.
     */
    override fun toString(): String {
        return "TBLUiStyleProperties(" +
                "typeface=$typeface, " +
                "fontSize=$fontSize, " +
                "fontLightColor=$fontLightColor, " +
                "fontDarkColor=$fontDarkColor" +
                " lines=$lines, " +
                "amountOfSpaceBetweenLines=" +
                "$amountOfSpaceBetweenLines)"
    }

    companion object {

        /**
         * This returns null for every layout name and typeface, and the branding factory below
         * does the same, so callers must handle a null result.
         */
        @JvmStatic
        fun createStylePropertiesForTitle(
            layoutName: String,
            typeface: Typeface
        ): TBLUiTextStyleProperties? {

            return null
        }

        @JvmStatic
        fun createStylePropertiesForBranding(typeface: Typeface
        ): TBLUiTextStyleProperties? {

            return null
        }

    }
}
