package com.ixtazo.minolix_sdk.modules.reader_v4.listener;

/**
 * Notified while scrolling with the pages involved and a fractional offset between them.
 */
public interface OnPageScrollListener {
    /**
     * Called when the user scrolls a display.
     *
     * @param pages The indices of the pages involved in the scrolling.
     * Indices start at <code>0</code>.
     * @param positionOffset Value indicating the scroll between the next and current page.
     */
    void onPageScrolled(Integer[] pages, float positionOffset);
}
