/*
 * Formats the current instant as an ISO 8601 timestamp in UTC with milliseconds.
 */
package com.ixtazo.minolix_sdk.internal.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Outils de date et d'heure
 */
public class DateTimeUtils {

    private DateTimeUtils() {
        // Empty
    }

    /**
     * L'heure courante en UTC, au format ISO 8601 (ex. "2023-04-07T11:08:20.061Z")
     */
    public static String getCurrentUTCTime() {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // The quoted 'Z' is only a literal, so the output is correct only because the zone is
        // forced to UTC here.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
