/*
 * Exception whose message is a localised string resource read through the given Context, with no
 * arguments; its status code stays -1.
 */
package com.ixtazo.minolix_sdk.old.api.model.error;

import android.content.Context;

import com.ixtazo.minolix_sdk.R;

public class TWParallelDownloadAttemptException extends TWApiException {
    public TWParallelDownloadAttemptException(Context context) {

        super(context.getString(R.string.twp_download_failed_parallel_attempt));
    }

}
