/*
 * A checked error that carries only a message, with no cause.
 */
package com.ixtazo.lib.ersdk;

/**
 * An error of the Engage Readers SDK.
 */
public class SdkException extends Exception {

    public SdkException(String message) {
        super(message);
    }
}
