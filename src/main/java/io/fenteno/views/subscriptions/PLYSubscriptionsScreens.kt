/*
 * Screens for the user's subscriptions: a list built at runtime and a cancellation help screen.
 * The list fragment loads subscriptions in its view's lifecycle scope and adds one tappable row
 * for each. A tap stores the chosen subscription in the shared controller, then swaps the detail
 * fragment into the list's parent container with a back-stack entry. The controller is the only
 * thing handed from list to detail, and showDetail writes it before the detail fragment is
 * created.
 */
package io.fenteno.views.subscriptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import io.fenteno.R
import io.fenteno.common.plyString
import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYLogger
import io.fenteno.models.PLYSubscriptionData
import io.fenteno.views.PLYPurchaseFragment
import kotlinx.coroutines.launch

/** The subscription the detail screens show. */
internal object PLYSubscriptionsController {
    /**
     * Process-wide and held only in memory; each tap overwrites the previous selection.
     */
    private var data: PLYSubscriptionData? = null
    fun getData(): PLYSubscriptionData? = data
    fun setData(value: PLYSubscriptionData?) { data = value }
}

/** Lists the user's active subscriptions; tapping one opens its details. */
class PLYSubscriptionsFragment : PLYPurchaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL; id = View.generateViewId() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view as LinearLayout
        // Tied to the view lifecycle, so the load is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            // A failed load is logged and treated as an empty list, so the user sees the empty
            // message rather than an error.
            val subscriptions = runCatching { Fenteno.userSubscriptions() }
                .onFailure { PLYLogger.e("Unable to load subscriptions", it) }.getOrDefault(emptyList())
            if (subscriptions.isEmpty()) {
                list.addView(TextView(requireContext()).apply { text = requireContext().plyString(R.string.ply_subscriptions_empty_message) })
            }
            subscriptions.forEach { subscription ->
                list.addView(TextView(requireContext()).apply {
                    // Falls back to the plan's name when the product has none.
                    text = subscription.product.name ?: subscription.plan.name
                    setOnClickListener { showDetail(subscription) }
                })
            }
        }
    }

    private fun showDetail(data: PLYSubscriptionData) {
        PLYSubscriptionsController.setData(data)
        // Replaces whatever fills the container holding this fragment's view, so that container
        // needs an id; on TV it is the FrameLayout to which PLYSubscriptionsTvFragment gives a
        // generated id. addToBackStack lets back return to the list.
        parentFragmentManager.beginTransaction()
            .replace((requireView().parent as View).id, PLYSubscriptionDetailFragment())
            .addToBackStack(null)
            .commit()
    }
}

/** Shown over the detail screen when the user cancels: how to unsubscribe in Google Play. */
class PLYSubscriptionCancellationFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        TextView(inflater.context).apply {
            text = context.plyString(R.string.ply_unsubscribe_google_content)
            setBackgroundColor(android.graphics.Color.WHITE)
            // Tapping anywhere pops the top back-stack entry; the white background hides the
            // screen beneath.
            setOnClickListener { parentFragmentManager.popBackStack() }
        }
}
