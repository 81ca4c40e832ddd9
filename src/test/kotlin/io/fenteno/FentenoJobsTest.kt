/*
 * Exercises the Fenteno SDK under Robolectric against PaywallBackendStandIn, a local server
 * answering fixed JSON per request key. Every test starts from the same @Before: a fresh server, a
 * closed and rebuilt SDK, an activity in the foreground and a start that fetched the
 * configuration. Tests then drive the public API or render paywalls in activities, and read the
 * view trees with texts, withText and onScreen. They wait through await, which idles the main
 * looper. closeScreen tears screens down and lets their delayed work run, so nothing reaches the
 * next test's server.
 */
package io.fenteno

import android.app.Application
import android.app.UiModeManager
import android.content.res.Configuration
import android.content.Context
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import org.robolectric.RuntimeEnvironment
import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYDataProcessingPurpose
import io.fenteno.ext.PLYPresentation
import io.fenteno.ext.ActionType
import io.fenteno.ext.State
import io.fenteno.google.PlayStoreStandIn
import io.fenteno.managers.PLYManager
import io.fenteno.models.PLYCampaign
import io.fenteno.models.PLYTrigger
import io.fenteno.models.PLYError
import io.fenteno.network.NetworkLimitationInterceptor
import io.fenteno.models.PLYSubscription
import io.fenteno.models.PLYSubscriptionData
import io.fenteno.views.PLYActivity
import io.fenteno.views.flows.PLYFlowActivity
import io.fenteno.views.presentation.models.Action
import io.fenteno.views.toISO8601
import io.fenteno.views.subscriptions.PLYSubscriptionDetailFragment
import io.fenteno.views.subscriptions.PLYSubscriptionsController
import io.fenteno.views.subscriptions.tv.PLYSubscriptionDetailTvFragment
import io.fenteno.views.subscriptions.tv.PLYSubscriptionsActivity
import io.fenteno.storage.userData.PLYUserData
import io.fenteno.storage.userData.PLYUserDataStorage
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FentenoJobsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private lateinit var backend: PaywallBackendStandIn

    /**
     * The polling frequency of 1 is what the web-checkout test counts on when it waits 75 × 20 ms,
     * about 1.5 s, as longer than one polling period.
     */
    private val products = """{"configuration":{"web_checkout_receipt_status_polling_frequency":1},"products":[{"id":"p1","vendor_id":"premium","name":"Premium",
        "plans":[{"id":"pl1","vendor_id":"monthly","name":"Monthly","store_product_id":"sku_monthly"}]}]}"""
    /**
     * The text "Go **Premium**" is expected on screen as plain "Go Premium".
     */
    private val presentation = """{"id":"int1","vendor_id":"main_paywall","placement_id":"onboarding",
        "root":{"type":"vstack","children":[{"type":"text","text":"Go **Premium**"},
        {"type":"button","title":"Subscribe","action":{"type":"purchase","plan":"monthly"}}]}}"""
    private val layout = """{"id":"int2","vendor_id":"layout_paywall","placement_id":"layout","root":{"type":"vstack","children":[
        {"type":"text","text":"Title"},{"type":"image","style":{"height":"60"}},{"type":"separator"},
        {"type":"hstack","children":[{"type":"text","text":"Left"},{"type":"text","text":"Right"}]},
        {"type":"button","title":"Subscribe","action":{"type":"purchase","plan":"monthly"}},{"type":"button","title":"Restore","action":{"type":"restore"}}]}}"""
    /**
     * The action id "next" matches the request key with flow_id=f1, from_step_id=s1 and
     * action_id=next, which the server answers with step two.
     */
    private val flowStep1 = """{"id":"s1","vendor_id":"step_one","placement_id":"flow","flow":{"id":"f1","step_id":"s1","version":"1"},
        "actions":[{"type":"open_flow_step","action_id":"next"}],"root":{"type":"vstack","children":[{"type":"text","text":"Step one"},
        {"type":"button","title":"Continue","action":{"type":"open_flow_step","id":"next"}}]}}"""
    private val flowStep2 = """{"id":"s2","vendor_id":"step_two","flow":{"id":"f1","step_id":"s2","from_step_id":"s1","version":"1"},
        "root":{"type":"vstack","children":[{"type":"text","text":"Step two"}]}}"""
    /**
     * The second button has an empty url; webCheckoutWithoutUrlFails expects the error "Web URL is
     * null or blank" for it.
     */
    private val webCheckout = """{"id":"w1","vendor_id":"web_paywall","placement_id":"web","root":{"type":"vstack","children":[
        {"type":"button","title":"Pay on the web","action":{"type":"web_checkout","plan":"monthly","provider":"stripe","url":"https://pay.example/c"}},
        {"type":"button","title":"Pay nowhere","action":{"type":"web_checkout","plan":"monthly","provider":"stripe","url":""}}]}}"""
    /**
     * The receipt stays VERIFYING on every poll, so the purchase never completes and polling goes
     * on until cancel.
     */
    private val unpaidReceipt = """{"receipt":{"id":"ref-1","validation_status":"VERIFYING"}}"""

    /**
     * The condition is checked before any idling, so one already true returns at once; past 10 s,
     * check throws IllegalStateException naming what was awaited.
     */
    private fun await(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /**
     * Depth-first texts of every TextView in the tree; a ViewGroup adds only its children's texts.
     */
    private fun View.texts(): List<String> =
        if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() }
        else listOfNotNull((this as? TextView)?.text?.toString())

    /**
     * First TextView in depth-first order whose text equals the argument exactly, or null.
     */
    private fun View.withText(text: String): TextView? =
        if (this is ViewGroup) (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else (this as? TextView)?.takeIf { it.text.toString() == text }

    /**
     * The visible rectangle, only when the view is wholly visible: a clipped or hidden view gives
     * null, as its visible part is smaller than the view or absent.
     */
    private fun View.onScreen(): Rect? = Rect().takeIf { getGlobalVisibleRect(it) && it.height() == height && it.width() == width }

    /**
     * Waits for isLoaded after setting the view as content; callers end with closeScreen.
     */
    private fun showPaywall(placement: String): ActivityController<AppCompatActivity> {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val view = Fenteno.presentationView(controller.get(), placement)
        controller.get().setContentView(view)
        await("loaded") { view.isLoaded }
        return controller
    }

    private fun fetched(placement: String): PLYPresentation {
        var fetched: PLYPresentation? = null
        // The callback may come later; await polls the local var until it is set.
        Fenteno.fetchPresentation(placement) { p, _ -> fetched = p }
        await("fetched") { fetched != null }
        return fetched!!
    }

    private fun openFlow(presentation: PLYPresentation) =
        Robolectric.buildActivity(PLYFlowActivity::class.java, PLYFlowActivity.newIntent(app, presentation)).setup()

    @Before
    fun startSdk() {
        NetworkLimitationInterceptor.lastRequest = null // a new stand-in may reuse the last one's port: no throttling across tests
        backend = PaywallBackendStandIn(mapOf("configuration" to products, "presentations" to presentation, "events" to "{}",
            "presentations?placement_id=layout" to layout, "presentations?placement_id=flow" to flowStep1,
            "presentations?flow_id=f1&from_step_id=s1&action_id=next" to flowStep2, "presentations?placement_id=web" to webCheckout,
            "web-checkout/stripe/receipts" to unpaidReceipt, "web-checkout/stripe/receipts/ref-1" to unpaidReceipt)).start()
        Fenteno.close() // drops a client that work left over from the last test may have built for its stand-in
        Fenteno.Builder(app).apiKey("test-key").stores(listOf(PlayStoreStandIn())).build()
        Robolectric.buildActivity(AppCompatActivity::class.java).setup() // the app comes to the foreground
        var started: Boolean? = null
        var error: PLYError? = null
        Fenteno.start { ok, e -> started = ok; error = e }
        await("start") { started != null }
        assertTrue("start failed: ${error?.message}", started!!)
        // The @Before itself fails unless start succeeded and a "configuration" request reached
        // the server.
        assertTrue("configuration fetched", backend.requests.contains("configuration"))
    }

    @After
    fun stop() {
        Fenteno.close()
        backend.stop()
    }

    @Test
    fun userAttributesAreSetIncrementedClearedAndStored() {
        Fenteno.setUserAttribute("name", "Ann")
        Fenteno.setUserAttribute("visits", 1)
        await("attributes") { Fenteno.userAttribute("visits") == 1 }
        Fenteno.incrementUserAttribute("visits", 2)
        await("increment") { Fenteno.userAttribute("visits") == 3 }
        Thread.sleep(300) // the debounced save to user_data.json
        // Replaces the in-memory data with an empty PLYUserData and reloads from disk, so reading
        // the name next shows the save happened.
        PLYUserDataStorage.userData = PLYUserData()
        runBlocking { PLYUserDataStorage.loadUserData() }
        assertEquals("Ann", Fenteno.userAttribute("name"))
        Fenteno.clearUserAttribute("name")
        await("cleared") { Fenteno.userAttribute("name") == null }
        // Only visits is left after clearing name, with value 3 (1 + 2).
        assertEquals(mapOf<String, Any>("visits" to 3), Fenteno.userAttributes())
    }

    @Test
    fun revokedPersonalizationDropsAndRefusesOptionalAttributes() {
        Fenteno.setUserAttribute("city", "Lyon")
        await("set") { Fenteno.userAttribute("city") == "Lyon" }
        Fenteno.revokeDataProcessingConsent(setOf(PLYDataProcessingPurpose.PERSONALIZATION))
        await("removed") { Fenteno.userAttribute("city") == null }
        Fenteno.setUserAttribute("city", "Paris")
        // Gives a set that was accepted time to land before checking it is absent.
        Thread.sleep(200)
        assertNull(Fenteno.userAttribute("city"))
        val saved = app.getSharedPreferences("io.fenteno.privacy.preferences", Context.MODE_PRIVATE)
            .getStringSet("privacy_dataProcessingPurposes", emptySet())
        // The privacy preferences store "Personalization" as the set's only entry.
        assertEquals(setOf("Personalization"), saved)
    }

    @Test
    fun presentationViewRendersWhatTheBackendServes() {
        val controller = showPaywall("onboarding")
        await("rendered") { controller.get().window.decorView.texts().containsAll(listOf("Go Premium", "Subscribe")) }
        closeScreen(controller)
    }

    /** A paywall left on screen would go on working against the SDK after this test's stand-in is gone. */
    private fun closeScreen(controller: ActivityController<*>) {
        controller.pause().stop().destroy()
        // the view model reports the paywall viewed 100 ms after loading (and saves the user data): not in the next test
        repeat(15) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
    }

    @Test
    fun paywallShowsAllItsPartsOnScreenWithARowSideBySide() {
        val controller = showPaywall("layout")
        val screen = controller.get().window.decorView
        val parts = listOf("Title", "Left", "Right", "Subscribe", "Restore")
        await("rendered") { parts.all { screen.withText(it) != null } }
        repeat(3) { ShadowLooper.idleMainLooper() } // the stacks size their children after a first layout
        parts.forEach { assertNotNull("$it on screen", screen.withText(it)!!.onScreen()) }
        val left = screen.withText("Left")!!.onScreen()!!
        val right = screen.withText("Right")!!.onScreen()!!
        // Left ends at or before Right begins and both share a top, so they sit side by side in
        // one row.
        assertTrue("$left | $right", left.right <= right.left && left.top == right.top)
        closeScreen(controller)
    }

    @Test
    fun continueInAFlowShowsTheNextStep() {
        val controller = openFlow(fetched("flow"))
        val screen = controller.get().window.decorView
        // Also waits for two "presentations" requests, so the click does not race a request still
        // under way.
        await("step one") { screen.withText("Continue") != null && backend.requests.count { it == "presentations" } == 2 }
        NetworkLimitationInterceptor.lastRequest = null // Continue may ask again for the step still being prefetched
        screen.withText("Continue")!!.performClick()
        await("step two") { screen.texts().contains("Step two") }
        closeScreen(controller)
    }

    @Test
    fun webCheckoutOpensTheUrlWithItsReferenceStaysUnpaidAndEndsOnCancel() {
        val controller = showPaywall("web")
        val activity = controller.get()
        activity.window.decorView.withText("Pay on the web")!!.performClick()
        // A lambda and not a value: each call looks the fragment up again, so it turns null once
        // dismissed.
        val dialog = { activity.supportFragmentManager.findFragmentByTag("PLYWebCheckoutDialogFragment") as DialogFragment? }
        await("dialog") { dialog() != null && shadowOf(activity).peekNextStartedActivity() != null }
        // The receipt id from the server's answer, ref-1, is appended to the checkout url as
        // client_reference_id.
        assertEquals("https://pay.example/c?client_reference_id=ref-1", shadowOf(activity).nextStartedActivity.dataString)
        val polls = { backend.requests.count { it == "web-checkout/stripe/receipts/ref-1" } }
        await("receipt polled") { polls() > 0 }
        assertFalse(Fenteno.purchaseState.value is State.PurchaseComplete)
        dialog()!!.requireView().findViewById<View>(R.id.web_checkout_cancel_button).performClick()
        await("dialog dismissed") { dialog() == null }
        // Polls counted at cancel; the count must not grow over the next 1.5 s.
        val pollsAtCancel = polls()
        repeat(75) { ShadowLooper.idleMainLooper(); Thread.sleep(20) } // longer than the polling period
        assertEquals("polled after cancel", pollsAtCancel, polls())
        closeScreen(controller)
    }

    @Test
    fun webCheckoutWithoutUrlFails() {
        val controller = showPaywall("web")
        controller.get().window.decorView.withText("Pay nowhere")!!.performClick()
        // Waits for the failed state and also its error message, read from State.PurchaseFailed
        // itself.
        await("purchase failed") { Fenteno.purchaseState.value == State.PurchaseFailed && State.PurchaseFailed.error?.message == "Web URL is null or blank" }
        closeScreen(controller)
    }

    @Test
    fun purchaseThatIsNotPaidEndsWithTheSdkError() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // plan() suspends, hence runBlocking; the !! fails the test if "monthly" is unknown.
        val plan = runBlocking { Fenteno.plan("monthly") }!!
        var error: PLYError? = null
        var bought = false
        Fenteno.purchase(activity, plan, onSuccess = { bought = true }, onError = { error = it })
        await("purchase error") { error != null }
        // The store given to the builder ends this purchase with PaymentCancelled, and onSuccess
        // is never called.
        assertEquals(PLYError.PaymentCancelled, error)
        assertFalse(bought)
    }

    @Test
    fun flowActivityHostsAFetchedPresentation() {
        val fetched = fetched("onboarding")
        assertEquals("main_paywall", fetched.vendorId)
        val controller = openFlow(fetched)
        await("step shown") { controller.get().window.decorView.texts().contains("Go Premium") }
        closeScreen(controller)
    }

    @Test
    fun recreatedFlowActivityKeepsItsStepsOnScreen() {
        val controller = openFlow(fetched("flow"))
        val screen = { controller.get().window.decorView }
        await("step one") { screen().withText("Continue") != null && backend.requests.count { it == "presentations" } == 2 }
        NetworkLimitationInterceptor.lastRequest = null
        screen().withText("Continue")!!.performClick()
        await("step two") { screen().texts().contains("Step two") }
        // recreate() rebuilds the activity; both step fragments must come back attached to the
        // window, not only the last one.
        controller.recreate()
        await("step two after recreation") { screen().texts().contains("Step two") }
        // single() requires exactly one fragment in the activity; its child manager holds the
        // flow's steps.
        val steps = controller.get().supportFragmentManager.fragments.single().childFragmentManager.fragments
        assertEquals(2, steps.size)
        assertTrue("steps on screen", steps.all { it.view?.isAttachedToWindow == true })
        closeScreen(controller)
    }

    @Test
    fun campaignTriggeredByAnEventOpensItsPaywall() {
        // The campaign started an hour ago (3,600,000 ms); the trigger links it through the public
        // id "spring" to opening placement onboarding.
        PLYManager.storage.campaigns = listOf(PLYCampaign(id = "c1", publicId = "spring", startDate = Date(System.currentTimeMillis() - 3_600_000).toISO8601()))
        PLYManager.storage.triggers = listOf(PLYTrigger("SUBSCRIPTION_CONTENT_USED", listOf(Action(ActionType.open_placement, value = "onboarding")), listOf("spring")))
        Fenteno.userDidConsumeSubscriptionContent()
        // The campaign's paywall shows as PLYActivity started from the application.
        await("campaign paywall") { shadowOf(app).peekNextStartedActivity()?.component?.className == PLYActivity::class.java.name }
    }

    @Test
    fun subscriptionDetailShowsTheSubscription() {
        val product = Fenteno.run { runBlocking { product("premium") } }!!
        // nextRenewalAt must show up in a text starting "Renews on" containing 2030.
        PLYSubscriptionsController.setData(PLYSubscriptionData(product, product.plans[0],
            PLYSubscription(planId = "pl1", nextRenewalAt = "2030-01-15T10:00:00Z")))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, PLYSubscriptionDetailFragment()).commitNow()
        val texts = activity.window.decorView.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Premium", "Monthly")))
        assertTrue(texts.toString(), texts.any { it.startsWith("Renews on") && it.contains("2030") })
    }

    @Test
    fun tvSubscriptionDetailTakesFocusAgainAfterTheCancelScreenAndStandsWithoutData() {
        // TV mode is set before the fragment is built.
        shadowOf(app.getSystemService(UiModeManager::class.java)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION)
        val product = Fenteno.run { runBlocking { product("premium") } }!!
        PLYSubscriptionsController.setData(PLYSubscriptionData(product, product.plans[0], PLYSubscription(planId = "pl1")))
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, PLYSubscriptionDetailTvFragment()).commitNow()
        ShadowLooper.idleMainLooper()
        val grid = controller.get().findViewById<ViewGroup>(R.id.verticalGridView)
        // The grid's last child starts PLYSubscriptionsActivity when clicked.
        grid.getChildAt(grid.childCount - 1).performClick()
        assertEquals(PLYSubscriptionsActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        // Stops and restarts the activity as on return from that screen; the first grid child must
        // then take focus again.
        controller.pause().stop().restart().start().resume()
        ShadowLooper.idleMainLooper()
        assertTrue(grid.getChildAt(0).requestFocus())

        // With the data cleared, a new TV detail fragment is committed; it must be committed
        // without throwing.
        PLYSubscriptionsController.setData(null)
        controller.get().supportFragmentManager.beginTransaction().replace(android.R.id.content, PLYSubscriptionDetailTvFragment()).commitNow()
    }
}
