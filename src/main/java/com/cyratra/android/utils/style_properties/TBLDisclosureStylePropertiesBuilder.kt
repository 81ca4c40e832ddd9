/*
 * Chainable builder for disclosure style properties. Only visibility can be set, so build always
 * keeps the default disclosure element name.
 */
package com.cyratra.android.utils.style_properties

class TBLDisclosureStylePropertiesBuilder {

    private var isVisible: Boolean = true

    fun setVisibility(isVisible: Boolean): TBLDisclosureStylePropertiesBuilder {
        this.isVisible = isVisible
        return this
    }

    fun build(): TBLDisclosureStyleProperties {
        return TBLDisclosureStyleProperties(
            isVisible = isVisible
        )
    }
}
