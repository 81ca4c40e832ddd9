/*
 * Exception that carries over a TWApiException's message and cause and adds an error code parsed
 * out of that message; download listeners receive it on failure.
 */
package com.ixtazo.minolix_sdk.exposed.model;

import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Wraps an API exception and extracts its error code (e.g. "E123") from the message.
 */
public class ReplicaReaderException extends Exception {

    /**
     * Matches an E followed by digits at a word boundary, so 'failed: E123 timeout' yields E123
     * while 'XE12' yields nothing.
     */
    private static final String API_ERROR_CODE_REGEX = "\\bE\\d+";
    public static final String ERROR_GENERIC = "";

    private final String errorCode;

    public ReplicaReaderException(TWApiException apiException) {
        super(apiException.getMessage(), apiException.getCause());
        if (apiException.getMessage() != null) {
            final Matcher matcher = Pattern.compile(API_ERROR_CODE_REGEX).matcher(apiException.getMessage());
            // Only the first match is kept; with no match, or with a null message, the code falls
            // back to ERROR_GENERIC.
            if (matcher.find()) {
                errorCode = matcher.group();
            } else {
                errorCode = ERROR_GENERIC;
            }
        } else {
            errorCode = ERROR_GENERIC;
        }
    }

    public String getErrorCode() {
        return errorCode;
    }
}
