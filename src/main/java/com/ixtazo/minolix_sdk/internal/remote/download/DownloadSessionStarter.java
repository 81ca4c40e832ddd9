/*
 * Opens a new download session through TWSessionHelperParser, turning any exception into a
 * TWApiException that keeps only the message.
 */
package com.ixtazo.minolix_sdk.internal.remote.download;

import android.content.Context;

import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.api.parser.TWSessionHelperParser;

public class DownloadSessionStarter {

    private static final String TAG = "DownloadSessionStarter";

    private final Context context;

    public DownloadSessionStarter(Context context) {
        this.context = context;
    }

    /**
     * The parser's boolean result is passed through; ContentPackagePublicationDownloader ignores
     * it.
     */
    public boolean startDownloadSession() throws TWApiException {
        try {
            return new TWSessionHelperParser(context).openNewSession();
        } catch (Exception e) {
            throw new TWApiException(e.getMessage());
        }
    }
}
