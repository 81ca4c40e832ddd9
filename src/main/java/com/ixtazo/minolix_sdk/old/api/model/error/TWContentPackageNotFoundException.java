/*
 * Exception whose message is a localised format string filled with the content package id through
 * String.format; its status code stays -1.
 */
package com.ixtazo.minolix_sdk.old.api.model.error;

import android.content.Context;

import com.ixtazo.minolix_sdk.R;

public class TWContentPackageNotFoundException extends TWApiException {
	
	public TWContentPackageNotFoundException(Context context, int contentPackageId) {
		super(String.format(context.getString(R.string.twp_download_failed_cp_not_found), contentPackageId));
	}

}
