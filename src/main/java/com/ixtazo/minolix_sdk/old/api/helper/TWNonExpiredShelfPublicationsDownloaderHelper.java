/*
 * Fetches the list of non-expired shelf publications for a download token on a background thread
 * and passes it to a listener. The no-argument downloadContentPackageList uses the token from
 * TWPreferencesHelper. Either form creates a new task, sets its downloadToken field and runs it.
 * doInBackground calls TWNonExpiredShelfPublicationsParser, and onPostExecute delivers the list or
 * an exception on the main thread.
 */
package com.ixtazo.minolix_sdk.old.api.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtazo.minolix_sdk.old.api.model.TWNonExpiredShelfPublicationObject;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.api.parser.TWNonExpiredShelfPublicationsParser;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

public class TWNonExpiredShelfPublicationsDownloaderHelper {

	private final static String TAG = "TWNonExpiredShelfPublicationsDownloaderHelper";

	public abstract static class onNonExpiredShelfPublicationsDownloadHelperListener {

		public abstract void onNonExpiredShelfPublicationsDownloadFinished(List<TWNonExpiredShelfPublicationObject> data);

		public abstract void onApiException(TWApiException e);

	}

	private final Context mContext;
	
	private List<String> mDownloadTokens;

	private onNonExpiredShelfPublicationsDownloadHelperListener listener;

	public TWNonExpiredShelfPublicationsDownloaderHelper(Context context) {
		this.mContext = context;
		
		mDownloadTokens = new ArrayList<String>();
	}

	public void setNonExpiredShelfPublicationsDownloadHelperListener(onNonExpiredShelfPublicationsDownloadHelperListener listener) {
		this.listener = listener;
	}

	public void downloadContentPackageList() {
		
		downloadContentPackageList( TWPreferencesHelper.getDownloadToken() );
	}

	public void downloadContentPackageList(String downloadToken) {
		DownloadNonExpiredShelfPublicationsPublicationsTask downloadTask = new DownloadNonExpiredShelfPublicationsPublicationsTask();
		downloadTask.downloadToken = downloadToken;
		// The token is set on the task before execute so that doInBackground sees it; (Void) null
		// fills the varargs parameter.
		downloadTask.execute((Void) null);
	}

	private class DownloadNonExpiredShelfPublicationsPublicationsTask extends AsyncTask<Void, Void, List<TWNonExpiredShelfPublicationObject>> {
		
		TWApiException mException;
		
		String downloadToken;

		@Override
		protected List<TWNonExpiredShelfPublicationObject> doInBackground(Void... params) {

			List<TWNonExpiredShelfPublicationObject> publications = null;

			try {
				TWNonExpiredShelfPublicationsParser publicationsParser = new TWNonExpiredShelfPublicationsParser(mContext);
				publications = publicationsParser.downloadPublicationList( downloadToken );
			} catch (Exception e) {
				mException = new TWApiException(e.getMessage());
			}

			return publications;
		}

		@Override
		protected void onPostExecute(final List<TWNonExpiredShelfPublicationObject> publications) {

			// An empty list still counts as success. A null list with no exception passes null to
			// onApiException.
			if (publications != null && mException == null) {
				
				listener.onNonExpiredShelfPublicationsDownloadFinished(publications);
				
			} else {

				listener.onApiException(mException);

			}

		}
	}

}
