/*
 * Models one complete log record, with each field as a section written under its annotated key and
 * the time under @timestamp. The fields are public and mutable and have no constructor. Callers
 * fill them before the record is serialized or passed to a transporter.
 */
package com.minolix.sdk.logging.model;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.minolix.sdk.logging.LogLevel;

import java.util.Map;

final public class MinolixLog {

    @SerializedName("ecs")
    public ECSData ecs;

    @SerializedName("agent")
    public AgentData agent;

    @SerializedName("host")
    public HostData host;

    @SerializedName("log")
    public LogData log;

    @SerializedName("message")
    public String message;

    @SerializedName("error")
    public ErrorData error;

    @SerializedName("event")
    public EventData event;

    @SerializedName("minolix")
    public MinolixData minolix;

    @SerializedName("@timestamp")
    public String timestamp;

    @SerializedName("debug_info")
    public Map<String, ?> debugInfo;

    public String toJSONString() {
        // Builds a fresh Gson with default settings on each call, so null sections are left out.
        return new GsonBuilder().create().toJson(this);
    }

    public LogLevel getLogLevel () {
        // Throws NullPointerException when log is null. The console transporter treats the parsed
        // level as possibly null.
        return LogLevel.fromValue(log.level);
    }

}
