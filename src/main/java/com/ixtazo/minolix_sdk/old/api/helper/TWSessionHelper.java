/*
 * Does two separate jobs. openNewSession runs TWSessionHelperParser.openNewSession on an AsyncTask
 * and reports to the listener. insertToHomePublications reads the front-list content package ID,
 * publication ID and timestamp stored per download token. It makes the ContentPackagePublication
 * table hold one "hometo" row for that ID pair with that timestamp, replacing a row whose
 * timestamp differs and deleting that row's unzipped files. It runs on the calling thread, using
 * the DAO session from MinolixSDKInternal.
 */
package com.ixtazo.minolix_sdk.old.api.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.api.parser.TWSessionHelperParser;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackagePublicationDao;
import com.ixtazo.minolix_sdk.old.data.database.helper.ContentPackageHelper;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;

import java.io.File;
import java.util.Date;

public class TWSessionHelper {

	private final static String TAG = "TWSessionHelper";

	public abstract static class onSessionHelperListener {

		public abstract void onOpenNewSessionFinished();

		public abstract void onApiException(TWApiException e);

	}

	private final Context mContext;

	private onSessionHelperListener listener;

	public TWSessionHelper(Context context) {
		this.mContext = context;
	}

	public void setOnSessionHelperListener(onSessionHelperListener listener) {
		this.listener = listener;
	}

	public void openNewSession() {

		OpenNewSessionTask openNewSessionTask = new OpenNewSessionTask();
		openNewSessionTask.execute((Void) null);
	}

	public void insertToHomePublications() {

		String downloadToken = TWPreferencesHelper.getDownloadToken();

		// Front list keys are stored per download token

		String frontListCPID = "FrontListCPIDForDToken" + downloadToken;
		// Each key carries the token as a suffix; for token "abc" the key is
		// "FrontListCPIDForDTokenabc".
		int front_list_cp = TWPreferencesHelper.getIntvalue(mContext, frontListCPID);

		String frontListPBID = "FrontListPBIDForDToken" + downloadToken;
		int front_list_pb = TWPreferencesHelper.getIntvalue(mContext, frontListPBID);


		//DATE CHECK
		String frontListPBDate = "FrontListPBDateForDToken" + downloadToken;
		long front_list_pb_date = TWPreferencesHelper.getLongvalue(mContext, frontListPBDate);
        // The stored long is read as milliseconds, and it is compared below with the timestamp
        // saved on the row.
        Date frontListDate = new Date(front_list_pb_date);

		// Both IDs must be nonzero; if either is 0, nothing is read from or written to the table.
		if (front_list_cp != 0 && front_list_pb != 0) {

			
			insertTOPublicationWithPublicationID(front_list_pb, front_list_cp,frontListDate);

		}

	}

	private void insertTOPublicationWithPublicationID(int front_list_pb, int front_list_cp,Date date) {
		ContentPackagePublication insertObject;

		ContentPackagePublicationDao contentPackagePublicationDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackagePublicationDao();

		// unique() gives the single row matching both IDs, or null when there is none.
		ContentPackagePublication publication = contentPackagePublicationDao.queryBuilder()
				.where(ContentPackagePublicationDao.Properties.ContentPackageID.eq(front_list_cp), ContentPackagePublicationDao.Properties.PublicationID.eq(front_list_pb)).unique();
		// An existing entry with the same date is kept; otherwise it is deleted with its files
		if(publication != null) {


			// Timestamps are stored as decimal strings of milliseconds. A row holding "5000" with
			// a date of 5000 ms matches, and the method returns without changes.
			Date tbsDate = new Date(Long.valueOf(publication.getTimestamp()));
			//COMPARE DATE
			if(date != null && tbsDate.compareTo(date) == 0 ) {
				return;
			}else{
				// When the timestamps differ, the row and the package's unzipped files go, and the
				// insert below adds a fresh row. Deletion errors are only printed, and the insert
				// still runs.
				publication.delete();
				//delete File
				File unzipFilePath = ContentPackageHelper.unzipFilePathForContentPackageID(front_list_cp, mContext);
				File unzipHTMLFilePath = ContentPackageHelper.unzipHTMLFilePathForContentPackageID(front_list_cp, mContext);

				try {
					TWUtils.deleteRecursive(unzipFilePath);
					TWUtils.deleteRecursive(unzipHTMLFilePath);
				}
				catch (TWApiException ee){
					ee.printStackTrace();

				}
			}


		}

		try {


			insertObject = new ContentPackagePublication();

			insertObject.setContentPackageID(front_list_cp);
			insertObject.setDownloaded(false);
			insertObject.setLastPage(0);
			insertObject.setPublicationID(front_list_pb);
			// Written as a millisecond string, the same form the comparison above parses back.
			insertObject.setTimestamp(String.valueOf(date.getTime()));
			// The new row starts not downloaded at page 0, and all three name fields carry
			// "hometo".
			insertObject.setPublicationTitleFormat("hometo");
			insertObject.setPublicationName("hometo");
			insertObject.setPublicationType("hometo");

			contentPackagePublicationDao.insert(insertObject);

		} catch (Exception e1) {
			new TWApiException(e1.getMessage());
		}

	}

	private class OpenNewSessionTask extends AsyncTask<Void, Void, Boolean> {

		TWApiException mException;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {

				return new TWSessionHelperParser(mContext).openNewSession();

			} catch (TWApiException e) {
				// The exception is kept and control falls through to return false.
				mException = e;
			}

			return false;
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// A false result with no exception passes null to onApiException.
			if (success && mException == null) {

				listener.onOpenNewSessionFinished();

			} else {

				listener.onApiException(mException);
			}

		}
	}
}
