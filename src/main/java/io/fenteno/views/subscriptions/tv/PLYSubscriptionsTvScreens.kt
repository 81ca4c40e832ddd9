/*
 * TV entry points for the subscription screens. The activity reads which screen to show from its
 * intent and places it in a full-screen FrameLayout. The list variant nests the phone list
 * fragment inside its own FrameLayout through its child fragment manager, so the list's detail
 * navigation stays inside that frame.
 */
package io.fenteno.views.subscriptions.tv

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import io.fenteno.views.subscriptions.PLYSubscriptionCancellationFragment
import io.fenteno.views.subscriptions.PLYSubscriptionsFragment
import io.fenteno.views.PLYPurchaseFragment

/** The TV subscriptions list (same content as the phone one). */
class PLYSubscriptionsTvFragment : PLYPurchaseFragment() {
    override fun onCreateView(inflater: android.view.LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: Bundle?): android.view.View =
        FrameLayout(inflater.context).apply { id = android.view.View.generateViewId() }

    override fun onViewCreated(view: android.view.View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Added only on first creation; after a recreation the fragment manager restores the child
        // itself.
        if (savedInstanceState == null) childFragmentManager.beginTransaction().replace(view.id, PLYSubscriptionsFragment()).commit()
    }
}

/** Hosts a TV subscription screen (the detail fragment's cancel button opens it). */
class PLYSubscriptionsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this).apply { id = android.view.View.generateViewId() }
        setContentView(container)
        if (savedInstanceState == null) {
            // A missing extra reads as 0, which is SCREEN_LIST; any value other than
            // SCREEN_CANCELLATION shows the list.
            val fragment = when (intent.getIntExtra(EXTRA_SCREEN, 0)) {
                SCREEN_CANCELLATION -> PLYSubscriptionCancellationFragment()
                else -> PLYSubscriptionsTvFragment()
            }
            supportFragmentManager.beginTransaction().replace(container.id, fragment).commit()
        }
    }

    companion object {
        const val EXTRA_SCREEN = "screen"
        const val SCREEN_LIST = 0
        const val SCREEN_CANCELLATION = 1
        /**
         * Stores the screen value under EXTRA_SCREEN for onCreate to read.
         */
        fun newIntent(context: Context, screen: Int): Intent = Intent(context, PLYSubscriptionsActivity::class.java).putExtra(EXTRA_SCREEN, screen)
    }
}
