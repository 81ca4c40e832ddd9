/*
 * Static helper that reads and writes the app's settings in a single SharedPreferences file named
 * by PREFS_NAME. Every typed write funnels through setPreference, which picks the editor method
 * from the value's runtime type and commits straight away, while reads call the platform getters
 * with a default chosen per method. Lists of strings are kept as one comma-joined string, a
 * ReplicaLight object is kept as Gson JSON, and an enum is kept by its ordinal. The nested classes
 * only hold key names, so related settings share one naming prefix.
 */
package com.ixtazo.minolix_sdk.old.data.preferences.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.constants.PageDisplayMode;
import com.ixtazo.minolix_sdk.old.utils.model.ReplicaLight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * This class provides functionality for getting and storing settings of applications
 */
public class TWPreferencesHelper {

    /**
     * Keys used in the shared preferences
     */
    private static final String TAG = "TWPreferencesHelper";
    public static final String PREFS_NAME = "ds-prefs";
    public static final String UPGRADE_TO_102 = "upgrade_to_102";
    public static final String NEWSSTAND_SETTING_ENABLED = "newsstand_manually_status_changed";
    public static final String NEWSSTAND_COMPLETED_CONTENTPACKAGE_ID = "newsstand_completed_content_package_id";
    public static final String KEY_GOOGLEANALYTICS = "enableGAnalytics";
    public static final String SERVICE_ALERT = "opensession_service_alert";
    public static final String C2DM_REGISTRATION_DEVICE_TOKEN = "c2dm_registration_device_token";
    /**
     * Returned by getIntvalueWithoutDefault when the key couldn't be found in the preferences.
     */
    public static final int INT_VALUE_NOT_PRESENTED = -99999;

    public static final String SAVED_CONFIRMATIONS = "saved_confirmations";

    /**
     * Values for the preferred PDF/Tablet reader setting.
     */
    public static final int PREFERED_TABLET = 0;
    public static final int PREFERED_PDF = 1;

    /**
     * Every read and write opens the same file in mode 0, which is MODE_PRIVATE, so all helpers
     * here see one shared store.
     */
    private static SharedPreferences getSettings(Context context) {
        return context.getSharedPreferences(PREFS_NAME, 0);
    }

    /**
     * The value comes before the key in the parameter list, unlike setPreference, which takes the
     * key first.
     */
    public static void saveStringValue(Context context, String value, String ressourceId) {
        setPreference(context, ressourceId, value);
    }

    public static String getStringValue(Context context, String ressourceId) {
        return getSettings(context).getString(ressourceId, null);
    }

    public static void saveBooleanValue(Context context, Boolean value, String ressourceId) {
        setPreference(context, ressourceId, value);
    }

    /**
     * A key that was never written reads as false here, as true in the next two getters, so the
     * getter chosen decides what a fresh install sees.
     */
    public static Boolean getBooleanValue(Context context, String ressourceId) {
        return getSettings(context).getBoolean(ressourceId, false);
    }

    public static Boolean getBooleanValueDefaultTrue(Context context, String ressourceId) {
        return getSettings(context).getBoolean(ressourceId, true);
    }

    public static Boolean getSettingsBooleanValue(Context context, String ressourceId) {
        return getSettings(context).getBoolean(ressourceId, true);
    }

    public static void saveIntValue(Context context, int value, String ressourceId) {
        setPreference(context, ressourceId, value);
    }

    public static int getIntvalue(Context context, String ressourceId) {
        return getSettings(context).getInt(ressourceId, 0);
    }

    /**
     * Lets callers tell "never stored" apart from a stored 0, since a missing key returns
     * INT_VALUE_NOT_PRESENTED instead of 0.
     */
    public static int getIntvalueWithoutDefault(Context context, String ressourceId) {
        return getSettings(context).getInt(ressourceId, INT_VALUE_NOT_PRESENTED);
    }

    public static void saveLongValue(Context context, long value, String ressourceId) {
        setPreference(context, ressourceId, value);
    }

    public static long getLongvalue(Context context, String ressourceId) {
        return getSettings(context).getLong(ressourceId, 0);
    }

    /**
     * The fallback comes from the integer resource default_archive_value, so it can differ per
     * build or resource configuration without any code change.
     */
    public static int getArchiveIntValue(Context context, String ressourceId) {
        return getSettings(context).getInt(ressourceId, context.getResources().getInteger(R.integer.default_archive_value));
    }

    /**
     * The default is the first entry of the phone font size array, parsed as an int, so that entry
     * must be a plain number or parseInt throws NumberFormatException.
     */
    public static int getFontSize(Context context) {
        String[] fontSizeArray = context
                .getResources()
                .getStringArray(R.array.font_size_array_phone);
        return getSettings(context).getInt("pref_fontsize", Integer.parseInt(fontSizeArray[0]));
    }

    /**
     * Reads the same "pref_fontsize" key as getFontSize, so a stored size is shared by phone and
     * tablet, and only the fallback taken from the tablet array differs.
     */
    public static int getFontSizeTablet(Context context) {
        String[] fontSizeArray = context
                .getResources()
                .getStringArray(R.array.font_size_array_tablet);
        return getSettings(context).getInt("pref_fontsize", Integer.parseInt(fontSizeArray[0]));
    }

    /**
     * An unset quality reads as 2.
     */
    public static int getPageQuality(Context context) {
        return getSettings(context).getInt("pref_pagequality", 2);
    }

    /**
     * The object is serialized to a JSON string, because setPreference can only store primitives
     * and strings.
     */
    public static void setReplicaLight(Context context, ReplicaLight replicaLight) {
        setPreference(context, UserPrefs.REPLICA_LIGHT, new Gson().toJson(replicaLight));
    }

    /**
     * Never returns null: with nothing stored, a freshly constructed ReplicaLight is returned,
     * otherwise the stored JSON is parsed back into one.
     */
    public static ReplicaLight getReplicaLight(Context context) {
        String json = getSettings(context).getString(UserPrefs.REPLICA_LIGHT, null);
        if (json == null) {
            return new ReplicaLight();
        } else {
            return new Gson().fromJson(json, ReplicaLight.class);
        }
    }


    /**
     * Returns the region token of the replica API configuration.
     */
    public static String getDownloadToken() {
        // Does not touch the preferences at all and takes no Context, because the token comes from
        // the configurator singleton's API configuration.
        return ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getRegionToken();
    }

    /**
     * Stored under a UserPrefs key; getLiveNewsDownloadToken returns null until this has been
     * called.
     */
    public static void setLiveNewsDownloadToken(Context context, String downloadToken) {
        setPreference(context, UserPrefs.UD_LIVENEWS_DOWNLOAD_TOKEN, downloadToken);
    }

    public static String getLiveNewsDownloadToken(Context context) {
        return getSettings(context).getString(UserPrefs.UD_LIVENEWS_DOWNLOAD_TOKEN, null);
    }

    public static void setSecondaryDownloadToken(Context context, String secondaryDownloadToken) {
        setPreference(context, UserPrefs.UD_SECONDARY_DOWNLOAD_TOKEN, secondaryDownloadToken);
    }

    public static String getSecondaryDownloadToken(Context context) {
        return getSettings(context).getString(UserPrefs.UD_SECONDARY_DOWNLOAD_TOKEN, null);
    }

    public static void setRegioName(Context context, String regioName) {
        setPreference(context, UserPrefs.UD_REGIO_NAME, regioName);
    }

    /**
     * Each constant carries a fixed numeric key (1 to 3) so it can be stored or sent as an int and
     * mapped back with getFromIndex.
     */
    public static enum MessageTypes {

        PUBLISHER(1), SERVICE(2), MARKETING(3);
        private final int key;

        MessageTypes(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }

        /**
         * Any key outside 1 to 3 maps to PUBLISHER; for example, 0 or 4 both return PUBLISHER, so
         * an unknown number never produces null.
         */
        public static MessageTypes getFromIndex(int key) {
            switch (key) {
                case 1:
                    return PUBLISHER;
                case 2:
                    return SERVICE;
                case 3:
                    return MARKETING;
                default:
                    return PUBLISHER;
            }
        }
    }

    /**
     * Key names for user, session and account settings; some strings differ from their constant
     * names, so stored data must be looked up by the string value.
     */
    public static class UserPrefs {

        public static final String UD_USER_ID = "UD_USER_ID";
        public static final String UD_LOGGEDIN = "LoggedIn";
        public static final String UD_SUBSCRIPTION_TYPE = "SubscriptionType";
        public static final String UD_SUBSCRIPTION_ID = "SubscriptionID";
        public static final String UD_SUBSCRIPTION_USER_REFERENCE = "SubscriptionUserReference";
        public static final String UD_SUBSCRIPTION_REFERENCE = "SubscriptionReference";
        public static final String UD_SUBSCRIPTION_PASSWORD = "SubscriptionPassword";
        public static final String UD_SUBSCRIPTION_EMAIL = "SubscriptionEmail";
        public static final String UD_SUBSCRIPTION_FIRST_NAME = "SubscriptionFirstName";
        public static final String UD_SUBSCRIPTION_LAST_NAME = "SubscriptionLastName";
        public static final String AUTHENTICATION_PROVIDERS = "AuthenticationProviders";
        public static final String UD_APIURL = "UD_APIURL";
        public static final String UD_BRANDPREFIX = "UD_BRANDPREFIX";
        public static final String UD_ERTAG = "UD_ERTAG";
        public static final String UD_FORCE_UPDATE = "UD_FORCE_UPDATE";
        public static final String UD_SUGGEST_UPDATE = "UD_SUGGEST_UPDATE";
        public static final String UD_SESSION_ID = "UD_SESSION_ID";
        public static final String UD_REGIO_NAME = "UD_REGIO_NAME";
        public static final String UD_FREECONTENTBUCKETURL = "UD_FREECONTENTBUCKETURL";
        public static final String UD_LIVENEWS_DOWNLOAD_TOKEN = "UD_LIVENEWS_DOWNLOAD_TOKEN";
        public static final String UD_SECONDARY_DOWNLOAD_TOKEN = "UD_SECONDARY_DOWNLOAD_TOKEN";
        public static final String UD_AUTHENTICATION_PROVIDER = "AuthenticationProvider";
        public static final String UD_SUPPORTED_NUMEO = "SupportedNumeo";
        public static final String UD_SUPPORTED_PRODUCTS = "SupportedProducts";
        public static final String UD_PREFERED_READER = "UD_PREFERED_READER";
        public static final String UD_GTM_TAG = "GtmTag";
        public static final String APP_FIRST_START = "ApplicationFirstStart";
        public static final String UD_VALID_ARCHIVE_DAYS = "UD_VALID_ARCHIVE_DAYS";
        public static final String UD_PAGE_DISPLAY_MODE = "UD_PAGE_DISPLAY_MODE";
        /**
         * These message-permission keys use lowercase strings unlike the other UD_ keys, and their
         * values are what the stored entries are found by.
         */
        public static final String UD_ALLOW_ALL_MESSAGES = "all_alerts";
        public static final String UD_ALLOW_PUBLISHER_MESSAGES = "news_alert";
        public static final String UD_ALLOW_SERVICE_MESSAGES = "service_alert";
        public static final String UD_ALLOW_MARKETING_MESSAGES = "marketing_alert";
        public static final String UD_NUMBER_FREE_DOWNLOADS = "UD_NUMBER_FREE_DOWNLOADS";
        public static final String UD_NUMBER_CREDITS = "UD_NUMBER_CREDITS";
        public static final String UD_USER_TECHNICAL = "UD_USER_TECHNICAL";
        public static final String UD_USER_PREVIEW = "UD_USER_PREVIEW";
        public static final String REPLICA_LIGHT = "ReplicaLight";
    }

    /**
     * The "DD_" prefix keeps these download keys apart from the "OD_" order keys, even where the
     * constant names match, such as ORDER_ID.
     */
    public static class DownloadPrefs {

        public static final String DOWNLOAD_ID = "DD_DOWNLOAD_ID";
        public static final String ORDER_ID = "DD_ORDER_ID";
        public static final String DOWNLOAD_SERVER = "DD_DOWNLOAD_SERVER";
        public static final String DOWNLOAD_STATUS = "DD_DOWNLOAD_STATUS";
    }

    /**
     * OrderPrefs.ORDER_ID is a different key from DownloadPrefs.ORDER_ID, so an order id written
     * by setOrderPrefs is not the one written by setDownloadPrefs.
     */
    public static class OrderPrefs {

        public static final String CONTENTPACKAGE_ID = "OD_CONTENTPACKAGE_ID";
        public static final String ORDER_ID = "OD_ORDER_ID";
        public static final String PAYMENT_METHOD = "OD_PAYMENT_METHOD";
    }

    /**
     * Returns -1 when no version was ever saved, which separates a first launch from any real
     * version number.
     */
    public static int getLastStartedVersion(Context context) {
        return getSettings(context).getInt(LAST_STARTED_VERSION, -1);
    }

    public static void setLastStartedVersion(Context context, int value) {
        setPreference(context, LAST_STARTED_VERSION, value);
    }

    public static final String LAST_STARTED_VERSION = "last_started_version";

    /**
     * Each of the four values is written and committed by its own setPreference call, so this does
     * four separate synchronous writes rather than one.
     */
    public static void setDownloadPrefs(Context context, int downloadID, int orderID, String status, String server) {
        setPreference(context, DownloadPrefs.DOWNLOAD_ID, downloadID);
        setPreference(context, DownloadPrefs.ORDER_ID, orderID);
        setPreference(context, DownloadPrefs.DOWNLOAD_STATUS, status);
        setPreference(context, DownloadPrefs.DOWNLOAD_SERVER, server);
    }

    /**
     * Get the stored downloadId as a string, persisted in the shared preferences
     */
    public static String getDownloadID(Context context) {
        // The stored int is turned into text, so a missing id comes back as "0" instead of null.
        return String.valueOf(getSettings(context).getInt(DownloadPrefs.DOWNLOAD_ID, 0));
    }

    /**
     * Writes the same DD_DOWNLOAD_ID key as setDownloadPrefs, so whichever ran last decides what
     * getDownloadID returns.
     */
    public static void setDownloadIDForNewsstand(Context context, int downloadID) {
        setPreference(context, DownloadPrefs.DOWNLOAD_ID, downloadID);
    }


    /**
     * Reads the "OD_" order key set by setOrderPrefs, not the download order id, and returns 0
     * when unset.
     */
    public static int getOrderId(Context context) {
        return getSettings(context).getInt(OrderPrefs.ORDER_ID, 0);
    }

    public static void setOrderPrefs(Context context, int contentPackageID, int orderID, String payMethod) {
        setPreference(context, OrderPrefs.CONTENTPACKAGE_ID, contentPackageID);
        setPreference(context, OrderPrefs.ORDER_ID, orderID);
        setPreference(context, OrderPrefs.PAYMENT_METHOD, payMethod);
    }

    /**
     * Dispatches on the runtime type of the boxed value; a Double or any other type, and a null
     * value, match no branch, so the commit runs with no change and any existing entry stays as it
     * was.
     */
    private static void setPreference(Context context, String key, Object value) {

        SharedPreferences.Editor prefsEditor = getSettings(context).edit();
        if (value instanceof Boolean) {
            prefsEditor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            prefsEditor.putFloat(key, (Float) value);
        } else if (value instanceof Integer) {
            prefsEditor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            prefsEditor.putLong(key, (Long) value);
        } else if (value instanceof String) {
            prefsEditor.putString(key, ((String) value));
        }
        // commit writes synchronously on the calling thread, so a value is on disk before this
        // method returns.
        prefsEditor.commit();
    }

    /**
     * Returns the preferred reader, or INT_VALUE_NOT_PRESENTED if none is stored.
     */
    public static int getPreferredReaderVersionWithoutDefault(Context context) {
        // Returns either one of PREFERED_TABLET or PREFERED_PDF as stored, or
        // INT_VALUE_NOT_PRESENTED when the reader was never chosen.
        return TWPreferencesHelper.getIntvalueWithoutDefault(context, TWPreferencesHelper.UserPrefs.UD_PREFERED_READER);
    }

    /**
     * Reads the whole list, appends one body, and writes it back joined with commas; for example,
     * stored "a,b" plus "c" becomes "a,b,c".
     */
    public static void addPendingRequest(Context context, String requestBody) {
        List<String> pendingRequests = getPendingRequests(context);
        pendingRequests.add(requestBody);
        SharedPreferences.Editor prefsEditor = getSettings(context).edit();
        prefsEditor.putString(PENDING_REQUESTS, TextUtils.join(",", pendingRequests));
        prefsEditor.commit();
    }

    public static List<String> getPendingRequests(Context context) {
        String requestList = getSettings(context).getString(PENDING_REQUESTS, null);
        if (requestList != null) {
            String[] pendingRequests = TextUtils.split(requestList, ",");
            // Arrays.asList gives a fixed-size list, so it is copied into a LinkedList so that
            // callers such as addPendingRequest can add to it.
            return new LinkedList<>(Arrays.asList(pendingRequests));
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Passing null to putString removes the entry, so getPendingRequests afterwards takes its null
     * branch and returns an empty list.
     */
    public static void removeAllPendingRequests(Context context) {
        SharedPreferences.Editor prefsEditor = getSettings(context).edit();
        prefsEditor.putString(PENDING_REQUESTS, null);
        prefsEditor.commit();
    }

    public static final String PENDING_REQUESTS = "PENDING_REQUESTS_LIST";
    public static final String LAST_CONTENTPACKAGE_UPDATE = "LastContentPackageUpdate";
    public static final String LAST_SESSION_UPDATE = "LastSessionUpdate";
    public static final String ADDITIONAL_DOWNLOAD_TOKENS = "ADDITIONAL_DOWNLOAD_TOKENS";

    /**
     * The date is stored as epoch milliseconds from getTime, so it is read back with millisecond
     * precision only.
     */
    public static void saveLastContentPackageUpdate(Date date, Context context) {
        SharedPreferences.Editor prefsEditor = getSettings(context).edit();
        prefsEditor.putLong(LAST_CONTENTPACKAGE_UPDATE, date.getTime());
        prefsEditor.commit();
    }

    public static Date getLastContentPackageUpdate(Context context) {
        // With nothing stored this returns Date(0), the epoch, which compares earlier than any
        // real update time.
        return new Date(getSettings(context).getLong(LAST_CONTENTPACKAGE_UPDATE, 0));
    }

    public static void saveLastSessionUpdateDate(Date date, Context context) {
        SharedPreferences.Editor prefsEditor = getSettings(context).edit();
        prefsEditor.putLong(LAST_SESSION_UPDATE, date.getTime());
        prefsEditor.commit();
    }

    public static Date getLastSessionUpdateDate(Context context) {
        return new Date(getSettings(context).getLong(LAST_SESSION_UPDATE, 0));
    }

    /**
     * Same comma format as the pending requests; if an empty list was saved, the stored string is
     * empty and splitting it gives an empty list, not one empty token.
     */
    public static List<String> getAdditionalDownloadTokens(Context context) {
        String additionalTokens = getSettings(context).getString(ADDITIONAL_DOWNLOAD_TOKENS, null);
        if (additionalTokens != null) {
            String[] pendingRequests = TextUtils.split(additionalTokens, ",");
            return new LinkedList<>(Arrays.asList(pendingRequests));
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Overwrites the whole stored list each time; an empty list is stored as an empty string,
     * which getAdditionalDownloadTokens reads back as an empty list.
     */
    public static void saveAdditionalDownloadTokens(Context context, List<String> additionalTokens) {
        SharedPreferences.Editor prefsEditor = getSettings(context).edit();
        prefsEditor.putString(ADDITIONAL_DOWNLOAD_TOKENS, TextUtils.join(",", additionalTokens));
        prefsEditor.commit();
    }

    /**
     * Uses the default-true getter, so this stays true until saveFirstStartValue stores false.
     */
    public static boolean isFirstStart(Context context) {
        return TWPreferencesHelper.getSettingsBooleanValue(context, UserPrefs.APP_FIRST_START);
    }

    public static void saveFirstStartValue(Context context, boolean value) {
        TWPreferencesHelper.saveBooleanValue(context, value, UserPrefs.APP_FIRST_START);
    }

    public static void removePreference(Context context, String name) {
        SharedPreferences.Editor prefsEditor = getSettings(context).edit();
        prefsEditor.remove(name);
        prefsEditor.commit();
    }

    /**
     * Paired with isNewsstandSettingEnabled, which treats a never-saved value as enabled.
     */
    public static void saveNewsstandSettingValue(Context context, boolean value) {
        TWPreferencesHelper.saveBooleanValue(context, value, NEWSSTAND_SETTING_ENABLED);
    }

    public static boolean isNewsstandSettingEnabled(Context context) {
        return TWPreferencesHelper.getBooleanValueDefaultTrue(context, NEWSSTAND_SETTING_ENABLED);
    }

    public static void saveNewsstandCompletedContentPackageID(Context context, long contentPackageID) {
        TWPreferencesHelper.saveLongValue(context, contentPackageID, NEWSSTAND_COMPLETED_CONTENTPACKAGE_ID);
    }

    public static long getNewsstandCompletedContentPackageID(Context context) {
        // Returns -1 when no completed package id has been saved.
        return getSettings(context).getLong(NEWSSTAND_COMPLETED_CONTENTPACKAGE_ID, -1);
    }

    public static String getRegistrationDeviceToken(Context context) {
        // Unlike most string getters here, a missing token reads as an empty string rather than
        // null.
        return getSettings(context).getString(C2DM_REGISTRATION_DEVICE_TOKEN, "");
    }

    public static void setRegistrationDeviceToken(Context context, String registrationToken) {
        saveStringValue(context, registrationToken, C2DM_REGISTRATION_DEVICE_TOKEN);
    }

    public static boolean isTechnicalUser(Context context) {
        return TWPreferencesHelper.getBooleanValue(context, UserPrefs.UD_USER_TECHNICAL);
    }

    public static boolean isPreviewUser(Context context) {
        return TWPreferencesHelper.getBooleanValue(context, UserPrefs.UD_USER_PREVIEW);
    }

    /**
     * True only when a URL is stored and contains "uat" after lowercasing, so "UAT", "Uat" and
     * "uat" all match; a missing URL gives false.
     */
    public static boolean onUAT(Context context) {
        String apiURL = TWPreferencesHelper.getStringValue(context, TWPreferencesHelper.UserPrefs.UD_APIURL);
        return apiURL != null && apiURL.toLowerCase().contains("uat");
    }

    public static String getRegioName(Context context) {
        return getSettings(context).getString(UserPrefs.UD_REGIO_NAME, null);
    }

    /**
     * An unset value reads as 30 days, which is separate from the resource default used by
     * getArchiveIntValue.
     */
    public static int getValidArchiveDays(Context context) {
        return getSettings(context).getInt(UserPrefs.UD_VALID_ARCHIVE_DAYS, 30);
    }

    public static void saveValidArchiveDays(Context context, int days) {
        saveIntValue(context, days, UserPrefs.UD_VALID_ARCHIVE_DAYS);
    }

    public static PageDisplayMode getPageDisplayMode(Context context) {
        // The mode is stored by ordinal and mapped back through values(), so the enum's
        // declaration order must stay the same for stored values to keep their meaning; unset
        // reads as SINGLE_PAGE.
        int order = getSettings(context).getInt(UserPrefs.UD_PAGE_DISPLAY_MODE, PageDisplayMode.SINGLE_PAGE.ordinal());
        return PageDisplayMode.values()[order];
    }

    public static void savePageDisplayMode(Context context, PageDisplayMode pageDisplayMode) {
        // Stores only the ordinal, which getPageDisplayMode turns back into a constant by its
        // position in values().
        saveIntValue(context, pageDisplayMode.ordinal(), UserPrefs.UD_PAGE_DISPLAY_MODE);
    }
}
