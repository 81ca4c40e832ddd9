/*
 * Names the download log events; each constant's event string equals its constant name and is
 * attached by LoggingReplicaDownloadListener as the log event action.
 */
package com.ixtazo.minolix_sdk.internal.log;

public enum LogEvent {
    BACKGROUND_DOWNLOAD_REQUEST("BACKGROUND_DOWNLOAD_REQUEST"),
    BACKGROUND_DOWNLOAD_START("BACKGROUND_DOWNLOAD_START"),
    BACKGROUND_DOWNLOAD_PROGRESS("BACKGROUND_DOWNLOAD_PROGRESS"),
    BACKGROUND_DOWNLOAD_INVALID("BACKGROUND_DOWNLOAD_INVALID"),
    BACKGROUND_DOWNLOAD_SUCCESS("BACKGROUND_DOWNLOAD_SUCCESS"),
    DOWNLOAD_ERROR("DOWNLOAD_ERROR");

    LogEvent(String event) {
        this.event = event;
    }

    public final String event;
}
