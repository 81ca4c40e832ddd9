/*
 * Notified with a page index when that page's source file or thumbnail becomes available.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.source;

public interface DynamicDocumentObserver {
    void onPageSourceBecameAvailable(int index);

    void onPageThumbnailBecameAvailable(int index);
}
