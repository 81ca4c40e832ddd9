/*
 * Gates a consent notice on a nullable Controller that is set through setController, and its
 * visible and hidden state flows both start as false. shouldShow and showSubScreen decide whether
 * to open ConsentNoticeFragment by combining the inherited checks with the controller's canShow
 * and isVisible, and hideIfShown hides the notice through the controller.
 */
package io.didomi.sdk

import android.content.SharedPreferences
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.flow.MutableStateFlow

class ConsentPopupController : ConsentNotice {

    private val visibleState = MutableStateFlow(false)
    private val hiddenState = MutableStateFlow(false)
    private var controller: Controller? = null

    fun setController(controller: Controller?) {
        this.controller = controller
    }

    override fun visibleFlow() = visibleState

    override fun hiddenFlow() = hiddenState

    /**
     * This needs a visible controller as well as either the inherited check or isDisabled, so it
     * is false while no controller is set.
     */
    override fun isShowing() = (super.shouldShow() || isDisabled()) && controller?.isVisible == true

    override fun shouldShow(): Boolean {
        if (!super.shouldShow()) {
            return false
        }
        val current = controller
        // A null controller blocks showing, so setController must be called first; canShow must be
        // true and isVisible false.
        return current != null && current.canShow && !current.isVisible
    }

    override fun show(activity: FragmentActivity) {
        if (!shouldShow()) {
            return
        }
        super.show(activity)
        ConsentNoticeFragment.show(activity.supportFragmentManager)
    }

    override fun showSubScreen(activity: FragmentActivity, subScreenType: SubScreenType) {
        // When isShowing is true this call does nothing.
        if (!isShowing()) {
            super.showSubScreen(activity, subScreenType)
            // The vendors sub-screen is opened with 1, any other type with 0
            val subScreen = if (subScreenType == SubScreenType.Vendors) 1 else 0
            ConsentNoticeFragment.show(activity.supportFragmentManager, subScreen)
        }
    }

    override fun hideIfShown() {
        super.hideIfShown()
        // The controller is hidden only when shownFlow reports shown and the controller is
        // visible; a null controller skips the hide.
        if (shownFlow().value && controller?.isVisible == true) {
            controller?.hide()
        }
    }

    /**
     * This is true when the flag is missing or false, because getBoolean defaults to false.
     */
    override fun isNotCached(sharedPreferences: SharedPreferences) =
        !sharedPreferences.getBoolean("Didomi_WebSdk_Cached", false)

}
