// Stand-in for the Didomi consent SDK's ConsentNoticeFragment (io.didomi.sdk): a plain dialog with the notice or a sub-screen.
package io.didomi.sdk

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

class ConsentNoticeFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val text = when (requireArguments().getInt(SUB_SCREEN, NOTICE)) {
            VENDORS -> "Vendors"
            PURPOSES -> "Purposes"
            else -> "Consent notice"
        }
        return TextView(requireContext()).apply { this.text = text }
    }

    companion object {
        private const val TAG = "io.didomi.dialog.CONSENT_NOTICE"
        private const val SUB_SCREEN = "sub_screen"
        private const val NOTICE = -1
        private const val PURPOSES = 0
        private const val VENDORS = 1

        fun show(fragmentManager: FragmentManager) = show(fragmentManager, NOTICE)

        /** Shows the notice opened on [subScreen]: 0 purposes, 1 vendors. */
        fun show(fragmentManager: FragmentManager, subScreen: Int) {
            ConsentNoticeFragment().apply { arguments = bundleOf(SUB_SCREEN to subScreen) }
                .show(fragmentManager, TAG)
        }
    }
}
