// Stand-in for the ad SDK's UI element names (com.cyratra.android.utils.style_properties.TBLUiElementName); only the names the code uses.
package com.cyratra.android.utils.style_properties

enum class TBLUiElementName {
    SPONSORED_CONTENT_DISCLOSURE,
    UNKNOWN
}
