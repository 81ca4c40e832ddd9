/*
 * Builds the error section of a log record, either from an exception or from explicit strings. The
 * exception constructors derive the message, stack trace and type, then pass them on to the string
 * constructor, which only assigns fields.
 */
package com.minolix.sdk.logging.model;

import com.google.gson.annotations.SerializedName;

import java.io.PrintWriter;
import java.io.StringWriter;

final public class ErrorData {

    @SerializedName("message")
    public String message;

    @SerializedName("code")
    public String code;

    @SerializedName("id")
    public String id;

    @SerializedName("stack_trace")
    public String stackTrace;

    @SerializedName("type")
    public String type;

    public ErrorData (Exception e) {
        this (e, null, null);
    }

    public ErrorData (Exception e, String code, String id) {
        // Falls back to toString() when the exception has no message. The type is the canonical
        // class name, which is null for anonymous or local classes.
        this(e.getMessage() != null ? e.getMessage() : e.toString(), code, id, getStackTrace(e), e.getClass().getCanonicalName());
    }

    public ErrorData(String message, String code, String id, String stackTrace, String type) {
        this.message = message;
        this.code = code;
        this.id = id;
        this.stackTrace = stackTrace;
        this.type = type;
    }

    /**
     * Prints the full trace into an in-memory writer and returns it as text, or returns null if
     * printing throws.
     */
    private static String getStackTrace (Exception exception) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            exception.printStackTrace(pw);
            return sw.toString();
        } catch (Exception e) {
            return null;
        }
    }

}
