/*
 * Builds layout params that fill the parent's width and wrap their content's height. The params
 * class is chosen to match the parent's layout type.
 */
package com.cyratra.android.utils

import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewParent
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

object LayoutParamsUtil {
    @JvmStatic
    fun createWrapContentLayoutParamsBasedOnParentView(parentView: ViewParent): ViewGroup.LayoutParams {
        // Every branch uses the same MATCH_PARENT by WRAP_CONTENT sizes and only the class
        // differs, so each listed parent gets params of its own type. The checks run in order, so
        // a subclass of one of these layouts takes that layout's branch.
        return when (parentView) {
            is LinearLayout -> {
                LinearLayout.LayoutParams(
                    MATCH_PARENT,
                    WRAP_CONTENT
                )
            }
            is FrameLayout -> {
                FrameLayout.LayoutParams(
                    MATCH_PARENT,
                    WRAP_CONTENT
                )
            }
            is RelativeLayout -> {
                RelativeLayout.LayoutParams(
                    MATCH_PARENT,
                    WRAP_CONTENT
                )
            }
            else -> {
                ViewGroup.LayoutParams(
                    MATCH_PARENT,
                    WRAP_CONTENT
                )
            }
        }
    }
}
