/*
 * Keeps an in-memory list of expired subscription records and mirrors it to a JSON file in a "ply"
 * folder under the app's files directory. On first access the object starts a background task that
 * creates that folder and an empty file, but only once the SDK is initialized. load decodes the
 * file into the list and then sets fileRead. set replaces the list, passes it to the session
 * manager, schedules a save and updates the last-call timestamp, with saves running on this
 * object's own job.
 */
package io.fenteno.storage

import io.fenteno.common.PLYCoroutineScope
import io.fenteno.common.fentenoScope
import io.fenteno.ext.LogLevel
import io.fenteno.ext.PLYEnvironment
import io.fenteno.ext.PLYLogger
import io.fenteno.managers.PLYManager
import io.fenteno.managers.PLYSessionManager
import io.fenteno.models.PLYSubscriptionData
import io.fenteno.network.PLYJsonProvider
import io.fenteno.views.currentDate
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.encodeToStream

internal object PLYExpiredSubscriptionsStorage : PLYCoroutineScope {

    private const val FILE_NAME = "user_expired_subscriptions.json"

    /**
     * Saves are launched on this supervisor job, so one failing save does not cancel the others;
     * close cancels the job, which stops all of them.
     */
    override val job: CompletableJob = SupervisorJob()

    /**
     * Becomes true once load finishes, whether or not the file existed or could be decoded.
     */
    internal var fileRead = false

    private var saveJob: Job? = null

    private var expiredSubscriptions: MutableList<PLYSubscriptionData> = mutableListOf()

    /**
     * Returns a copy, so callers cannot change the stored list.
     */
    internal fun expiredSubscriptions(): List<PLYSubscriptionData> {
        return expiredSubscriptions.toList()
    }

    fun set(new: List<PLYSubscriptionData>) {
        expiredSubscriptions.clear()
        expiredSubscriptions = mutableListOf()

        expiredSubscriptions.addAll(new)
        PLYSessionManager.updateExpiredSubscriptionsStorage(new)
        save()
        // Any single sandbox entry clears the timestamp: a list with one sandbox and two
        // production entries gives null, while an empty list gives currentDate.
        if(new.any { it.data.environment == PLYEnvironment.SANDBOX }) {
            PLYManager.storage.lastCallSubscription = null
        } else {
            PLYManager.storage.lastCallSubscription = currentDate
        }
    }

    private val folder by lazy {
        // Throws when no app context is set; a lazy initializer that throws is retried on the next
        // access.
        File(PLYManager.appContext?.filesDir ?: throw IllegalStateException("Fenteno SDK not initialized"), "ply")
    }

    internal fun close() {
        job.cancel()
    }

    init {
        fentenoScope.launch(Dispatchers.IO) {
            // Returning here also keeps the folder's initializer from throwing.
            if(!PLYManager.isInitialized()) return@launch
            try {
                if (!folder.exists()) folder.mkdirs()
                if (!hasFile()) {
                    File(folder, FILE_NAME).createNewFile()
                }
            } catch (e: Throwable) {
                PLYLogger.log(e.message ?: "Creating $FILE_NAME in $folder failed", e, io.fenteno.ext.LogLevel.INFO)
            }
        }
    }

    internal suspend fun load() = withContext(Dispatchers.IO) {
        if (hasFile()) {
            FileInputStream(File(folder, FILE_NAME)).use { readFromFile(it) }
        }
        fileRead = true
    }

    suspend fun readFromFile(input: FileInputStream?) {
        if (input == null) return
        try {
            val expiredSubscriptionsJsonString = input.readBytes().toString(Charsets.UTF_8)
            // A blank file, such as the empty one created at startup, leaves the current list as
            // it is.
            if (expiredSubscriptionsJsonString.isBlank()) return

            PLYJsonProvider.json.decodeFromString(
                ListSerializer(PLYSubscriptionData.serializer()),
                expiredSubscriptionsJsonString
            )
        } catch (e: Throwable) {
            PLYLogger.e("Error retrieving user expired subscriptions from cache", e)
            // A failed decode yields null, which skips the replacement below.
            null
        }?.let { decodedList ->
            expiredSubscriptions = mutableListOf()
            expiredSubscriptions.addAll(decodedList)
        }
    }

    internal fun save() {
        // Only the newest pending save should run, but a save that is already writing still
        // finishes, because saveInFile never suspends.
        saveJob?.cancel()
        saveJob = launch(Dispatchers.IO) {
            FileOutputStream(File(folder, FILE_NAME)).use { saveInFile(it) }
        }
    }

    /**
     * Writes to the file go one at a time through this object's monitor.
     */
    @Synchronized
    internal fun saveInFile(output: FileOutputStream) {
        try {
            PLYJsonProvider.json.encodeToStream(expiredSubscriptions, output)
        } catch (e: Throwable) {
            PLYLogger.internalLog(e.message ?: "Saving user expired subscriptions failed", e, LogLevel.ERROR)
        }
    }

    internal fun hasFile(): Boolean {
        // folder.list gives null when the folder is missing or cannot be read, which counts as no
        // file.
        val filesList = folder.list()?.filterNotNull() ?: return false

        return filesList.contains(FILE_NAME)
    }
}
