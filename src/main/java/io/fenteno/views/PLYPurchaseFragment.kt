/*
 * A base fragment that starts purchases and reacts to the store's purchase state. While its view
 * exists it collects PLYStoreManager.purchaseState. On an error or failed purchase it hides
 * progress and calls, once, the cancel callback given to the last purchase() call. Subclasses
 * override hideProgress and observeState to show more.
 */
package io.fenteno.views

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import io.fenteno.common.plyString
import io.fenteno.ext.PLYAlertMessage
import io.fenteno.ext.State
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYStoreManager
import io.fenteno.models.PLYPlan
import kotlinx.coroutines.launch

/** A screen that buys plans and follows the purchase state. */
open class PLYPurchaseFragment : Fragment() {
    /**
     * Held between purchase() and the next error or failure; a new purchase replaces it.
     */
    private var onCancelled: (() -> Unit)? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view's lifecycle, so collecting stops when the view is destroyed; null
        // states are skipped.
        viewLifecycleOwner.lifecycleScope.launch {
            PLYStoreManager.purchaseState.collect { state -> state?.let { observeState(it) } }
        }
    }

    open fun hideProgress() {}

    /**
     * Overrides should call super to keep the cancel callback firing.
     */
    open fun observeState(state: State) {
        if (state is State.Error || state is State.PurchaseFailed) {
            hideProgress()
            onCancelled?.invoke()
            // Cleared after use so a later error does not call it again.
            onCancelled = null
        }
    }

    fun displayAlert(alert: PLYAlertMessage) {
        // Nothing is shown once the fragment is detached from its context.
        val context = context ?: return
        AlertDialog.Builder(context)
            .setTitle(context.plyString(alert.titleKey))
            .setMessage(alert.contentMessage ?: context.plyString(alert.contentKey))
            .setPositiveButton(context.plyString(alert.buttonKey)) { dialog, _ ->
                alert.onDismiss()
                dialog.dismiss()
            }
            .show()
    }

    fun purchase(plan: PLYPlan, onCancelled: () -> Unit) {
        // Without an activity no purchase can start, so the callback runs at once and is not
        // stored.
        val activity = activity ?: return onCancelled()
        this.onCancelled = onCancelled
        PLYManager.purchase(activity, plan)
    }
}
