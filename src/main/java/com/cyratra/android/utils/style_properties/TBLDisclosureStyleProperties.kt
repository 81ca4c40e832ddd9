/*
 * Style data for the sponsored-content disclosure element: its element name, which defaults to the
 * disclosure name, and whether it is shown, which defaults to true.
 */
package com.cyratra.android.utils.style_properties

import com.cyratra.android.utils.style_properties.TBLUiElementName.SPONSORED_CONTENT_DISCLOSURE

data class TBLDisclosureStyleProperties(
    override var name: TBLUiElementName = SPONSORED_CONTENT_DISCLOSURE,
    val isVisible: Boolean = true
) : TBLUiStyleProperties() {

    override fun toString(): String {
        return "TBLDisclosureStyleProperties(name=$name, isVisible=$isVisible)"
    }

}
