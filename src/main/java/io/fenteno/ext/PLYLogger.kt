/*
 * Sends SDK messages to logcat under one tag and to app-registered PLYLogging callbacks, and drops
 * those below the configured level. When recording is on, every line is also kept in memory for
 * the logs snapshot.
 */
package io.fenteno.ext

import android.util.Log

enum class LogLevel { DEBUG, INFO, WARN, ERROR }

interface PLYLogging {
    fun onLog(message: String, throwable: Throwable?, level: LogLevel)
}

/** Logs to logcat and the app's loggers, filtered by Fenteno.logLevel; keeps lines when Fenteno.recordLogs is on. */
object PLYLogger {
    private const val TAG = "Fenteno"
    val loggers: MutableList<PLYLogging> = mutableListOf()
    private val recorded = mutableListOf<String?>()
    val logs: List<String?>
        get() = synchronized(recorded) { recorded.toList() }

    fun d(message: String, throwable: Throwable? = null) = log(message, throwable, LogLevel.DEBUG)
    fun i(message: String, throwable: Throwable? = null) = log(message, throwable, LogLevel.INFO)
    fun w(message: String, throwable: Throwable? = null) = log(message, throwable, LogLevel.WARN)
    fun e(message: String, throwable: Throwable? = null) = log(message, throwable, LogLevel.ERROR)

    fun log(message: String, throwable: Throwable? = null, level: LogLevel = LogLevel.ERROR) {
        // Recording happens before the level check, so lines that logcat drops are still kept.
        if (Fenteno.recordLogs) synchronized(recorded) { recorded.add("[${level.name}] $message") }
        // LogLevel order is DEBUG < INFO < WARN < ERROR, so with WARN set, d and i calls stop
        // here.
        if (level < Fenteno.logLevel) return
        when (level) {
            LogLevel.DEBUG -> Log.d(TAG, message, throwable)
            LogLevel.INFO -> Log.i(TAG, message, throwable)
            LogLevel.WARN -> Log.w(TAG, message, throwable)
            LogLevel.ERROR -> Log.e(TAG, message, throwable)
        }
        // App loggers receive only messages that passed the level filter, and without the
        // recording prefix.
        loggers.forEach { it.onLog(message, throwable, level) }
    }

    /** SDK-internal trace: recorded and logged at DEBUG unless a level is given. */
    fun internalLog(message: String, throwable: Throwable? = null, level: LogLevel = LogLevel.DEBUG) =
        log(message, throwable, level)
}
