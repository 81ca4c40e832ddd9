package com.ixtazo.minolix_sdk.modules.reader_v4.listener;

/**
 * Notified once the document is loaded, with its page count and size.
 */
public interface OnLoadCompleteListener {
    /**
     * Called once the document has been loaded.
     *
     * @param nbPages Number of pages in the document.
     * @param width Width of the document.
     * @param height Height of the document.
     */
    void loadComplete(int nbPages, float width, float height);
}
