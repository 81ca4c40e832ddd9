/*
 * Exception whose message is the localised twp_generic_download_failed string read through the
 * given Context; its status code stays -1.
 */
package com.ixtazo.minolix_sdk.old.api.model.error;

import android.content.Context;

import com.ixtazo.minolix_sdk.R;

public class TWGenericDownloadFailedException extends TWApiException {

	public TWGenericDownloadFailedException(Context context) {
		super(context.getString(R.string.twp_generic_download_failed));
		
	}

}
