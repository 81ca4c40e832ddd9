/*
 * Adds or removes a small Debug button at the bottom-start of a view group. The button is found
 * again by its tag, so repeated calls never add a second one. A tap reads fresh data from
 * dataProvider and shows the SDK version, user ids and last presentation id. The dialog's button
 * reports the opposite debug flag through onDebugModeEnabledChanged.
 */
package io.fenteno.views.debug

import android.app.AlertDialog
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import io.fenteno.ext.PLYPresentation

data class DebugData(
    val sdkVersion: String,
    val userId: String?,
    val anonymousUserId: String?,
    val lastPresentation: PLYPresentation?,
)

private const val DEBUG_TAG = "ply_debug_button"

/** In preview or debug mode a small button shows the SDK's ids; otherwise it is removed. */
fun ViewGroup.attachOrDetachDebugButton(
    isPreview: Boolean,
    isDebugModeEnabled: Boolean,
    dataProvider: () -> DebugData,
    onDebugModeEnabledChanged: (Boolean) -> Unit,
) {
    val existing = findViewWithTag<Button>(DEBUG_TAG)
    if (!isPreview && !isDebugModeEnabled) {
        existing?.let { removeView(it) }
        return
    }
    // Already shown: left as it is.
    if (existing != null) return
    val button = Button(context).apply {
        tag = DEBUG_TAG
        text = "Debug"
        setOnClickListener {
            // Read on each tap, so the dialog shows the ids as they are at that moment.
            val data = dataProvider()
            AlertDialog.Builder(context)
                .setTitle("Fenteno ${data.sdkVersion}")
                .setMessage("User: ${data.userId}\nAnonymous: ${data.anonymousUserId}\nPresentation: ${data.lastPresentation?.id}")
                .setPositiveButton(if (isDebugModeEnabled) "Disable debug" else "Enable debug") { _, _ -> onDebugModeEnabledChanged(!isDebugModeEnabled) }
                .show()
        }
    }
    addView(button, FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.START))
}
