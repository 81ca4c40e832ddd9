/*
 * Exception whose message formats the given order id into a localised string resource through
 * String.format; its status code stays -1.
 */
package com.ixtazo.minolix_sdk.old.api.model.error;

import android.content.Context;

import com.ixtazo.minolix_sdk.R;

public class TWNoPagesToDownloadException extends TWApiException {

	public TWNoPagesToDownloadException(Context context, int orderID) {
		super(String.format(context.getString(R.string.twp_no_pages_to_download_error), orderID));
	}

}
