/*
 * Ranks log severities from DEBUG at 0 to FATAL at 4 and pairs each rank with a lowercase name,
 * with lookups from either form.
 */
package com.minolix.sdk.logging;

/**
 * The log-level determines the severity of the log.
 */
public enum LogLevel {
    DEBUG(0, "debug"),
    INFO(1, "info"),
    WARNING(2, "warning"),
    ERROR(3, "error"),
    FATAL(4, "fatal");

    final int severity;
    final String value;

    LogLevel(int severity, String value) {
        this.severity = severity;
        this.value = value;
    }

    /**
     * Scans the constants in order and returns null when no rank matches, for example
     * fromSeverity(5).
     */
    public static LogLevel fromSeverity(int level) {
        for (LogLevel logLevel : values()) {
            if (logLevel.severity == level) {
                return logLevel;
            }
        }

        return null;
    }

    /**
     * Matching is case-sensitive, so "Debug" or a null argument yields null.
     */
    public static LogLevel fromValue(String level) {
        for (LogLevel logLevel : values()) {
            if (logLevel.value.equals(level)) {
                return logLevel;
            }
        }

        return null;
    }
}
