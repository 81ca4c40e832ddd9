package com.ixtazo.minolix_sdk.modules.reader_v4.listener;

/**
 * Notified once after the first render with the document page count.
 */
public interface OnRenderListener {
    /**
     * Called when the document has been initially rendered.
     *
     * @param nbPages count of pages in pdf
     */
    void onInitiallyRendered(int nbPages);
}
