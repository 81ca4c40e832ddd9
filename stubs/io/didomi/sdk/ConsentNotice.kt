// Stand-in for the Didomi consent SDK's ConsentNotice (io.didomi.sdk), written from ConsentPopupController only.
package io.didomi.sdk

import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A consent notice. [visibleFlow] turns true when the notice is shown, [hiddenFlow] when it is
 * hidden after that; [shownFlow] tells whether it has been shown.
 */
interface ConsentNotice {

    fun visibleFlow(): MutableStateFlow<Boolean>

    fun hiddenFlow(): MutableStateFlow<Boolean>

    fun shownFlow(): StateFlow<Boolean> = visibleFlow()

    fun isShowing(): Boolean = visibleFlow().value && !hiddenFlow().value

    fun isDisabled(): Boolean = false

    fun shouldShow(): Boolean = !isDisabled()

    fun show(activity: FragmentActivity) {
        hiddenFlow().value = false
        visibleFlow().value = true
    }

    fun showSubScreen(activity: FragmentActivity, subScreenType: SubScreenType) {
        // Not show(activity): an implementation's show() opens the notice itself.
        hiddenFlow().value = false
        visibleFlow().value = true
    }

    fun hideIfShown() {
        if (shownFlow().value) {
            hiddenFlow().value = true
        }
    }

    /** True when the consent has not been cached in [sharedPreferences]. */
    fun isNotCached(sharedPreferences: SharedPreferences): Boolean
}
