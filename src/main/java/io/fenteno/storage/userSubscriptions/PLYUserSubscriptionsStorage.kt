/*
 * Holds the user's active and expired subscriptions in one PLYUserSubscriptions object and saves
 * it after each change. Each setter replaces its list in place on the caller's thread. It then
 * launches saveUserSubscriptions on the IO dispatcher in fentenoScope, so the save starts only
 * after the lists already hold the new contents.
 */
package io.fenteno.storage.userSubscriptions

import io.fenteno.common.fentenoScope
import io.fenteno.managers.PLYManager
import io.fenteno.models.PLYSubscriptionData
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** The user's subscriptions (active and expired) kept in filesDir/ply. */
internal object PLYUserSubscriptionsStorage {
    /**
     * Resolved once, on first access, from PLYManager's context, and kept afterwards.
     */
    val folder: File by lazy { File(PLYManager.requireContext().filesDir, "ply") }
    var userSubscriptions = PLYUserSubscriptions()

    fun setActiveSubscriptions(list: List<PLYSubscriptionData>) {
        // Cleared and refilled in place rather than reassigned, so anyone holding this list object
        // sees the new contents.
        userSubscriptions.activeSubscriptions.clear()
        userSubscriptions.activeSubscriptions.addAll(list)
        fentenoScope.launch(Dispatchers.IO) { saveUserSubscriptions(this) }
    }

    fun setExpiredSubscriptions(list: List<PLYSubscriptionData>) {
        userSubscriptions.expiredSubscriptions.clear()
        userSubscriptions.expiredSubscriptions.addAll(list)
        fentenoScope.launch(Dispatchers.IO) { saveUserSubscriptions(this) }
    }
}
