/*
 * Collects text styling values through chainable setters and turns them into a
 * TBLUiTextStyleProperties in build. The element name passed to the constructor is resolved once,
 * when the builder is created. Each setter overwrites one field and returns the same builder, so
 * calls can come in any order. Calling a setter again replaces the earlier value.
 */
package com.cyratra.android.utils.style_properties

import android.graphics.Typeface
import androidx.annotation.ColorInt
import com.cyratra.android.utils.TBLLogger
import com.cyratra.android.utils.style_properties.TBLUiElementName.UNKNOWN
import java.util.Locale

open class TBLTextStylePropertiesBuilder(name: String) {

    /**
     * Declared before uiName because property initializers run in declaration order, so TAG is
     * already set when uiName's initializer logs with it.
     */
    val TAG: String = "TBLTextStylePropertiesBuilder"

    /**
     * Upper-casing with Locale.ROOT gives the same result on every device locale, so "abc" is
     * looked up as "ABC". A name with no matching constant is logged and becomes UNKNOWN instead
     * of throwing.
     */
    private val uiName: TBLUiElementName = try {
        TBLUiElementName.valueOf(name.uppercase(Locale.ROOT))
    } catch (e: IllegalArgumentException) {
        TBLLogger.e(TAG, e.localizedMessage)
        UNKNOWN
    }

    private var typeface: Typeface? = null
    private var fontSize: Float = 0f
    private var fontLightColor: Int? = null
    private var fontDarkColor: Int? = null
    private var marginStart: Int? = null

    /**
     * Calling this with no argument resets the size to 0f, the same value as the initial default.
     */
    fun setFontSize(fontSize: Float = 0f): TBLTextStylePropertiesBuilder {
        this.fontSize = fontSize
        return this
    }

    fun setFontLightColor(@ColorInt fontColor: Int? = null): TBLTextStylePropertiesBuilder {
        this.fontLightColor = fontColor
        return this
    }

    fun setFontDarkColor(@ColorInt fontColorDark: Int? = null): TBLTextStylePropertiesBuilder {
        this.fontDarkColor = fontColorDark
        return this
    }

    fun setTypeface(typeface: Typeface? = null): TBLTextStylePropertiesBuilder {
        this.typeface = typeface
        return this
    }

    fun setMarginStart(marginStart: Int?) : TBLTextStylePropertiesBuilder {
        this.marginStart = marginStart
        return this
    }

    open fun build(): TBLUiTextStyleProperties {
        return TBLUiTextStyleProperties(
            name = uiName,
            typeface = typeface,
            fontSize = fontSize,
            fontLightColor = fontLightColor,
            fontDarkColor = fontDarkColor,
            marginStart = marginStart
        )
    }

}
