/*
 * Shows one active renewing subscription, lists the product's renewing plans as options, and lets
 * the user switch plan or open cancellation. onViewCreated loads the data from
 * PLYSubscriptionsController, logs a view event, then fills the header through displayInfos and
 * the option rows through displayOptions. Tapping an option records the row in currentView and the
 * plan in planToPurchase, shows a spinner on that row and calls the inherited purchase. Purchase
 * results arrive in observeState, whose alerts refetch user subscriptions and redraw both
 * sections.
 */
package io.fenteno.views.subscriptions

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import coil.request.ImageRequest
import io.fenteno.R
import io.fenteno.common.plyString
import io.fenteno.ext.DistributionType
import io.fenteno.ext.PLYAlertMessage
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.Fenteno
import io.fenteno.ext.State
import io.fenteno.managers.PLYEventManager
import io.fenteno.managers.PLYManager
import io.fenteno.models.PLYPlan
import io.fenteno.models.PLYSubscriptionData
import io.fenteno.views.PLYPurchaseFragment
import kotlinx.coroutines.launch

internal class PLYSubscriptionDetailFragment() : PLYPurchaseFragment() {

    /**
     * Assigned in onViewCreated before any use; if the controller returns null, that method
     * returns early and this stays unset.
     */
    lateinit var data: PLYSubscriptionData

    /**
     * Resolved once on first access, which must come after onCreateView has produced the view.
     */
    private val buttonCancelSubscription by lazy {
        requireView().findViewById<TextView>(R.id.buttonCancelSubscription)
    }

    private val layoutOptions by lazy {
        requireView().findViewById<ViewGroup>(R.id.layoutOptions)
    }

    /**
     * The option row whose purchase is in progress; the progress methods act only on this row and
     * do nothing while it is null.
     */
    var currentView: View? = null
    private var planToPurchase : PLYPlan? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v =  inflater.inflate(R.layout.ply_fragment_subscription_detail, container, false)

        return v;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Returning here also skips super.onViewCreated, so no listeners or content are set up.
        val data = PLYSubscriptionsController.getData()
        if (data == null) {
            return
        } else {
            this.data = data
        }
        super.onViewCreated(view, savedInstanceState)

        view.setOnTouchListener { _, _ ->
            // Disable touches on fragments below
            true
        }

        PLYEventManager.newEvent(PLYEvent.SubscriptionDetailsViewed(data.product.vendorId))

        val scrollContent = view.findViewById<ScrollView>(R.id.scrollContent)
        // Pads the scroll content by the status and navigation bar heights so rows are not drawn
        // under the system bars; the insets are returned so other views still receive them.
        scrollContent.setOnApplyWindowInsetsListener { v, insets ->
            val statusBarSize = insets.systemWindowInsetTop
            val navBarSize = insets.systemWindowInsetBottom

            (v as? ScrollView)?.setPaddingRelative(0, statusBarSize, 0, navBarSize)
            insets
        }

        displayInfos()
        displayOptions()

        buttonCancelSubscription.setOnClickListener {
            PLYEventManager.newEvent(PLYEvent.SubscriptionCancelTapped(this@PLYSubscriptionDetailFragment.data.plan.vendorId))
            // Added to the back stack so Back returns to this screen; commitAllowingStateLoss lets
            // the commit proceed even after state has been saved.
            parentFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.ply_slide_from_bottom, android.R.anim.fade_out, android.R.anim.fade_in, R.anim.ply_slide_out_bottom)
                .addToBackStack(null)
                .replace(R.id.cancellationFragment, PLYSubscriptionCancellationFragment().apply {
                    arguments = bundleOf("data" to this@PLYSubscriptionDetailFragment.data)
                }, "Cancellation")
                .commitAllowingStateLoss()
        }
    }

    private fun displayInfos() {
        requireView().findViewById<View>(R.id.subscriptionArrow).visibility = View.GONE
        val title = requireView().findViewById<TextView>(R.id.subscriptionTitle)
        title.text = data.product.name
        val description = requireView().findViewById<TextView>(R.id.subscriptionDescription)
        description.text = data.plan.name
        val formattedDate = data.data.getFormattedRenewalDate(requireContext())
        val renewDateTextView = requireView().findViewById<TextView>(R.id.subscriptionRenewDate)
        // cancelledAt wins over nextRenewalAt, so a cancelled subscription shows the cancel
        // wording; with neither set the text is empty.
        renewDateTextView.text = when {
            data.data.cancelledAt != null -> String.format(requireContext().plyString(R.string.ply_subscription_cancel_pattern), formattedDate)
            data.data.nextRenewalAt != null -> String.format(requireContext().plyString(R.string.ply_subscription_renew_pattern), formattedDate)
            else -> ""
        }

        val subscriptionImage = requireView().findViewById<ImageView>(R.id.subscriptionImage)
        // Loaded asynchronously by the shared Coil loader.
        PLYManager.coilImageLoader.enqueue(
            ImageRequest.Builder(subscriptionImage.context)
                .data(data.product.icon?.url)
                .target(subscriptionImage)
                .build()
        )
    }

    /**
     * INVISIBLE keeps the row's size while the spinner shows, and disabling the row makes its
     * click handler ignore repeat taps.
     */
    private fun displayPurchaseProgress() {
        currentView?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        currentView?.findViewById<View>(R.id.layoutOptionDetail)?.visibility = View.INVISIBLE
        currentView?.isEnabled = false
    }

    override fun hideProgress() {
        currentView?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        currentView?.findViewById<View>(R.id.layoutOptionDetail)?.visibility = View.VISIBLE
        currentView?.isEnabled = true
    }

    override fun observeState(state: State) {

        when (state) {
            is State.ValidatePurchase -> {
                displayPurchaseProgress()
            }
            is State.PurchaseComplete -> {
                // The alert needs an attached fragment, so results that arrive after removal are
                // dropped.
                if (!this.isAdded) return
                // The wording depends on whether a vendor user id is stored; both variants refresh
                // through updateSubscription.
                val alert = if (PLYManager.storage.vendorUserId != null) {
                    PLYAlertMessage.InAppSuccess() {updateSubscription()}
                } else {
                    PLYAlertMessage.InAppSuccessUnauthentified() {updateSubscription()}
                }

                hideProgress()
                displayAlert(alert)
            }
            is State.PurchaseDeferred -> {
                // The alert shows the renewal date of the subscription as it is before any
                // refresh.
                PLYEventManager.newEvent(PLYEvent.ReceiptValidated(state.planVendorId, null))
                displayAlert(
                    PLYAlertMessage.InAppOptionChangedSuccess (
                        data.data.getFormattedRenewalDate(requireContext())) {
                        // The alert action can run after the fragment is removed, so the refresh
                        // is skipped then.
                        if (!this.isAdded) return@InAppOptionChangedSuccess
                        updateSubscription()
                })
                hideProgress()
            }
            else -> {
                super.observeState(state)
            }
        }
    }

    /**
     * Keeps the old data unless a fetched subscription matches planToPurchase by both id and base
     * plan. For example, after buying plan B, B's subscription becomes data and B's row is shown
     * as checked.
     */
    private fun updateSubscription() = lifecycleScope.launch {
        val subscriptionsData = Fenteno.userSubscriptions()
        data = subscriptionsData.firstOrNull { it.plan.id == planToPurchase?.id &&
                it.plan.sameBasePlan(planToPurchase?.basePlanId) } ?: data
        displayInfos()
        displayOptions()
    }

    private fun displayOptions() {
        // Cleared first so that repeated calls after a refresh do not duplicate rows.
        layoutOptions.removeAllViews()

        val plans = data.product.plans.filter { it.type == DistributionType.RENEWING_SUBSCRIPTION && it.storeProduct != null }
        // A plan with isVisible false is hidden unless it is the current plan; a null isVisible
        // counts as visible.
        plans.filter { it.isVisible != false || it.id == data.plan.id }.forEach { plan ->
            val option = LayoutInflater.from(requireContext()).inflate(R.layout.ply_item_subscription_option, layoutOptions, false)
            option.findViewById<TextView>(R.id.optionTitle).text = plan.name
            option.findViewById<TextView>(R.id.optionPrice).text = plan.localizedFullPrice()

            // The current plan needs both id and base plan to match; it gets a check and no click
            // listener.
            if (data.plan.id == plan.id && data.plan.sameBasePlan(plan.basePlanId)) {
                option.findViewById<View>(R.id.optionCheck).isVisible = true
            } else {
                option.findViewById<View>(R.id.optionCheck).isVisible = false
                option.setOnClickListener {
                    if (option.isEnabled) {
                        // A missing level counts as 0. For example, current level 2 and tapped
                        // level 3 gives UPGRADE, while null against 0 gives CROSSGRADE.
                        val crossGrade = if ((plan.level ?: 0) > (data.plan.level ?: 0)) {
                            "UPGRADE"
                        } else if ((plan.level ?: 0) < (data.plan.level ?: 0)) {
                            "DOWNGRADE"
                        } else {
                            "CROSSGRADE"
                        }
                        PLYEventManager.newEvent(PLYEvent.SubscriptionPlanTapped(plan.vendorId, crossGrade))
                        // Set before purchasing so that the progress methods and
                        // updateSubscription act on this row and plan.
                        currentView = option
                        planToPurchase = plan
                        displayPurchaseProgress()
                        purchase(plan) { hideProgress() }
                    }
                }
            }
            layoutOptions.addView(option)
        }
    }

    override fun onDetach() {
        // Drops the row reference once detached; later progress calls then do nothing.
        currentView = null
        super.onDetach()
    }
}
