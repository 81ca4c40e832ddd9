/*
 * Builds a dialog that cannot be dismissed and whose content is inflated in onCreateView. The
 * Continue button starts hidden, and a coroutine tied to the view lifecycle reveals it after the
 * delay, so the job ends with the view. The host sets the callbacks before clicks matter.
 * onDestroyView cancels any reveal that is still pending.
 */
package io.fenteno.views.web_checkout

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import io.fenteno.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Non-cancelable dialog shown for web checkout.
 *
 * Displays a "Continue" button, revealed after a delay, and a "Cancel" button.
 * Clicks are forwarded to [onContinue] and [onCancel].
 */
class PLYWebCheckoutDialogFragment : DialogFragment() {

    companion object {
        /**
         * This is the wait in milliseconds before Continue appears, so 5000 means five seconds
         * after the view is created.
         */
        private const val DEFAULT_DELAY_MS = 5_000L
    }

    var onContinue: (() -> Unit)? = null
    var onCancel: (() -> Unit)? = null
    /**
     * Keeps the reveal coroutine so it can be cancelled when the view is destroyed or recreated.
     */
    private var revealJob: Job? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Back presses and taps outside do not dismiss the dialog, so the user must press one of
        // its buttons.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.ply_web_checkout_dialog_fragment, container, false)
        val continueButton: Button = root.findViewById(R.id.web_checkout_continue_button)
        val cancelButton: Button = root.findViewById(R.id.web_checkout_cancel_button)

        // Hide the Continue button until the reveal delay has elapsed.
        continueButton.alpha = 0f
        // GONE also removes the button from layout, so it cannot be clicked before the reveal.
        continueButton.visibility = View.GONE

        continueButton.setOnClickListener { onContinue?.invoke() }
        cancelButton.setOnClickListener { onCancel?.invoke() }

        // Cancel any pending reveal from a previous view.
        revealJob?.cancel()
        revealJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(DEFAULT_DELAY_MS)
            continueButton.visibility = View.VISIBLE
            // Fades the button from alpha 0 to 1 over 300 ms once it is visible.
            continueButton.animate().alpha(1f).setDuration(300).start()
        }

        return root
    }

    override fun onDestroyView() {
        revealJob?.cancel()
        super.onDestroyView()
    }

    override fun onResume() {
        setWidthPercent(90)
        super.onResume()
    }
}
