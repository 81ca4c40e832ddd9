package io.fenteno.google

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import io.fenteno.ext.PLYLogger
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object RetryPolicy {

    // Constants
    private const val TASK_DELAY_MILLIS: Long = 2_000L // 2 seconds
    private const val BASE_DELAY_MILLIS: Long = 1_000L // 1 second
    private const val MAX_RETRY: Int = 5 // Maximum retry attempts

    // Variables
    @Volatile
    private var retryJob: Job? = null // Current job to manage connection retries
    /**
     * Starts at 1 so the first backoff is 2 seconds, not 1; reset to 1 rather than 0 for the same
     * reason.
     */
    private var retryCounter = AtomicInteger(1) // Counter to track retry attempts

    // Coroutine scope for launching tasks
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Resets the counter for connection retry attempts.
     */
    fun resetConnectionRetryPolicyCounter() {
        retryCounter.set(1)
        PLYLogger.d("[RetryPolicy] Connection retry counter reset to 1.")
    }

    /**
     * Initiates a retry policy for connecting to the billing client.
     * Retries the given `block` function if the retry count is within the allowed limit.
     *
     * @param block The function to be retried (e.g., billing client connection attempt).
     */
    fun connectionRetryPolicy(block: () -> Unit) {
        // The check and the assignment below are not atomic, so two threads calling at once can
        // each launch a job.
        if (retryJob?.isActive == true) {
            // If a retry is already in progress, exit early
            PLYLogger.d("[RetryPolicy] Connection retry already in progress.")
            return
        }

        // Start a new coroutine job for the retry policy
        retryJob = coroutineScope.launch {
            // Each call runs at most one attempt; another retry happens only when
            // connectionRetryPolicy is called again, for instance from a failed connection
            // callback.
            if (retryCounter.get() <= MAX_RETRY) {
                // Calculate retry delay with exponential backoff
                val retryDelay = BASE_DELAY_MILLIS * (2.0.pow(retryCounter.get())).toLong()

                // Log the retry attempt
                PLYLogger.d("[RetryPolicy] Retrying connection in $retryDelay ms, attempt #${retryCounter.get()}")
                delay(retryDelay)

                // Execute the block and increment retry counter
                block()
                // The counter moves only after block() returns, so an exception thrown by block
                // ends this job without counting the attempt.
                retryCounter.incrementAndGet()
            } else {
                // Log when max retry attempts have been reached
                PLYLogger.d("[RetryPolicy] Max retry attempts reached. Connection retry policy stopped.")
            }
        }
    }

    /**
     * Cancels the ongoing connection retry policy.
     */
    fun cancelConnectionRetryPolicy() {
        retryJob?.cancel() // Cancel the retry coroutine
        retryJob = null // Reset retryJob reference
        PLYLogger.d("[RetryPolicy] Connection retry cancelled.")
    }

    /**
     * Initiates a retry policy for executing a task if the billing client is ready.
     * Registers a connection retry policy if the billing client is not READY.
     *
     * @param billingClient The billing client to check readiness.
     * @param listener The listener to attach tasks for retry.
     * @param scope The coroutine scope in which to run the retry policy.
     * @param task The function to execute when the billing client is ready.
     */
    internal fun taskExecutionRetryPolicy(
        billingClient: BillingClient,
        listener: BillingClientStateListener,
        scope: CoroutineScope,
        task: () -> Unit
    ) {
        scope.launch {
            getBillingClientReadyState(
                billingClient,
                listener,
                onReady = {
                    // Execute the task if client is ready
                    task()
                },
                onNotReady = {
                    // Retry if client is not ready
                    PLYLogger.d("[RetryPolicy] Billing client is not ready for task execution. Retrying...")
                    connectionRetryPolicy { task() }
                }
            )
        }
    }
}
