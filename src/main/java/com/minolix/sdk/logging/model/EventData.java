/*
 * Holds the name of an event action; ConsoleLogTransporter prints it in brackets before the
 * message.
 */
package com.minolix.sdk.logging.model;

import com.google.gson.annotations.SerializedName;

final public class EventData {

    @SerializedName("action")
    public final String action;

    public EventData(String action) {
        this.action = action;
    }

}
