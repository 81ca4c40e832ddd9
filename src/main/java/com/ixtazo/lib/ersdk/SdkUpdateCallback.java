/*
 * Reports how an SDK download ended: onSuccess on success, otherwise onError with the status, the
 * cause and the zip file if one was started.
 */
package com.ixtazo.lib.ersdk;

import java.io.File;

/**
 * Result of {@link SdkDownloader#downloadSDK(SdkUpdateCallback)}.
 */
public interface SdkUpdateCallback {

    void onSuccess();

    /**
     * @param code  the http status, or -1 when no response came
     * @param error what went wrong
     * @param file  the zip file, when the download had started
     */
    void onError(int code, Exception error, File file);
}
