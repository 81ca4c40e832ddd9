/*
 * Sends a download confirmation through DownloadConfirmerParser on an AsyncTask and reports the
 * outcome to a listener, following the same pattern as the authorizer helper. The parser runs on a
 * worker thread, and the listener is called on the main thread. The listener has to be set before
 * confirmDownload, because it is used without a null check.
 */
package com.ixtazo.minolix_sdk.old.api.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtazo.minolix_sdk.exposed.model.DownloadType;
import com.ixtazo.minolix_sdk.old.api.model.download.DownloadPublicationStatusHistory;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.api.parser.DownloadConfirmerParser;

public class TWDownloadConfirmerHelper {

	private static final String TAG = "DownloadConfirmerHelper";

	public static final String PAYMENT_SUBSCRIPTION = "Subscription";

	public static final String PAYMENT_FREE = "Free";

	private final Context mContext;

	private onDownloadConfirmerHelperListener listener;

	public TWDownloadConfirmerHelper(Context context) {
		mContext = context;
	}

	public void setOnDownloadConfirmerHelperListener(onDownloadConfirmerHelperListener mListener) {
		listener = mListener;
	}

	public void confirmDownload(DownloadConfirmerParams param) {
		// Each call starts a new task, and the caller's parameters are passed to the parser
		// unchanged.
		new ConfirmDownloadTask().execute(new DownloadConfirmerParams[] { param });
	}

	private class ConfirmDownloadTask extends AsyncTask<DownloadConfirmerParams, Void, Boolean> {

		TWApiException mException;

		@Override
		protected Boolean doInBackground(DownloadConfirmerParams... params) {
			try {
				final DownloadConfirmerParams param = params[0];
				DownloadConfirmerParser downloadConfirmerParser = new DownloadConfirmerParser(mContext);
				return downloadConfirmerParser.confirmDownload(param);
			} catch (TWApiException e) {
				// The exception is stored so that onPostExecute can pass it on. The null return
				// marks failure.
				mException = e;
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// Only a true result with no exception counts as success. A false result calls
			// onApiException with a null exception.
			if ((mException == null) && (result)) {
				listener.onConfirmDidSucceed();
			} else {
				listener.onApiException(mException);
			}
			super.onPostExecute(result);
		}
	}

	public abstract static class onDownloadConfirmerHelperListener {

		public abstract void onConfirmDidSucceed();

		public abstract void onApiException(TWApiException ex);

	}

	/**
	 * Immutable value object that carries one confirmation request: the download ID, the status to
	 * report, its status history and the download type.
	 */
	public static class DownloadConfirmerParams {

		public final int downloadId;

		public final String downloadStatus;
		
		public final DownloadPublicationStatusHistory downloadPublicationStatusHistory;

		public final DownloadType downloadType;

		public DownloadConfirmerParams(int downloadId, String downloadStatus, DownloadPublicationStatusHistory downloadPublicationStatusHistory , DownloadType downloadType) {
			this.downloadId = downloadId;
			this.downloadStatus = downloadStatus;
			this.downloadPublicationStatusHistory = downloadPublicationStatusHistory;
			this.downloadType = downloadType;
		}
	}
}
