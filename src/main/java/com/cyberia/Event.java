/*
 * Lists the device events sent to JS. getName returns the constant's own name, so each event is
 * emitted under exactly that text.
 */
package com.cyberia;

/**
 * Device events that MinolixReactNativeReplicaSdkModule sends to JS; each is emitted under its own name.
 */
public enum Event {
    CLEAR_ARCHIVE,
    DELETE_PUBLICATION,
    DOWNLOAD_STATUS,
    DOWNLOAD_PROGRESSION;

    public String getName() {
        return name();
    }
}
