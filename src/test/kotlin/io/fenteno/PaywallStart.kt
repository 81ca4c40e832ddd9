/*
 * Each SDK call reports through a callback that sets a local var, and await() keeps draining the
 * main looper until that var changes. So the steps run strictly in order, and each step relies on
 * what the step before left behind: a started SDK, then a fetched presentation, then a loaded
 * view.
 */
package io.fenteno

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYPresentation
import io.fenteno.ext.PLYProductViewResult
import io.fenteno.ext.State
import io.fenteno.google.PlayStoreStandIn
import java.nio.file.Paths
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import paywall.standin.PaywallBackendStandIn

/**
 * The paywall SDK as an app uses it, against the backend stand-in on stubs/paywall-data: configure and start Fenteno, fetch
 * the paywall of the "onboarding" placement, show it in an activity, print what is on screen, tap the purchase button and
 * print the result. Not part of the normal suite (the name matches no Surefire default include); run it with
 *   mvn -q test -Dtest=PaywallStart
 */
@RunWith(RobolectricTestRunner::class)
class PaywallStart {
    @Test
    fun launch() {
        val backend = PaywallBackendStandIn.start(0, Paths.get("stubs/paywall-data"))
        System.setProperty("fenteno.paywallUrl", backend.baseUrl())
        Fenteno.Builder(RuntimeEnvironment.getApplication()).apiKey("example-key").stores(listOf(PlayStoreStandIn())).build()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get() // the app comes to the foreground
        // Stays null until the start callback runs, so await can tell "not yet" apart from a
        // failed start (false).
        var started: Boolean? = null
        Fenteno.start { ok, error -> started = ok; println("== started: $ok ${error?.message ?: ""}") }
        await { started != null }

        var presentation: PLYPresentation? = null
        Fenteno.fetchPresentation("onboarding") { p, error -> presentation = p; println("== fetched ${p?.vendorId} ${error?.message ?: ""}") }
        await { presentation != null }

        var result: PLYProductViewResult? = null
        // The !! holds because the await above returns only once the fetch callback has given a
        // non-null presentation.
        val view = Fenteno.presentationView(activity, properties = presentation!!.properties) { r, _ -> result = r; println("== result: $r") }
        activity.setContentView(view)
        await { view.isLoaded }
        println("== on screen")
        dump(activity.window.decorView)

        // first() throws if no button on screen has text beginning with "Subscribe".
        val purchase = buttons(activity.window.decorView).first { it.text.startsWith("Subscribe") }
        println("== tap \"${purchase.text}\"")
        purchase.performClick()
        // Only an Error state ends this wait; a purchase that ended any other way would make await
        // time out.
        await { Fenteno.purchaseState.value is State.Error }
        println("== purchase: ${(Fenteno.purchaseState.value as State.Error).error?.message}")
        Fenteno.closeAllScreens()
        await { result != null }
        println("== subscriptions (unpaid): ${runBlocking { Fenteno.userSubscriptions(true) }}")
        Fenteno.close()
        backend.stop()
    }

    /**
     * Polls every 20 ms for up to 10 s and runs queued main-looper tasks between checks. Past the
     * deadline, check() throws IllegalStateException("timed out").
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /**
     * Walks the views depth-first in child order; ViewGroups are searched but never returned.
     */
    private fun buttons(v: View): List<Button> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { buttons(v.getChildAt(it)) } else listOfNotNull(v as? Button)

    /**
     * Prints only visible TextView leaves. Button is tested inside that branch because a Button is
     * itself a TextView.
     */
    private fun dump(v: View) {
        if (v is ViewGroup) (0 until v.childCount).forEach { dump(v.getChildAt(it)) }
        else if (v is TextView && v.isShown) println("  ${if (v is Button) "button" else "text"}: ${v.text}")
    }
}
