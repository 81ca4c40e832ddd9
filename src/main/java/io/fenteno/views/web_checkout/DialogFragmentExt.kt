/*
 * Sizes a dialog fragment's window to a share of the screen width and wraps its height; it does
 * nothing while the dialog or its window is null.
 */
package io.fenteno.views.web_checkout

import androidx.fragment.app.DialogFragment

/** Sizes the dialog's window to [percent] of the screen width. */
fun DialogFragment.setWidthPercent(percent: Int) {
    // Multiplies before dividing, so 1080 px at 90 gives 972.
    val width = resources.displayMetrics.widthPixels * percent / 100
    dialog?.window?.setLayout(width, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
}
