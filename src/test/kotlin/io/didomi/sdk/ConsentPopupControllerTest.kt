/*
 * Tests ConsentPopupController's rules for showing and hiding the consent notice in a Robolectric
 * FragmentActivity. DialogController links the controller to the activity's ConsentNoticeFragment
 * dialogs, while FixedController reports fixed visibility and counts calls to hide. shown() idles
 * the main looper so pending fragment transactions run, then reads each notice's text; this is how
 * the tests see what is on screen.
 */
package io.didomi.sdk

import android.preference.PreferenceManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ConsentPopupControllerTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val popup = ConsentPopupController()

    private fun notices() = activity.supportFragmentManager.fragments.filterIsInstance<ConsentNoticeFragment>()

    private fun shown(): List<String> {
        ShadowLooper.idleMainLooper()
        // Each notice's root view is cast to TextView; any other view type throws
        // ClassCastException here.
        return notices().map { (it.view as TextView).text.toString() }
    }

    /** The app's part: a controller over the activity's notice dialog. */
    private inner class DialogController : Controller {
        override val isVisible get() = notices().any { it.dialog?.isShowing == true }
        /**
         * Once the state has been saved, fragment commits throw, so at that point this reports
         * that it cannot show.
         */
        override val canShow get() = !activity.supportFragmentManager.isStateSaved
        override fun hide() = notices().forEach { it.dismiss() }
    }

    private class FixedController(override val isVisible: Boolean, override val canShow: Boolean) : Controller {
        var hidden = 0
        override fun hide() { hidden++ }
    }

    @Test
    fun appShowsTheNoticeAndItsSubScreensAndHidesThem() {
        popup.setController(DialogController())
        // Fresh preferences carry no cached flag, so the notice is shown.
        if (popup.isNotCached(PreferenceManager.getDefaultSharedPreferences(activity))) popup.show(activity)
        assertEquals(listOf("Consent notice"), shown())
        popup.hideIfShown()
        assertEquals(emptyList<String>(), shown())
        // Each hide leaves no notice on screen, so the sub screen shown next is the only one
        // listed.
        popup.showSubScreen(activity, SubScreenType.Vendors)
        assertEquals(listOf("Vendors"), shown())
        popup.hideIfShown()
        popup.showSubScreen(activity, SubScreenType.Purposes)
        assertEquals(listOf("Purposes"), shown())
    }

    @Test
    fun noControllerSetShowsAndHidesNothing() {
        popup.show(activity)
        popup.hideIfShown()
        assertEquals(emptyList<String>(), shown())
    }

    @Test
    fun controllerThatCannotShowShowsNothing() {
        popup.setController(FixedController(isVisible = false, canShow = false))
        popup.show(activity)
        assertEquals(emptyList<String>(), shown())
    }

    @Test
    fun alreadyVisibleControllerGetsNoSecondNoticeAndIsNotHiddenByThisOne() {
        val controller = FixedController(isVisible = true, canShow = true)
        popup.setController(controller)
        popup.show(activity)
        popup.showSubScreen(activity, SubScreenType.Vendors)
        popup.hideIfShown()
        // Nothing was shown and hide() was never called: with the controller already visible,
        // neither show nor showSubScreen adds a notice, and hideIfShown leaves the existing one
        // alone.
        assertEquals(emptyList<String>(), shown())
        assertEquals(0, controller.hidden)
    }

    @Test
    fun cachedConsentIsReadFromThePreferences() {
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        assertTrue(popup.isNotCached(preferences))
        // commit is used rather than apply, so the write is finished before the next read.
        preferences.edit().putBoolean("Didomi_WebSdk_Cached", true).commit()
        assertFalse(popup.isNotCached(preferences))
    }
}
