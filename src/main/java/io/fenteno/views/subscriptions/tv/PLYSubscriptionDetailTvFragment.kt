/*
 * Shows a TV screen with the user's current subscription, the renewing plans they can switch to
 * and a cancel row at the end. onViewCreated takes the data from PLYSubscriptionsController, fills
 * the header and attaches DetailAdapter, and onResume fills the plan list through displayOptions.
 * A plan click records an event, stores the plan and its row, shows a spinner on that row and
 * calls purchase. observeState then reacts to each purchase state, and after a completed or
 * deferred purchase updateSubscription reloads the user's subscriptions and rebuilds the list.
 * currentView and planToPurchase carry the click into these later callbacks.
 */
package io.fenteno.views.subscriptions.tv

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.leanback.widget.VerticalGridView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import coil.request.ImageRequest

import io.fenteno.R
import io.fenteno.common.isTV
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
import io.fenteno.views.px
import io.fenteno.views.PLYPurchaseFragment
import io.fenteno.views.subscriptions.PLYSubscriptionsController

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class PLYSubscriptionDetailTvFragment : PLYPurchaseFragment() {
    /**
     * Set in onViewCreated and replaced by updateSubscription; onResume checks isInitialized
     * before reading it.
     */
    lateinit var data: PLYSubscriptionData
    private var planToPurchase: PLYPlan? = null
    private val recyclerView by lazy {  requireView().findViewById<VerticalGridView>(R.id.verticalGridView) }
    /**
     * Row whose spinner is shown while a purchase runs; the progress methods act on it, and
     * onDetach clears it.
     */
    var currentView: View? = null

    /**
     * Lazy, so the adapter is built on first use, after data has been assigned in onViewCreated.
     */
    private val adapter by lazy {  DetailAdapter(callbackCancel = ::onCancel, callbackClick = { onPlanClicked(it.first, it.second) }) }

    private fun onPlanClicked(plan: PLYPlan, view: View) {
        // A null level counts as 0. For example, current level 2 and tapped level 3 gives UPGRADE,
        // and both levels null gives CROSSGRADE.
        val type = when {
            (plan.level ?: 0) > (data.plan.level ?: 0) -> "UPGRADE"
            (plan.level ?: 0) < (data.plan.level ?: 0) -> "DOWNGRADE"
            else -> "CROSSGRADE"
        }

        PLYEventManager.newEvent(PLYEvent.SubscriptionPlanTapped(plan.vendorId, type))
        currentView = view
        planToPurchase = plan
        displayPurchaseProgress()
        // The trailing lambda puts the row back through hideProgress.
        purchase(plan) {
            hideProgress()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.ply_fragment_tv_subscription_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If the controller holds no data the method returns before super.onViewCreated and before
        // any view setup, so data stays uninitialized and onResume shows no options.
        data = PLYSubscriptionsController.getData() ?: return
        super.onViewCreated(view, savedInstanceState)

        // Returning true consumes every touch on the root, so touches do not reach views
        // underneath.
        view.setOnTouchListener { _, _ -> true }
        
        onSubscriptionSelected(data)
        view.requestFocus()
        // adapter.data is lateinit and onBindViewHolder reads it, so it is set before the adapter
        // is attached.
        adapter.data = data
        recyclerView.adapter = adapter

        PLYEventManager.newEvent(PLYEvent.SubscriptionDetailsViewed(data.product.vendorId))
    }

    private fun onSubscriptionSelected(data: PLYSubscriptionData) {
        view?.findViewById<TextView>(R.id.subscriptionDescription)?.text = data.plan.name
        // Formatted once and used by whichever pattern is chosen below.
        val date = data.data.getFormattedRenewalDate(requireContext())

        view?.findViewById<TextView>(R.id.subscriptionRenewDate)?.let {
            // cancelledAt is checked first, so a cancelled subscription shows the cancel pattern
            // even when nextRenewalAt is set. With neither date set, the text is empty.
            it.text = when {
                data.data.cancelledAt != null -> {
                    String.format(
                        requireContext().plyString(R.string.ply_subscription_cancel_pattern),
                        date
                    )
                }
                data.data.nextRenewalAt != null -> {
                    String.format(
                        requireContext().plyString(R.string.ply_subscription_renew_pattern),
                        date
                    )
                }
                else -> {
                    ""
                }
            }
        }
        view?.let {
            it.findViewById<ImageView>(R.id.imageSubscription)?.let { imageView ->
                val url = data.product.icon?.url
                PLYManager.coilImageLoader.enqueue(
                    ImageRequest.Builder(imageView.context)
                    .data(url)
                    .target(imageView)
                    .build()
                )
            }
        }
    }

    private fun onCancel() {
        if (this.isAdded) {
            // On TV the whole fragment stops taking focus, so the remote cannot move back into it
            // while the cancel screen opens; onResume lets it in again.
            if (this.requireContext().isTV()) {
                this.view?.isFocusable = false
                this.view?.isFocusableInTouchMode = false
                (this.view as ViewGroup).descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            }
        }
        // The event is recorded before the subscriptions activity opens.
        PLYEventManager.newEvent(PLYEvent.SubscriptionCancelTapped(data.plan.vendorId))
        startActivity(
            PLYSubscriptionsActivity.newIntent(
                requireContext(),
                1
            )
        )
    }

    /**
     * The details go INVISIBLE rather than GONE, so the row keeps its size. Disabling the row
     * makes the adapter's click listener ignore taps, because it checks isEnabled.
     */
    private fun displayPurchaseProgress() {
        currentView?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.VISIBLE
        currentView?.findViewById<View>(R.id.layoutOptionDetail)?.visibility = View.INVISIBLE
        currentView?.isEnabled = false
    }

    override fun hideProgress() {
        // Undoes displayPurchaseProgress; here the spinner goes GONE.
        currentView?.findViewById<ProgressBar>(R.id.progressBar)?.visibility = View.GONE
        currentView?.findViewById<View>(R.id.layoutOptionDetail)?.visibility = View.VISIBLE
        currentView?.isEnabled = true
    }

    override fun observeState(state: State) {
        // Progress is cleared for every state; ValidatePurchase shows it again just below.
        hideProgress()

        when (state) {
            is State.ValidatePurchase -> {
                displayPurchaseProgress()
            }
            is State.PurchaseComplete -> {
                // If the fragment is no longer attached, no alert is shown.
                if (!this.isAdded) return

                displayAlert(
                    if (PLYManager.storage.vendorUserId != null) {
                        PLYAlertMessage.InAppSuccess {
                            updateSubscription()
                        }
                    } else {
                        PLYAlertMessage.InAppSuccessUnauthentified {
                            updateSubscription()
                        }
                    }
                )
            }
            is State.PurchaseDeferred -> {
                // Recorded with null as the second argument.
                PLYEventManager.newEvent(PLYEvent.ReceiptValidated(state.planVendorId, null))

                // Uses the renewal date of the data held before any refresh.
                val date: String = data.data.getFormattedRenewalDate(requireContext())
                displayAlert(
                    PLYAlertMessage.InAppOptionChangedSuccess(date) {
                        // The alert callback may run after the fragment is detached, so it checks
                        // isAdded again.
                        if (!isAdded) return@InAppOptionChangedSuccess
                        updateSubscription()
                    }
                )
            }
            else -> super.observeState(state)
        }
    }

    private fun updateSubscription() = lifecycleScope.launch {
        // Looks up the subscription whose plan matches the one last purchased. If none matches,
        // data and the list stay unchanged.
        val userSubscription = Fenteno.userSubscriptions().find { it.plan.id == planToPurchase?.id }

        userSubscription?.let {
            data = it
            adapter.data = data
            displayOptions()
        }
    }


    private fun displayOptions() {
        // The list is rebuilt from scratch. Only renewing plans that have a store product are
        // kept. Hidden plans are dropped unless they are the current plan, and a null isVisible
        // counts as visible.
        adapter.list.clear()
        adapter.list.addAll(data.product.plans.filter {
            it.type == DistributionType.RENEWING_SUBSCRIPTION
                    && it.storeProduct != null
                    && (it.isVisible != false || it.id == data.plan.id)
        })
        // The whole list changed, so every row is rebound, which also refreshes the check marks
        // against the new data.
        adapter.notifyDataSetChanged()

        lifecycleScope.launch {
            // Waits 250 ms so the grid can lay out the new rows before the first child asks for
            // focus.
            delay(250)
            recyclerView.layoutManager?.let {
                it.getChildAt(0)?.requestFocus()
            }
        }
    }

    override fun onDetach() {
        // Drops the reference so a detached fragment no longer points at a row view.
        this.currentView = null
        super.onDetach()
    }

    override fun onResume() {
        super.onResume()
        // Back from the cancel screen, the remote can move into the fragment again.
        (view as? ViewGroup)?.descendantFocusability = ViewGroup.FOCUS_BEFORE_DESCENDANTS
        // Runs only if onViewCreated found data; otherwise the screen stays without options.
        if (::data.isInitialized) displayOptions()
    }

    class HolderDetailItem(rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun bind(data: PLYSubscriptionData, plan: PLYPlan) {
            // Rows must be focusable so the remote's directional keys can move between them.
            itemView.isFocusable = true
            itemView.isFocusableInTouchMode = true
            itemView.findViewById<TextView>(R.id.optionTitle).text = plan.name
            itemView.findViewById<TextView>(R.id.optionPrice).text = plan.localizedFullPrice()

            val checkedView = itemView.findViewById<ImageView>(R.id.optionCheck)
            // The check mark shows only on the row for the plan currently subscribed.
            checkedView.visibility = if (data.plan.id == plan.id) View.VISIBLE else View.GONE
        }
    }

    class ButtonItem(rootView: View) : RecyclerView.ViewHolder(rootView) {
        fun bind() {
            itemView.isFocusable = true
            itemView.isFocusableInTouchMode = true
        }
    }

    /**
     * Lays out plan rows by position, then one extra cancel row; list is filled from outside by
     * displayOptions.
     */
    class DetailAdapter(
        val list: MutableList<PLYPlan> = mutableListOf(),
        private val callbackCancel: () -> Unit,
        private val callbackClick: (Pair<PLYPlan, View>) -> Unit,
    ) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Must be set before the first bind, since onBindViewHolder passes it to every plan row.
         */
        lateinit var data: PLYSubscriptionData

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 1) {
                ButtonItem(LayoutInflater.from(parent.context).inflate(R.layout.ply_item_subscription_button_cancel_tv, parent, false))
            } else HolderDetailItem(
                LayoutInflater.from(parent.context).inflate(R.layout.ply_item_subscription_option_tv, parent, false)
            )
        }

        // The row after the last plan is the cancel button
        override fun getItemViewType(position: Int): Int {
            // With three plans, positions 0 to 2 are plans and position 3 is the cancel button.
            return if (position == list.size) 1 else 0
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is HolderDetailItem) {
                val plan = list[position]
                holder.bind(data, plan)

                holder.itemView.setOnClickListener {
                    // The row is disabled while its purchase is in progress, so repeated taps
                    // start nothing.
                    if (holder.itemView.isEnabled) {
                        callbackClick(Pair(plan, holder.itemView))
                    }
                }

                // A focused row gets a white background, black text, a 5% scale-up and elevation.
                // Losing focus reverses each of these.
                holder.itemView.setOnFocusChangeListener { _, hasFocus ->
                    if (hasFocus) {
                        holder.itemView.setBackgroundResource(R.drawable.ply_background_white_selectable_tv)
                        holder.itemView.findViewById<TextView>(R.id.optionTitle).setTextColor(
                            Color.BLACK
                        )
                        holder.itemView.findViewById<TextView>(R.id.optionPrice).setTextColor(
                            Color.BLACK
                        )

                        holder.itemView.animate().scaleX(1.05f).scaleY(1.05f).start()
                        holder.itemView.elevation = px(8).toFloat()
                    } else {
                        holder.itemView.background = null
                        holder.itemView.findViewById<TextView>(R.id.optionTitle).setTextColor(
                            ResourcesCompat.getColor(
                                holder.itemView.context.resources,
                                R.color.ply_white_tv,
                                null
                            )
                        )
                        holder.itemView.findViewById<TextView>(R.id.optionPrice).setTextColor(
                            ResourcesCompat.getColor(
                                holder.itemView.context.resources,
                                R.color.ply_white_tv,
                                null
                            )
                        )
                        holder.itemView.animate().scaleX(1.0f).scaleY(1.0f).start()
                        holder.itemView.elevation = 0f
                    }

                }

                // The first plan row takes focus as soon as it is bound.
                if (position == 0) {
                    holder.itemView.requestFocus()
                }
            } else if (holder is ButtonItem) {
                holder.bind()
                holder.itemView.setOnFocusChangeListener { _, hasFocus ->

                    if (hasFocus) {
                        holder.itemView.animate().scaleX(1.05f).scaleY(1.05f).start()
                    } else {
                        holder.itemView.animate().scaleX(1.0f).scaleY(1.0f).start()
                    }
                }

                holder.itemView.setOnClickListener {
                    // The cancel row gives up focus before onCancel blocks focus for the whole
                    // fragment.
                    holder.itemView.isFocusable = false
                    holder.itemView.isFocusableInTouchMode = false
                    callbackCancel()
                }
            }
        }


        override fun getItemCount(): Int {
            // One more than the plan count, so an empty list still shows the cancel row.
            return list.size + 1
        }
    }
}
