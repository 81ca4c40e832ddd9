/*
 * Exception whose message is the localised twp_asset_too_many_retries_error string read through
 * the given Context; its status code stays -1.
 */
package com.ixtazo.minolix_sdk.old.api.model.error;

import android.content.Context;

import com.ixtazo.minolix_sdk.R;

public class TWContentDownloadFailureException extends TWApiException {

    public TWContentDownloadFailureException(Context context) {
        super(context.getString(R.string.twp_asset_too_many_retries_error));
    }
}
