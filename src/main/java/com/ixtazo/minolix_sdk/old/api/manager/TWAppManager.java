/*
 * Static feature flags and settings for the reader. Some are read from bool and string resources,
 * so they can differ by build or resource qualifier. Others are fixed constants, and the reading
 * locale comes from the replica reader configuration singleton. The class holds no state, so each
 * call reads its source afresh and calls can come in any order.
 */
package com.ixtazo.minolix_sdk.old.api.manager;

import android.content.Context;

import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;

import java.util.Locale;

public class TWAppManager {

    /**
     * Return the construct of the title when on selects an replica.
     */
    public static String getReplicaPublicationTitleFormat(){
        return "Newspaper";
    }

    public static boolean hasPublicationZipV2(Context context){
        // Read from resources on every call and never cached, so the value always matches the
        // resource set packaged with the running app.
        return context.getResources().getBoolean(R.bool.publication_zip_v2);
    }


    public static boolean hasArchiveInDays(Context context){
        return context.getResources().getBoolean(R.bool.archive_in_days);
    }

    public static String getAppId(Context context){
        return context.getResources().getString(R.string.app_id);
    }

    public static Locale getReadLocale(Context context) {
        // The configured language code becomes a Locale with no country part; for example, the
        // code "fr" gives a Locale whose language is fr and whose country is empty.
        return new Locale(ReplicaReaderConfigurator.getInstance().getReplicaReaderConfiguration().getLanguageCode());
    }

    public static String getCategoryDividerText(Context context) {
        return "/";
    }

    public static boolean canOnlyDownloadMainReplica() {
        return true;
    }

    public static boolean deleteContentPackagesAfterUpdate(Context context) {
        return false;
    }


    public static int getChannelId(Context context) {
        return 2;
    }


    /**
     * Return true if the bottom bar (navigation) can be hided
     */
    public static boolean isBottomBarHidingEnabled() {
        return false;
    }

    public static boolean isReplicaEnrichmentAvailable(Context context) {
        return true;
    }

    public static boolean showBottomNavCategories() {
        return true;
    }

    public static boolean fontsizeInArticleEnabled(Context context) {
        // The article lightbox toggles start here, and each is read from its own bool resource on
        // every call.
        return context.getResources().getBoolean(R.bool.alb_enable_font_size_button);
    }

    public static boolean showArticlesForCurrentPageOnly(Context context) {
        return context.getResources().getBoolean(R.bool.alb_show_articles_for_current_page_only);
    }

    public static boolean showFullImageViewerCaption(Context context) {
        return true;
    }

    public static boolean displayArticleLightboxCategory(Context context) {
        return context.getResources().getBoolean(R.bool.alb_display_category);
    }

    public static boolean useSeparateAlbOnTablet(Context context) {
        return context.getResources().getBoolean(R.bool.alb_use_separate_tablet_template);
    }

    public static boolean enableImageRotationOnPhone(Context context) {
        return context.getResources().getBoolean(R.bool.enable_image_rotation_on_phone);
    }
}
