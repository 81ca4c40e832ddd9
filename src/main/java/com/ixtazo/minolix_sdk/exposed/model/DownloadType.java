package com.ixtazo.minolix_sdk.exposed.model;

/**
 * Where and by whom a download is run.
 */
public enum DownloadType {
    FOREGROUND, //download in app lifecycle
    BACKGROUND, //download in background
    CLIENT_MANAGED_BACKGROUND; //client manages his own background thread for downloads
}
