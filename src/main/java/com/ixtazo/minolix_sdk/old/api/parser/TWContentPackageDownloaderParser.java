/*
 * Fetches the content package list for a download token from the data service and mirrors it into
 * the local ContentPackage table. Both downloadContentpackageList overloads build a GET URL and
 * pass the JSON array to contentpackageListFinished, which first flags every stored package for
 * that token with quality 0 in one transaction, then inserts or updates each listed package
 * through updateContentpackage with quality 1. Packages no longer listed therefore keep quality 0,
 * and a refresh timestamp is saved at the end.
 */
package com.ixtazo.minolix_sdk.old.api.parser;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.util.Log;

import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.config.ReplicaApiConfiguration;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.old.api.TWApiClient;
import com.ixtazo.minolix_sdk.old.api.manager.TWAppManager;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentPackageDao;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TWContentPackageDownloaderParser {

    private static final String TAG = "PackageDownloaderP";
    private final Context mContext;

    public TWContentPackageDownloaderParser(Context context) {
        super();
        mContext = context;
    }


    /**
     * Reads the package count from the SDK configuration and delegates; the context argument is
     * only logged, and a missing configuration throws rather than falling back to a default count.
     */
    public boolean downloadContentpackageList(String token, Context context) throws TWApiException {
        Log.d(TAG, String.format("DownloadToken: %s | Context: %s", token, context));

        ReplicaApiConfiguration replicaApiConfiguration = ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration();
        if (replicaApiConfiguration == null) {
            Log.e(TAG, "ReplicaApiConfiguration is null. Make sure the Replica SDK is initialised first");
            throw new TWApiException("ReplicaApiConfiguration is null. Make sure the Replica SDK is initialised first");
        }
        int nrCps = replicaApiConfiguration.getNumberOfContentPackagesToFetch();
        Log.d(TAG, String.format("Downloading %d content packages", nrCps));
        return downloadContentpackageList(token, nrCps);
    }

    public boolean downloadContentpackageList(String token, int nrCps) throws TWApiException {
        Log.d(TAG, String.format("DownloadToken: %s | numberOfContentPackages: %s", token, nrCps));
        try {
            // The user id comes from preferences read through the application context, so mContext
            // must be non-null here.
            int user = TWPreferencesHelper.getIntvalue(mContext.getApplicationContext(), "UD_USER_ID");
            // With token abc, user 42 and nrCps 10 the request goes to the API URL plus
            // Data/DataService.svc/GetContentPackageList/abc/42/10.
            String baseURL = ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getApiUrl() + "Data/DataService.svc/GetContentPackageList/";
            String url = baseURL + token + "/" + user + "/" + nrCps;
            Log.d(TAG, "Base URL: " + url);

            TWApiClient twApiClient = new TWApiClient(mContext);
            JSONArray jsonResult = twApiClient.execute(url, JSONArray.class);
            return contentpackageListFinished(jsonResult, token);

        } catch (JSONException e) {
            Log.e(TAG, String.format("Error while parsing JSON: %s", e.getMessage()));
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Mutates and returns the same object, so callers can pass either a loaded row or a fresh
     * instance; missing required keys throw JSONException.
     */
    private ContentPackage updateContentpackage(ContentPackage contentPackage, JSONObject jsonObject) throws JSONException {

        if (jsonObject.has("ThumbnailId") && !jsonObject.isNull("ThumbnailId")) {
            // Integer.valueOf throws NumberFormatException on a non-numeric id, which the caller
            // catches as IllegalArgumentException and rethrows as TWApiException.
            contentPackage.setThumbnailPublicationPageID(Integer.valueOf(jsonObject.getString("ThumbnailId")));
        }

        // "1" marks a package that is part of the latest list
        contentPackage.setQuality("1");
        contentPackage.setContentPackageName(jsonObject.getString("ContentPackageName"));
        contentPackage.setContentPackageFormat(jsonObject.getString("ContentPackageFormat"));
        contentPackage.setContentPackageStatus(jsonObject.getString("Status"));

        JSONArray storeProductsJArray = jsonObject.getJSONArray("StoreProducts");

        for (int j = 0; j < storeProductsJArray.length(); j++) {
            JSONObject storeProduct = storeProductsJArray.getJSONObject(j);

            // Only the product for this app's channel sets the store id and price; if several
            // match the last wins, and if none match the previous values stay.
            if (storeProduct.getInt("Channel") == TWAppManager.getChannelId(mContext)) {
                contentPackage.setContentPackageiTunesID(storeProduct.getString("ProductReference"));
                contentPackage.setContentPackagePrice(storeProduct.getString("Price"));
            }
        }

        String publicationDateString = jsonObject.getString("PublicationDate");
        String expirationDateString = jsonObject.getString("ContentPackageExpirationDate");

        // The pattern has no zone, so dates are read in the default time zone; a failed
        // publication date also skips the expiration date, while the other fields are already set
        // and the package is still returned.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            contentPackage.setContentPackagePublicationDate(dateFormat.parse(publicationDateString));
            contentPackage.setContentPackageExpirationDate(dateFormat.parse(expirationDateString));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return contentPackage;
    }

    /**
     * A null array skips all database work yet still saves the timestamp and returns true; DAO
     * failures surface as TWApiException, JSON errors as JSONException.
     */
    public boolean contentpackageListFinished(JSONArray jsonResult, String downloadToken) throws TWApiException, JSONException {
        final ContentPackageDao contentPackageDao = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao();

        if (jsonResult != null) {
            // Packages are selected by download token, so packages stored under other tokens keep
            // their quality flags.
            final List<ContentPackage> contentPackages = MinolixSDKInternal.getInstance().getDaoSession().getContentPackageDao().queryBuilder().where(ContentPackageDao.Properties.DownloadToken.eq(downloadToken))
                    .orderDesc(ContentPackageDao.Properties.ContentPackagePublicationDate).list();

            // mark all known packages for this token as omitted before applying the new list
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    for (ContentPackage cp : contentPackages) {
                        cp.setQuality("0");
                        contentPackageDao.update(cp);
                    }
                }
            };

            // Running the reset in one transaction means either all old rows for the token are
            // flagged 0 or none are, before any row is re-marked 1 below.
            MinolixSDKInternal.getInstance().getDaoSession().runInTx(runnable);

            for (int i = 0; i < jsonResult.length(); i++) {
                JSONObject jsonObject = jsonResult.getJSONObject(i);
                long contentPackageId = Long.valueOf(jsonObject
                        .getString("ContentPackageId"));

                try {
                    // Existing rows keep their downloaded flag and any fields the list does not
                    // set; only new rows start as not downloaded.
                    if (contentPackageDao.load(contentPackageId) != null) {
                        ContentPackage contentPackage = updateContentpackage(contentPackageDao.load(contentPackageId), jsonObject);
                        contentPackage.setDownloadToken(downloadToken);
                        contentPackageDao.update(contentPackage);
                        Log.d(TAG, "CP updated: " + contentPackage);

                    } else {
                        ContentPackage contentPackage = updateContentpackage(new ContentPackage(contentPackageId), jsonObject);
                        contentPackage.setDownloadToken(downloadToken);
                        contentPackage.setContentPackageDownloaded(false);
                        contentPackageDao.insert(contentPackage);
                        Log.d(TAG, "CP inserted: " + contentPackage);

                    }

                } catch (IllegalArgumentException e) {
                    throw new TWApiException(e.getMessage());
                } catch (SQLiteConstraintException e) {
                    throw new TWApiException(e.getMessage());
                }
            }
        }
        // remember when the content package list was last refreshed
        TWPreferencesHelper.saveLastContentPackageUpdate(new Date(), mContext);
        return true;
    }
}
