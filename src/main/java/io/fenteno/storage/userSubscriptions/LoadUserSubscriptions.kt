/*
 * Reads the saved subscriptions JSON into PLYUserSubscriptionsStorage.userSubscriptions, then
 * attaches product and plan data to each entry. The storage folder and an empty file are created
 * when missing. Any error, including malformed JSON, is logged at error level and not rethrown.
 */
package io.fenteno.storage.userSubscriptions

import io.fenteno.ext.LogLevel
import io.fenteno.ext.PLYLogger
import io.fenteno.network.PLYJsonProvider
import java.io.File
import kotlinx.serialization.json.decodeFromStream

internal suspend fun loadUserSubscriptions() {
    try {
        if (!PLYUserSubscriptionsStorage.folder.exists()) {
            PLYUserSubscriptionsStorage.folder.mkdirs()
        }

        val file = File(PLYUserSubscriptionsStorage.folder, "user_subscriptions_storage.json")

        if (!file.exists()) {
            file.createNewFile()
        }

        file.inputStream().use { inputStream ->
            if (inputStream.available() > 0) {
                PLYUserSubscriptionsStorage.userSubscriptions =
                    PLYJsonProvider.json.decodeFromStream(PLYUserSubscriptions.serializer(), inputStream)
                // The decoded value is assigned first, so if this call throws, storage keeps the
                // entries without product or plan.
                PLYUserSubscriptionsStorage.userSubscriptions.fetchPlansAndProducts()

                PLYLogger.internalLog("User subscriptions loaded successfully")
            }
        }
    } catch (e: Throwable) {
        PLYLogger.internalLog("Failed to load user subscriptions from user_subscriptions_storage.json", e, LogLevel.ERROR)
    }
}
