// Stand-in for the ad SDK's UI style-properties base (com.cyratra.android.utils.style_properties.TBLUiStyleProperties).
package com.cyratra.android.utils.style_properties

abstract class TBLUiStyleProperties {
    abstract var name: TBLUiElementName
}
