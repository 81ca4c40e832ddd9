/*
 * Maps a tap on a publication page to the page content whose stored rectangle contains it. The
 * point arrives as fractions of the page and is scaled by the configured newspaper width and
 * height. The scaled point is then matched against START_X, START_Y, WIDTH and HEIGHT in a raw
 * query on the DAO session. When several rows match, a width rule picks one of them.
 */
package com.ixtazo.minolix_sdk.old.utils.helper;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.graphics.PointF;
import android.util.Log;

import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.minolix_sdk.old.data.database.model.PublicationPageContent;

import java.util.List;

/**
 * Helper class to retreive publication page content
 *
 */
public class ReaderHelper {

    private static final String TAG = ReaderHelper.class.getSimpleName();
    private static ReaderHelper sInstance = null;

    private Context mContext;

    public ReaderHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Returns the stored instance if one is set, otherwise a new helper bound to the given
     * context.
     */
    public static synchronized ReaderHelper getInstance(Context context) {
        if (sInstance == null) {
            return new ReaderHelper(context);
        }
        return sInstance;
    }

    /**
     * Finds the page content at the given relative coordinates, scaled to the configured newspaper size.
     */
    public PublicationPageContent getArticleAtCoordinates(PointF point, PublicationPage pubPage) {
        PublicationPageContent pageContent = null;
        final int newspaperWidth = ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getNewspaperWidth();
        final int newspaperHeight = ReplicaReaderConfigurator.getInstance().getReplicaReaderStyle().getNewspaperHeight();

        // The point is a fraction of the page: (0.5, 0.25) on a 1000 × 1500 newspaper becomes
        // (500, 375) in content coordinates.
        double rescaledX = point.x * newspaperWidth;
        double rescaledY = point.y * newspaperHeight;
        Log.e(TAG, "newspaperWidth " + newspaperWidth + " rescaledX " + rescaledX);
        Log.e(TAG, "newspaperHeight " + newspaperHeight + " rescaledY " + rescaledY);

        // Strict inequalities mean a point lying exactly on a rectangle edge matches no row; the
        // clause is appended to the DAO's own SELECT by queryRaw.
        String whereClause = "WHERE PUBLICATION_ID = " + pubPage.getPublicationID() + " AND PUBLICATION_PAGE_ID = " + pubPage.getPublicationPageID() + " AND START_X < " + rescaledX + " AND START_Y < " + rescaledY + " AND " + rescaledX + " < (START_X + WIDTH) AND " + rescaledY + " < (START_Y + HEIGHT)";
        List<PublicationPageContent> pageContents = null;
        try {
            pageContents = MinolixSDKInternal.getInstance().getDaoSession().getPublicationPageContentDao().queryRaw(whereClause, null);
            Log.e(TAG, "articles found for coordinates --> " + pageContents.size());
            // Log the bounds of every matching content
            for (PublicationPageContent ppc : pageContents) {
                Log.d(TAG, "x " + ppc.getStartX() + " y " + ppc.getStartY() + " width " + ppc.getWidth() + " height " + ppc.getHeight());
            }

            if (pageContents != null && pageContents.size() > 0) {
                // if two articles match, take the narrower one
                if (pageContents.size() == 2) {
                    PublicationPageContent ppc1 = pageContents.get(0);
                    PublicationPageContent ppc2 = pageContents.get(1);

                    if (ppc1.getWidth() > ppc2.getWidth()) {
                        pageContent = ppc2;
                    } else {
                        pageContent = ppc1;
                    }
                } else {
                    pageContent = pageContents.get(0);
                }
            }
        } catch (SQLiteException sqlE) {
            new TWApiException(sqlE.getMessage());
        }

        return pageContent;
    }

    public void showNoArticleFoundImage() {
    }

}
