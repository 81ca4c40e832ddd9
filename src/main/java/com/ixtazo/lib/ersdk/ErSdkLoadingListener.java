/*
 * Told by ErSDK, on the main thread, once when each SDK page load starts and once when it
 * finishes.
 */
package com.ixtazo.lib.ersdk;

/**
 * Told when {@link ErSDK} starts and finishes loading the JavaScript SDK.
 */
public interface ErSdkLoadingListener {

    void onLoadStarted();

    void onLoadFinished();
}
