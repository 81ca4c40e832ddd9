/*
 * Exception whose message formats a localised string with the order id first and the package id
 * second, the reverse of the parameter order.
 */
package com.ixtazo.minolix_sdk.old.api.model.error;

import android.content.Context;

import com.ixtazo.minolix_sdk.R;

public class TWPublicationNotFoundException extends TWApiException {

	public TWPublicationNotFoundException(Context context, int contentPackageId, int orderId) {
		super(String.format(context.getString(R.string.twp_download_failed_pub_not_found), orderId, contentPackageId));
	}

}
