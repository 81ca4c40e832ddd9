/*
 * Writes log records to the Android log. A record is skipped without notice unless it has a log
 * section, a message and a level string that maps to a LogLevel. For any other record, the text is
 * built from the optional download type, the event action, the message and the debug map. It is
 * then sent at the matching Android priority, with the logger name as the tag.
 */
package com.minolix.sdk.logging.transporter;

import android.content.Context;
import android.util.Log;

import com.minolix.sdk.logging.LogLevel;
import com.minolix.sdk.logging.model.AppDownloaderData;
import com.minolix.sdk.logging.model.EventData;
import com.minolix.sdk.logging.model.LogData;
import com.minolix.sdk.logging.model.MinolixLog;

import java.util.Map;

final public class ConsoleLogTransporter extends LogTransporter {

    /**
     * Needs no setup, so the context is ignored.
     */
    @Override
    public void initialize(Context context) {
    }

    @Override
    public void transport(MinolixLog minolixLog) {

        final LogData logData = minolixLog.log;
        final String message = minolixLog.message;
        if (logData == null || message == null) {
            return;
        }

        final LogLevel logLevel = LogLevel.fromValue(logData.level);
        if (logLevel == null) {
            return;
        }

        EventData eventData = minolixLog.event;
        // A null minolix leaves the download section unset.
        AppDownloaderData appDownloader = minolixLog.minolix != null ? minolixLog.minolix.appDownloader : null;
        Map debugInfo = minolixLog.debugInfo;

        // For download type "full", action "start", message "done" and debug map {a=1}, the text
        // becomes "[full]: [start] done {a=1}".
        StringBuilder log = new StringBuilder();
        if (appDownloader != null) {
            log.append('[').append(appDownloader.downloadType).append("]: ");
        }
        if (eventData != null) {
            log.append('[').append(eventData.action).append("] ");
        }
        log.append(minolixLog.message);
        if (debugInfo != null) {
            // Relies on the map's own toString, so its entries print as {key=value}.
            log.append(" ").append(debugInfo);
        }

        // FATAL goes to Log.wtf. A level outside these five cases falls through the switch and
        // writes nothing.
        switch (logLevel) {
            case DEBUG:
                Log.d(logData.logger, log.toString());
                break;
            case INFO:
                Log.i(logData.logger, log.toString());
                break;
            case WARNING:
                Log.w(logData.logger, log.toString());
                break;
            case ERROR:
                Log.e(logData.logger, log.toString());
                break;
            case FATAL:
                Log.wtf(logData.logger, log.toString());
                break;
        }

    }

}
