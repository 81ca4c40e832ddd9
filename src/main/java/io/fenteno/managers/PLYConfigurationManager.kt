/*
 * Coordinates SDK start-up: configure() creates a lazily started coroutine that runs init() and
 * product fetching, records the outcome in PLYSessionManager and reports it once through a stored
 * callback. The job starts at once (through join) only when the application is visible. Otherwise
 * waitingToConfigure is set, and startConfiguration() must start the job later. A configure() call
 * made while a job is still running waits up to 20 seconds and then cancels it. init() fetches the
 * remote configuration, then loads user data, the content id and privacy data, and checks for an
 * install or an update.
 */
package io.fenteno.managers

import android.os.Build
import io.fenteno.common.fentenoScope
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.ext.Fenteno
import io.fenteno.models.PLYError
import io.fenteno.models.getImageUrls
import io.fenteno.network.PLYApiRepository
import io.fenteno.storage.PLYStorage
import io.fenteno.storage.userData.PLYUserDataStorage
import io.fenteno.views.CoilImageLoader
import io.fenteno.views.toISO8601
import java.util.Date
import kotlin.system.measureTimeMillis
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

internal class PLYConfigurationManager(
    private val storage: PLYStorage,
    private val apiService: PLYApiRepository,
    ) {


    /**
     * Single-shot listener: invokeCallback clears it after the first call, so each registered
     * callback receives at most one result.
     */
    private var callback: ((Boolean, PLYError?) -> Unit)? = null

    private var job: Job? = null
    /**
     * Set when the job was created but left unstarted because the app was not visible;
     * startConfiguration() resets it.
     */
    internal var waitingToConfigure = false


    /**
     * A null argument is ignored, so passing null never clears a pending callback.
     */
    fun setCallback(callback: ((Boolean, PLYError?) -> Unit)?) {
        if (callback != null) {
            this.callback = callback
        }
    }

    suspend fun configure(): Boolean {

        if (!PLYManager.isInitialized()) {
            invokeCallback(false, PLYError.Application("Application context not provided to SDK"))
            return false
        }

        if (isConfigured()) {
            invokeCallback(true)
            return true
        }

        // A new job is built only when none exists or the previous one has completed (by success,
        // failure or cancellation); otherwise the else branch waits on the running job.
        if (job == null || job?.isCompleted == true) {
            job?.cancel()
            // With LAZY, the body runs only once join() or startConfiguration() starts it.
            job = fentenoScope.launch(start = CoroutineStart.LAZY) {

                // Skips a second start if another path already marked the SDK as started before
                // this job began.
                if (PLYSessionManager.sdkStarted) {
                    return@launch
                }
                try {
                    withContext(Dispatchers.Unconfined) {
                        val time = measureTimeMillis {
                            init()
                            PLYProductsManager.fetchProducts()
                        }
                        PLYLogger.internalLog("SDK starting duration: ${time}ms")
                        PLYSessionManager.sdkStarted = true
                        PLYSessionManager.sdkStartDuration = time
                        PLYSessionManager.sdkStartError = null
                        PLYEventManager.newEvent(PLYEvent.AppConfigured())
                    }
                    invokeCallback(true)
                } catch (e: PLYError) {
                    // Throws if this job was cancelled, for example by the 20-second timeout, so a
                    // cancelled start neither overwrites session state nor calls back; the finally
                    // block still runs.
                    ensureActive()
                    PLYLogger.e("Unable to start sdk", e)
                    PLYSessionManager.sdkStarted = false
                    PLYSessionManager.sdkStartDuration = null
                    PLYSessionManager.sdkStartError = e.message
                    invokeCallback(false, e)
                } catch (e: Exception) {
                    ensureActive()
                    PLYLogger.e("Error to start sdk", e)
                    PLYSessionManager.sdkStarted = false
                    PLYSessionManager.sdkStartDuration = null
                    PLYSessionManager.sdkStartError = e.message
                    invokeCallback(false, PLYError.Unknown(e))
                } finally {
                    // Runs after success, failure and cancellation alike, so a session starts
                    // whatever the outcome.
                    PLYSessionManager.startNewSession()
                }
            }

            // Returns false with the job still unstarted; it runs only after startConfiguration().
            if (!PLYSessionManager.isApplicationVisible) {
                PLYLogger.d("Waiting for application to be visible to start SDK")
                waitingToConfigure = true
                return false
            }

            // Joining a lazy job starts it and suspends until it completes.
            job?.join()
        } else {
            PLYLogger.d("Configuration already in progress, set a 20 seconds timeout")
            try {
                withTimeout(20.seconds) {
                    job?.join()
                }
            } catch (e: TimeoutCancellationException) {
                PLYLogger.e("Configuration is taking too long, cancelling it")
                // Cancelling makes the job's catch blocks exit at ensureActive, so the caller
                // receives only this timeout error.
                job?.cancel("Configuration is taking too long")
                invokeCallback(false, PLYError.Application("Configuration is taking too long"))
                return false
            }
        }
        // Reads the state again instead of assuming success, so the result is true only if the job
        // set sdkStarted.
        return isConfigured()
    }

    @Throws(PLYError::class)
    internal suspend fun init() {

        val time = measureTimeMillis {

            PLYLogger.d("Init SDK (v.5.6.0) ...")

            // An in-app purchase availability error is reported and recorded but not rethrown, so
            // init continues. Because the callback is cleared here, the final start result does
            // not reach that callback.
            try {
                PLYStoreManager.checkAvailabilityOfInAppPurchase()
            } catch (e: PLYError) {
                withContext(Dispatchers.Main) {
                    invokeCallback(false, e)
                }
                PLYSessionManager.sdkStarted = false
                PLYSessionManager.sdkStartDuration = null
                PLYSessionManager.sdkStartError = e.message
            }

            if (Fenteno.apiKey.isNullOrBlank()) {
                PLYLogger.e("Fenteno was not initialized. You must set an `apiKey` with `Fenteno.Builder()`")
                // The shared Configuration error carries the message of the most recent failure at
                // the moment it is thrown.
                PLYError.Configuration.message = "API key not set"
                throw PLYError.Configuration
            }

            // Configure the sdk
            if (!PLYSessionManager.sdkStarted) {
                PLYLogger.d("Fetching configuration")
                val response = PLYManager.network {
                    apiService.getConfiguration()
                }
                if (!response.isSuccessful) {

                    // 521: too many start calls
                    if (response.code() == 521) {

                        // Reports on the main thread before throwing; when configure's catch calls
                        // invokeCallback afterwards, the callback is already null.
                        withContext(Dispatchers.Main) {
                            PLYError.Configuration.message = "Too many calls to start SDK"
                            invokeCallback(false, PLYError.Configuration)
                        }

                        throw PLYError.Configuration
                    }

                    if (response.code() == 403) {
                        PLYLogger.e("Access forbidden, check your API key")
                        // Stored data is cleared on 403 before the Network error is thrown.
                        storage.clear()
                    }
                    throw PLYError.Network(response.code(), response.errorBody()?.string())
                }
            }

            PLYLogger.d("Configuration and products loaded")

            storage.saveTrackedEvents(storage.configuration.trackedEvents)

            // Image prefetch runs in its own coroutine; init does not wait for it or see its
            // failures.
            fentenoScope.launch {
                CoilImageLoader.prefetchImageAssets(storage.configuration.assetsToPrefetch.getImageUrls())
            }

            // Update user attributes
            PLYUserAttributeManager.retrieveAttributes()

            PLYUserDataStorage.loadUserData()

            // load content id
            PLYContentIdManager.retrieve()

            // Load the privacy data
            PLYManager.privacyManager.load()
            checkFirstLaunch()

            PLYLogger.d("SDK ready")
        }
        PLYLogger.internalLog("init duration: ${time}ms")
    }

    /**
     * Compares the stored version code with the installed package's. Example: stored 3, installed
     * 4, same install date gives AppUpdated, then 4 is stored. It returns without changes when no
     * context is available.
     */
    private fun checkFirstLaunch() {
        val context = PLYManager.safeContext ?: return

        val currentVersionCode = storage.clientVersionCode
        // longVersionCode exists from API 28; older versions use the int versionCode.
        val newVersionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
        } else {
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toLong()
        }

        val appInstalledAt = try {
            Date(context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime).toISO8601()
        } catch (e: Exception) {
            PLYLogger.e("Error to get first install date", e)
            null
        }

        // Equal codes produce no event and leave the stored install date untouched.
        if (currentVersionCode == newVersionCode) {
            // nothing to do
        } else if (appInstalledAt != null && storage.appInstalledAt != appInstalledAt) {
            // new install date: save it in the storage and report an install
            storage.appInstalledAt = appInstalledAt
            PLYEventManager.newEvent(PLYEvent.AppInstalled(appInstalledAt))
        } else {
            // version changed without a new install date: report an update
            PLYEventManager.newEvent(PLYEvent.AppUpdated())
        }
        // Saved in every branch, so the next launch compares against this version.
        storage.clientVersionCode = newVersionCode
    }

    /**
     * Both conditions must hold; if sdkStarted stays false after a failed start, this is false.
     */
    fun isConfigured(): Boolean = PLYManager.isInitialized() && PLYSessionManager.sdkStarted

    fun cancel() {
        job?.cancel()
    }

    fun startConfiguration() {
        waitingToConfigure = false
        // Starts the job only if it is lazy and not yet started; with a running or completed job,
        // or with none, nothing happens.
        job?.start()
    }

    /**
     * Clearing after invoking makes later calls no-ops until setCallback registers a new listener.
     */
    private fun invokeCallback(result: Boolean, error: PLYError? = null) {
        callback?.invoke(result, error)
        callback = null
    }
}
