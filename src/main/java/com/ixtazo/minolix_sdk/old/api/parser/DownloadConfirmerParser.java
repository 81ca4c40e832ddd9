/*
 * Reports the outcome of a download to the session service's Confirm_Download endpoint and updates
 * local state when the server accepts it. confirmDownload posts the download id, status, status
 * history and download type, then on a success status decrements the stored free-download counter
 * and, for a confirmed download, flags the content package as downloaded in the database. A null
 * response, a non-success status or malformed JSON return false rather than throwing.
 */
package com.ixtazo.minolix_sdk.old.api.parser;

import android.content.Context;
import android.util.Log;

import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.model.DownloadType;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.old.api.TWApiClient;
import com.ixtazo.minolix_sdk.old.api.helper.TWDownloadConfirmerHelper;
import com.ixtazo.minolix_sdk.old.api.helper.TWLoginHelper;
import com.ixtazo.minolix_sdk.old.api.model.download.DownloadPublicationStatusHistory;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackageDao;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadConfirmerParser {
    private static final String TAG = "DownloadConfirmerParser";
    private final Context mContext;

    public DownloadConfirmerParser(Context context) {
        super();
        mContext = context;
    }

    /**
     * downloadPublicationStatusHistory must be non-null, since its JSON form is read
     * unconditionally when the request body is built.
     */
    public boolean confirmDownload(TWDownloadConfirmerHelper.DownloadConfirmerParams downloadConfirmerParams) throws TWApiException {

        TWApiClient twApiClient = new TWApiClient(mContext);
        try {
            int downloadId = downloadConfirmerParams.downloadId;
            String downloadStatus = downloadConfirmerParams.downloadStatus;
            DownloadPublicationStatusHistory downloadPublicationStatusHistory = downloadConfirmerParams.downloadPublicationStatusHistory;
            DownloadType downloadType = downloadConfirmerParams.downloadType;

            JSONObject jsonObject = twApiClient.getDefaultJsonPostObject();
            jsonObject.put("DownloadId", downloadId);
            jsonObject.put("DownloadStatus", downloadStatus);
            jsonObject.put("DownloadPublicationStatusHistory", downloadPublicationStatusHistory.getAsJsonObject());
            jsonObject.put("DownloadType", TWApiClient.getDownloadType(downloadType));
            Log.v("json object", jsonObject.toString());

            JSONObject json = twApiClient.execute(ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getApiUrl(), "Session/SessionService.svc/json/Confirm_Download", jsonObject);
            if (json != null) {
                Log.e(TAG, "jsonResult " + json);
                if (json instanceof JSONObject) {
                    String status = json.getString("Status");
                    // Any status other than success or succes returns false, and the
                    // bookkeeping below is skipped.
                    if (!status.equalsIgnoreCase("success") && !status.equalsIgnoreCase("succes")) {
                        return false;
                    } else {
                        if (status.equalsIgnoreCase("refused")) {
                            TWLoginHelper.logoutUser(mContext);
                            throw new TWApiException("download refused");
                        } else {
                            // The counter is only decremented while positive, so it never goes
                            // below zero: 3 becomes 2, while 0 stays 0.
                            int freeDownloads = TWPreferencesHelper.getIntvalue(mContext, "UD_NUMBER_FREE_DOWNLOADS");
                            if (freeDownloads > 0) {
                                TWPreferencesHelper.saveIntValue(mContext, --freeDownloads, "UD_NUMBER_FREE_DOWNLOADS");
                            }

                            // Only the exact lowercase status confirmed marks the package, and its
                            // id comes from the server's ContentPackageID rather than the request.
                            if (downloadStatus.equals("confirmed")) {
                                markContentPackageDownloaded(json.getInt("ContentPackageID"));
                            }

                            return true;
                        }
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Loads by primary key and sets the downloaded flag in place; an unknown id or a missing
     * Context leaves the database untouched.
     */
    private void markContentPackageDownloaded(int contentPackageID) {
        if (mContext != null) {
            ContentPackageDao contentPackageDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao();
            ContentPackage contentPackage = contentPackageDao.load((long) contentPackageID);
            if (contentPackage != null) {
                contentPackage.setContentPackageDownloaded(true);
                contentPackageDao.update(contentPackage);
            }
        }
    }
}
