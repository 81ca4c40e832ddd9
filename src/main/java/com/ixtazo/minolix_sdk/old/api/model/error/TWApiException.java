/*
 * Checked exception with a message, a status code and an optional custom status message.
 * Constructors without a code store -1; the int constructor prefixes the code, so 404 and
 * "Missing" give "404 Missing".
 */
package com.ixtazo.minolix_sdk.old.api.model.error;

public class TWApiException extends Exception {
	private int statusCode;
	private String customStatusMessage;

	public TWApiException(String detailMessage) {
		super(detailMessage);
		this.statusCode = -1;
	}

	public TWApiException(String detailMessage, String customStatusMessage){
		super(detailMessage);
		this.statusCode = -1;
		this.customStatusMessage = customStatusMessage;
	}

	public TWApiException(int statusCode, String detailMessage) {
		super(statusCode + " " + detailMessage);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return this.statusCode;
	}

	/**
	 * Treats empty text or the literal string "null" as absent, so callers get either null or real
	 * text.
	 */
	public String getCustomStatusMessage() {
		if(this.customStatusMessage == null || this.customStatusMessage.length() <= 0 || "null".equals(customStatusMessage))
			return null;
		return this.customStatusMessage;
	}	
}
