/*
 * Routes deep links whose host is "ply" to the paywall screen. While the SDK is not ready the
 * links are queued, and openDeepLinks later drains the queue.
 */
package io.fenteno.ext

import android.app.Activity
import android.net.Uri
import io.fenteno.managers.PLYManager
import io.fenteno.views.PLYActivity

/** Fenteno deep links (scheme://ply/presentations/ID or scheme://ply/placements/ID): opened once the app is ready. */
object PLYDeeplinkManager {
    private val pending = mutableListOf<Pair<Uri, Activity?>>()

    fun handle(uri: Uri, activity: Activity?): Boolean {
        if (uri.host != "ply") return false
        // A queued link still counts as handled, so the caller gets true before anything opens.
        if (!Fenteno.readyToOpenDeeplink || !PLYManager.isInitialized()) {
            synchronized(pending) { pending.add(uri to activity) }
            return true
        }
        return open(uri, activity)
    }

    fun openDeepLinks() {
        // The queue is copied and cleared under the lock, and the links are opened outside it.
        val links = synchronized(pending) { pending.toList().also { pending.clear() } }
        links.forEach { (uri, activity) -> open(uri, activity) }
    }

    private fun open(uri: Uri, activity: Activity?): Boolean {
        val segments = uri.pathSegments
        if (segments.size < 2) return false
        val properties = when (segments[0]) {
            "presentations" -> PLYActivity.Properties(presentationId = segments[1])
            "placements" -> PLYActivity.Properties(placementId = segments[1])
            else -> return false
        }
        val context = activity ?: PLYManager.requireContext()
        val intent = PLYActivity.newIntent(context, properties)
        // Without an Activity the SDK's own context is used, and starting an activity from it
        // needs a new task.
        if (activity == null) intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }
}
