/*
 * A document source whose pages can arrive later, with observers registered and removed here.
 */
package com.ixtazo.minolix_sdk.modules.reader_v4.source;

public interface DynamicDocumentSource extends DocumentSource {
    void observe(DynamicDocumentObserver observer);

    void stopObserving(DynamicDocumentObserver observer);
}
