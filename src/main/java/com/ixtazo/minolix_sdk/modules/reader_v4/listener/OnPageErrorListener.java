package com.ixtazo.minolix_sdk.modules.reader_v4.listener;

/**
 * Receives failures for individual pages; its presence decides whether the reader reports the
 * error as handled.
 */
public interface OnPageErrorListener {
    /**
     * Invoked if a error occurred while loading a page. Receives the page number and the error that was thrown.
     *
     * @param page Number of the page that failed to load.
     * @param t The thrown error.
     */
    void onPageError(int page, Throwable t);
}
