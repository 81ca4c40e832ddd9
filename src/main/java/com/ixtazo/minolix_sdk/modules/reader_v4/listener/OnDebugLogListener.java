/*
 * Receives debug messages from the reader, each labelled with a tag.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.listener;

public interface OnDebugLogListener {

    void onDebugLog(String tag, String message);

}
