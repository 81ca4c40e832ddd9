/*
 * Process-wide holder of the kiosk publication list. It is created lazily on the first getInstance
 * call and keeps the context from that first call. Callers read the list directly or look up one
 * entry by content package id, which comes back converted to a ContentPackage.
 */
package com.ixtazo.minolix_sdk.old.api.manager;

import android.content.Context;

import com.ixtazo.minolix_sdk.old.api.model.TWKiosquePublication;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackage;

import java.util.ArrayList;

public class TWKiosqueManager {

    private Context mContext;
    private ArrayList<TWKiosquePublication> mKiosquePublicaitons;

    private static TWKiosqueManager mInstance;

    private KiosqueChangeListener mListener;

    private String mCurrentHash;

    private TWKiosqueManager(Context context)
    {
        mContext = context;
        mKiosquePublicaitons = new ArrayList<TWKiosquePublication>();
    }

    public static final TWKiosqueManager getInstance(Context context)
    {
        if(mInstance == null)
        {
            mInstance = new TWKiosqueManager(context);
        }
        return mInstance;
    }

    public ArrayList<TWKiosquePublication> getKiosquePublicaitons()
    {
        // The internal list itself is returned, so any change a caller makes to it is seen by
        // every other user of the singleton.
        return mKiosquePublicaitons;
    }

    public ContentPackage getAsContentPackage(long contentPackageId)
    {
        if(mKiosquePublicaitons != null)
        {
            for (TWKiosquePublication publication : mKiosquePublicaitons)
            {
                // A linear scan in which the first publication with a matching id wins; null is
                // returned when none match.
                if(publication.contentPackageId == (contentPackageId))
                {
                    return publication.asContentPackage();
                }
            }
        }
        return null;
    }

    public void setKisoqueChangeListener(KiosqueChangeListener listener)
    {
        this.mListener = listener;
    }

    public interface KiosqueChangeListener
    {
        void onKiosqueUpdated();

        void onKiosqueUpdateStarted();

        void onKiosqueUpdateFailed(TWApiException exception);
    }

}
