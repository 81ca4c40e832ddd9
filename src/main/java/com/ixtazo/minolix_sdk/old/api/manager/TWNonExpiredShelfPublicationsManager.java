/*
 * Process-wide holder for the list of non-expired shelf publications, refreshed on demand through
 * a downloader helper. A refresh attaches a callback to a new helper, tells the listener an update
 * started, and then starts the download. The callback swaps in a new list and reports success or
 * failure to whichever listener is registered at that moment. Lookups scan the current list by
 * content package id.
 */
package com.ixtazo.minolix_sdk.old.api.manager;

import android.content.Context;

import com.ixtazo.minolix_sdk.old.api.helper.TWNonExpiredShelfPublicationsDownloaderHelper;
import com.ixtazo.minolix_sdk.old.api.model.TWNonExpiredShelfPublicationObject;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;

import java.util.ArrayList;
import java.util.List;

public class TWNonExpiredShelfPublicationsManager {

    private Context mContext;
    private ArrayList<TWNonExpiredShelfPublicationObject> mNonExpiredShelfPublicaitons;

    private static TWNonExpiredShelfPublicationsManager mInstance;

    private NonExpiredShelfPublicationsChangeListener mListener;

    private TWNonExpiredShelfPublicationsManager(Context context) {
        mContext = context;
        mNonExpiredShelfPublicaitons = new ArrayList<TWNonExpiredShelfPublicationObject>();
    }

    /**
     * Created lazily with the first caller's context, and that context is handed to the helper on
     * every later refresh.
     */
    public static final TWNonExpiredShelfPublicationsManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new TWNonExpiredShelfPublicationsManager(context);
        }
        return mInstance;
    }

    public ArrayList<TWNonExpiredShelfPublicationObject> getNonExpiredShelfPublications() {
        return mNonExpiredShelfPublicaitons;
    }

    /**
     * Returns the first matching entry converted to a ContentPackage, or null when no entry has
     * that id.
     */
    public ContentPackage getAsContentPackage(long contentPackageId) {
        if (mNonExpiredShelfPublicaitons != null) {
            for (TWNonExpiredShelfPublicationObject publication : mNonExpiredShelfPublicaitons) {
                if (publication.contentPackageId == (contentPackageId)) {
                    return publication.asContentPackage();
                }
            }
        }
        return null;
    }

    public void refreshNonExpiredShelfPublications() {
        TWNonExpiredShelfPublicationsDownloaderHelper helper = new TWNonExpiredShelfPublicationsDownloaderHelper(mContext);
        helper.setNonExpiredShelfPublicationsDownloadHelperListener(new TWNonExpiredShelfPublicationsDownloaderHelper.onNonExpiredShelfPublicationsDownloadHelperListener() {
            @Override
            public void onNonExpiredShelfPublicationsDownloadFinished(List<TWNonExpiredShelfPublicationObject> objects) {
                // A fresh list replaces the old one instead of being cleared, so a list reference
                // obtained earlier from getNonExpiredShelfPublications keeps the previous
                // contents.
                mNonExpiredShelfPublicaitons = new ArrayList<TWNonExpiredShelfPublicationObject>();
                // When the result is null, the list is left empty and the listener is not told, so
                // neither the updated callback nor the failed callback fires.
                if (objects != null) {
                    mNonExpiredShelfPublicaitons.addAll(objects);
                    if (mListener != null) {
                        mListener.onNonExpiredShelfPublicationsUpdated();
                    }
                }
            }

            @Override
            public void onApiException(TWApiException object) {
                if (mListener != null) {
                    mListener.onNonExpiredShelfPublicationsUpdateFailed(object);
                }
            }
        });
        // The started callback fires before the download begins, and the helper's listener is
        // already attached by then, so results always have a handler.
        if (mListener != null) {
            mListener.onNonExpiredShelfPublicationsUpdateStarted();
        }
        helper.downloadContentPackageList();
    }

    public void setNonExpiredShelfPublicationsChangeListener(NonExpiredShelfPublicationsChangeListener listener) {
        this.mListener = listener;
    }

    public interface NonExpiredShelfPublicationsChangeListener {
        void onNonExpiredShelfPublicationsUpdated();

        void onNonExpiredShelfPublicationsUpdateStarted();

        void onNonExpiredShelfPublicationsUpdateFailed(TWApiException exception);
    }

}
