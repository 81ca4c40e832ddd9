package com.ixtazo.minolix_sdk.modules.reader_v4.listener;

/**
 * Only called when the page set or count differs from the previous notification.
 */
public interface OnPageChangeListener {
    /**
     * Called when the user navigated to a new page.
     * Indices start at 0.
     *
     * @param pageIndexes Currently visible pages or preloaded pages array
     */
    void onPageChanged(Integer[] pageIndexes, int pagesCount);
}
