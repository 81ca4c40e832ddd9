/*
 * Writes the in-memory user subscriptions to the same JSON file the loader reads, replacing its
 * contents. Nothing is written if the given scope is no longer active, and write errors are logged
 * and not rethrown.
 */
package io.fenteno.storage.userSubscriptions

import io.fenteno.ext.LogLevel
import io.fenteno.ext.PLYLogger
import io.fenteno.network.PLYJsonProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.encodeToStream

@OptIn(ExperimentalSerializationApi::class)
internal suspend fun saveUserSubscriptions(scope: CoroutineScope) {
    // The scope is checked only once, so a cancellation after this point does not stop the write.
    if (scope.isActive == false) return

    try {
        File(PLYUserSubscriptionsStorage.folder, "user_subscriptions_storage.json").outputStream().use { outputStream ->
            PLYJsonProvider.json.encodeToStream(PLYUserSubscriptionsStorage.userSubscriptions, outputStream)
        }
    } catch (e: Throwable) {
        PLYLogger.internalLog("Saving user_subscriptions_storage.json failed", e, LogLevel.ERROR)
    }
}
