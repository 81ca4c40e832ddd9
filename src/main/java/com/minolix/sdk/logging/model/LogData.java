/*
 * Holds a level name, parsed back into a LogLevel elsewhere, and a logger name used as the console
 * tag.
 */
package com.minolix.sdk.logging.model;

import com.google.gson.annotations.SerializedName;

final public class LogData {

    @SerializedName("level")
    public final String level;

    @SerializedName("logger")
    public final String logger;

    public LogData(String level, String logger) {
        this.level = level;
        this.logger = logger;
    }

}
