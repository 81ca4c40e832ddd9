/*
 * Reports a publication opening to the Minolix API, with the user and session IDs read from
 * preferences and the edition type taken from the local publication record. Only the
 * open-publication callback is overridden here.
 */
package com.ixtazo.minolix_sdk.internal.analytics.engine;

import android.content.Context;

import com.ixtazo.minolix_sdk.internal.analytics.ReaderAnalyticsEngine;
import com.ixtazo.minolix_sdk.modules.minolix_api.MinolixApi;
import com.ixtazo.minolix_sdk.old.api.helper.PublicationHelper;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;

/**
 * {@link ReaderAnalyticsEngine} which reports opened newspapers to the Minolix API.
 */
public class OpenNewspaperAnalyticsEngine implements ReaderAnalyticsEngine {

    private final Context context;

    public OpenNewspaperAnalyticsEngine(Context context) {
        this.context = context;
    }

    @Override
    public void trackOpenPublication(long contentPackageId, long publicationId) {
        try {
            // The long IDs are narrowed to int, so values outside the int range wrap. Any
            // exception is printed and swallowed and never reaches the reader.
            reportOpenNewsPaper((int) contentPackageId, (int) publicationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportOpenNewsPaper(int contentPackageId, int publicationId) {
        // Read fresh on each call, so a session change in preferences is picked up by the next
        // report.
        int sessionId = TWPreferencesHelper.getIntvalue(context, TWPreferencesHelper.UserPrefs.UD_SESSION_ID);
        int userId = TWPreferencesHelper.getIntvalue(context, TWPreferencesHelper.UserPrefs.UD_USER_ID);

        ContentPackagePublication publication = PublicationHelper.publicationForPublicationId(publicationId, context);
        // When no local record exists, the report still goes out with a null edition type.
        String editionType = publication == null ? null : publication.getPublicationType();
        MinolixApi.getInstance().reportOpenNewsPaper(userId, sessionId, contentPackageId, publicationId, editionType, null);
    }
}
