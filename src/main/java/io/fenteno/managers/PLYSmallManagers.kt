/*
 * Small singletons around events and user identity. PLYEventManager sends each event to the app's
 * listener and to user-data storage first. Once the SDK has a context, it then sends the event,
 * asynchronously, to the tracking backend and to campaign matching. PLYUserManager resets the
 * network whenever the identity changes, and the remaining objects hold integration ids or only
 * log state.
 */
package io.fenteno.managers

import io.fenteno.common.fentenoScope
import io.fenteno.common.mapJsonValue
import io.fenteno.ext.Attribute
import io.fenteno.ext.Fenteno
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.storage.userData.PLYUserDataStorage
import io.fenteno.views.currentDate
import java.util.EnumMap
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/** Every SDK event: told to the app, kept in the user's data, sent to the tracking backend, matched against campaign triggers. */
internal object PLYEventManager {
    fun newEvent(event: PLYEvent) {
        // Logging, the app's listener and local storage all run on the calling thread, even before
        // the SDK is initialized.
        PLYLogger.internalLog("Event ${event.name}")
        (Fenteno.eventListener)?.onEvent(event)
        when (event) {
            is PLYEvent.PresentationViewed -> {
                PLYUserDataStorage.onPresentationDisplayed(event, currentDate)
                if (event.properties.internalCampaignId != null) PLYUserDataStorage.onCampaignDisplayed(event, currentDate)
            }
            is PLYEvent.PresentationClosed -> PLYUserDataStorage.onPresentationClosed(event, currentDate)
            else -> {}
        }
        // Without a context there is no storage or backend, so only the local steps above run.
        if (!PLYManager.isInitialized()) return
        // Read before launching, so the coroutine uses the storage that existed when the event
        // happened.
        val storage = PLYManager.storage
        fentenoScope.launch {
            // Analytics consent gates only the backend send; campaign matching below runs either
            // way.
            if (!PLYManager.privacyManager.disallowAnalytics()) {
                val body = mutableMapOf<String, kotlinx.serialization.json.JsonElement>("name" to JsonPrimitive(event.name))
                // Properties without a JSON form are left out, and a property named "name"
                // replaces the event name.
                event.properties.values.entries.forEach { entry -> entry.mapJsonValue()?.let { body[entry.key] = it } }
                // Send failures are discarded so that campaign processing still runs.
                runCatching { PLYManager.apiService.sendEvent(JsonObject(body)) }
            }
            runCatching { PLYCampaignManager.processEvent(event, storage.triggers, storage.campaigns) }
                .onFailure { PLYLogger.e("Campaign processing failed", it) }
        }
    }
}

/** Identifies the user (vendor user id). */
internal object PLYUserManager {
    fun loginUser(userId: String, callback: ((Boolean) -> Unit)?) {
        val storage = PLYManager.storage
        // Logging in again with the same id changes nothing and reports false to the callback.
        val changed = storage.vendorUserId != userId
        storage.vendorUserId = userId
        // The network is reset only when the id really changes.
        if (changed) PLYManager.resetNetwork()
        callback?.invoke(changed)
    }

    fun logoutUser(clear: Boolean) {
        PLYManager.storage.vendorUserId = null
        // Stored attributes are cleared only on request, while the network is always reset.
        if (clear) PLYUserDataStorage.clearUserAttributes()
        PLYManager.resetNetwork()
    }
}

/** Third-party integration ids set by the app. */
internal object PLYIntegrationManager {
    /**
     * EnumMap keeps entries in enum order; setAttributes overwrites ids that already exist and
     * never removes any.
     */
    val attributes: MutableMap<Attribute, String> = EnumMap(Attribute::class.java)

    fun setAttributes(map: Map<Attribute, String>) { attributes.putAll(map) }
}

/** User attributes set on the backend side come with the configuration; nothing to merge here yet. */
internal object PLYUserAttributeManager {
    suspend fun retrieveAttributes() {
        PLYLogger.internalLog("User attributes: ${PLYUserDataStorage.getUserAttributes().keys}")
    }
}

/** The purchase's content id survives a restart through PLYEvent.contentId only. */
internal object PLYContentIdManager {
    fun retrieve() {
        PLYLogger.internalLog("Content id: ${PLYEvent.contentId}")
    }
}
