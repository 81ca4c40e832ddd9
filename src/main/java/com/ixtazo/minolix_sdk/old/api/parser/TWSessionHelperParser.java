/*
 * Builds an OpenSession request from device, app and stored user data, posts it through
 * TWApiClient, and turns the JSON reply into stored state. openNewSession gathers the parameters
 * and passes the reply to openNewSessionFinished. That method reads user profiles, credits, update
 * flags, URLs, channel products and publication titles, and writes them under TWPreferencesHelper
 * keys. The first publication title's front list goes to insertFrontlistInDatabase, which replaces
 * the "image/front" rows of the greenDAO content item table and clears the front list image
 * folder. The stored user id is sent in the request and then overwritten from the reply, so each
 * session carries the previous one's user.
 */
package com.ixtazo.minolix_sdk.old.api.parser;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.internal.MinolixSDKInternal;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;
import com.ixtazo.minolix_sdk.old.api.TWApiClient;
import com.ixtazo.minolix_sdk.old.api.model.TWChannelProduct;
import com.ixtazo.minolix_sdk.old.api.model.TWChannelProducts;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.data.database.dao.ContentItemDao;
import com.ixtazo.minolix_sdk.old.data.database.model.ContentItem;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;
import com.ixtazo.minolix_sdk.old.utils.helper.HomeImagesHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens a session with the Minolix API and copies the reply's user, app, product and front-list data
 * into preferences and the content item table.
 */
public class TWSessionHelperParser {

    /**
     * Log tag for the debug output of the session reply and of the API URL comparison.
     */
    private static final String TAG = "TWSessionHelperParser";

    /**
     * Used for package info, preferences, resources and the image folder; the core session values
     * are written through its application context.
     */
    private final Context mContext;

//############################################
//############# CONSTRUCTORS #################
//############################################

    public TWSessionHelperParser(Context context) {
        this.mContext = context;
    }

//############################################
//########### PUBLIC METHODS ################
//############################################

    /**
     * Opens a new session at the Minolix API
     *
     * @return TRUE if the session opened successfully, FALSE if it didn't
     * @throws TWApiException
     */
    public boolean openNewSession() throws TWApiException{

        try {

            // Initialize the system parameters
            TWApiClient twApiClient = new TWApiClient(mContext);
            String version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            String androidVersion = Build.VERSION.RELEASE;
            // The ANDROID_ID setting is sent as DeviceReference, next to TWUtils' own identifier,
            // which is sent as Device.
            String deviceId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);

            // Get the resolution as the screen size
            int width = 0;
            int height = 0;

            // If the SDK singleton can't give the size, both stay 0 and ScreenSize is sent as
            // "0x0"; otherwise a width of 1080 and a height of 1920 give "1080x1920".
            try{
                width = MinolixSDKInternal.getInstance().getDeviceWidth();
                height = MinolixSDKInternal.getInstance().getDeviceHeight();
            }catch(Exception e){}

            // Initialize the parameters
            JSONObject params = new JSONObject();
            params.put( "Version", version );
            params.put( "OsVersion", androidVersion );
            // Sends the user id stored by the previous successful session; the reply's UserId
            // replaces it near the end of openNewSessionFinished.
            params.put( "UserId", TWPreferencesHelper.getIntvalue( mContext, "UD_USER_ID" ) );
            params.put( "DeviceReference", deviceId );
            params.put( "Device", TWUtils.deviceIdentifier(mContext) );
            params.put( "ScreenSize", width + "x" + height );
            params.put("UserAgent", Build.MANUFACTURER + " " + Build.MODEL);
            params.put("Brand",Build.MANUFACTURER);
            params.put("Model",Build.MODEL);
            params.put("ApplicationName",TWUtils.applicationName());
            params.put("ConfigurationType","Production");

            // Execute the call and gather the response
            JSONObject jsonResponse = twApiClient.execute( ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getApiUrl(), "Session/SessionService.svc/json/OpenSession", params );
            // The request goes to the configured API base URL plus the OpenSession path; the
            // parsed reply decides the result, while a TWApiException from parsing passes on to
            // the caller.
            return openNewSessionFinished( jsonResponse );

        } catch (PackageManager.NameNotFoundException e) {
            // A failed package lookup for versionName, or a failure while building the parameters,
            // is only logged and falls through to false.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

//############################################
//########### PRIVATE METHODS ###############
//############################################

    private boolean openNewSessionFinished( JSONObject repsonse ) throws TWApiException{

        // Returns false for a null reply or a non-null ReturnCode, and true once every value is
        // stored; a missing or mistyped required field raises JSONException, which is rethrown as
        // TWApiException. Preference writes made before the failing field stay in place.
        Log.d(TAG, "openNewSessionFinished "+repsonse);

        // Save the responses results
        if( repsonse != null ) {
            try {
                //A return code other than json null means the session was not opened.
                if(repsonse.get("ReturnCode")!= JSONObject.NULL){
                    return false;
                }

                // All five sections are required: getJSONObject throws on a missing or non-object
                // section, and this happens before anything is stored.
                JSONObject appData = repsonse.getJSONObject("AppData");
                JSONObject sessionInfo = repsonse.getJSONObject("SessionInfo");
                JSONObject appConfigData = repsonse.getJSONObject("AppConfigData");
                JSONObject userData = repsonse.getJSONObject("UserData");
                JSONObject productData = repsonse.getJSONObject("ProductData");

                //Parse UserProfiles
                Iterator<?> keys = userData.keys();

                // Each stays null unless its profile key appears; if a key appears more than once,
                // the last entry wins.
                String supportedProductsValue = null;
                String supportedNumeoValue = null;
                String gtmTagValue = null;

                while( keys.hasNext() ) {

                    //We can have multiple keys one of which is UserProfiles
                    String key = keys.next().toString();
                    // Only the UserProfiles array is walked here; other UserData keys such as
                    // Technical and UserCredits are read by name further down.
                    if(key.equals("UserProfiles")){

                        JSONArray userProfileValues = userData.getJSONArray(key);

                        for(int i = 0;i < userProfileValues.length();i++) {
                            JSONObject userProfileValue = userProfileValues.getJSONObject(i);

                            //Region value is read but not stored
                            if ("Regio".equals(userProfileValue.getString("Key"))) {
                                userProfileValue.getString("Value");
                            }

                            //Keep the supportedProducts value
                            if ("SupportedProducts".equals(userProfileValue.getString("Key"))) {
                                supportedProductsValue= userProfileValue.getString("Value");
                            }

                            //Keep the supportedNumeo value
                            if ("SupportedNumeo".equals(userProfileValue.getString("Key"))) {
                                supportedNumeoValue = userProfileValue.getString("Value");
                            }

                            //Keep the gtmTag value
                            if ("GtmTag".equals(userProfileValue.getString("Key"))) {
                                gtmTagValue = userProfileValue.getString("Value");
                            }
                        }
                    }
                }

                // Stays empty when ErTag is absent or JSON null, and that empty value is compared
                // against the stored one below.
                String erTag = "";

                //Getting erTag json object
                if(appConfigData.has("ErTag") && !appConfigData.isNull("ErTag")) {
                    erTag = appConfigData.getString("ErTag");
                }

                //Only overwrite an already stored erTag when it changed
                String er_tag = TWPreferencesHelper.getStringValue(mContext, "UD_ERTAG");
                if (er_tag != null) {
                    // The comparison ignores case, so a stored "AB" and a received "ab" count as
                    // unchanged and nothing is written.
                    if (!er_tag.toLowerCase().equalsIgnoreCase(erTag)) {
                        TWPreferencesHelper.saveStringValue(mContext, erTag, "UD_ERTAG");
                    }
                }

                //Getting the default urls
                JSONObject defaultUrls = appConfigData.getJSONObject("DefaultUrls");
                if(defaultUrls != null) {
                    // getString throws if ApiUrl is missing, which aborts the whole parse.
                    String newApiUrl = defaultUrls.getString("ApiUrl");

                    String currentApiUrl = ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getApiUrl();
                    Log.d(TAG, "newApiUrl " + newApiUrl + " currentAPiUrl " + currentApiUrl);
                    // The new URL is saved to preferences only when it is non-empty and differs
                    // from the configured URL, ignoring case; the running configuration is not
                    // changed here.
                    if (newApiUrl != null && (newApiUrl.length() > 0  && !newApiUrl.toLowerCase().equalsIgnoreCase(currentApiUrl))) {
                        // update the value from prefs
                        TWPreferencesHelper.saveStringValue(mContext, newApiUrl, "UD_APIURL");
                    }

                    String freeContentBucketUrlNew = defaultUrls.getString("FreeContentBucketUrl");
                    if(freeContentBucketUrlNew!=null && !freeContentBucketUrlNew.isEmpty()) {
                        TWPreferencesHelper.saveStringValue(mContext,freeContentBucketUrlNew, "UD_FREECONTENTBUCKETURL");
                    } else {
                        // When the server sends an empty bucket URL, the free_content_bucket_url
                        // string resource is used instead, so this preference is written on every
                        // pass through this block.
                        String freeContentBucketUrlLocal = mContext.getResources().getString(R.string.free_content_bucket_url);
                        TWPreferencesHelper.saveStringValue(mContext,freeContentBucketUrlLocal, "UD_FREECONTENTBUCKETURL");
                    }
                }

                // Object querying
                int sessionId = sessionInfo.getInt("SessionId");
                int userId = sessionInfo.getInt("UserId");
                boolean userIsTechnical = userData.getBoolean("Technical");
                boolean userIsPreview = userData.getBoolean("Preview");

                int numberFreeDownloads = 0;
                int numberOfCredits = 0;

                // Credit type 1 sets free downloads and type 2 sets credits; other types are
                // ignored. A repeated type keeps its last value, and an absent type leaves 0,
                // which is still stored later.
                JSONArray usercredits = userData.getJSONArray("UserCredits");
                for(int i = 0; i<usercredits.length(); i++){
                    JSONObject creditType = usercredits.getJSONObject(i);
                    int creditTypeId = creditType.getInt("CreditTypeId");
                    int credits = creditType.getInt("Credits");
                    switch(creditTypeId){
                        case 1:
                            numberFreeDownloads = credits;
                            break;
                        case 2:
                            numberOfCredits = credits;
                            break;
                    }
                }

                // 2 different update mechanisms
                boolean forceUpdate = appData.getBoolean( "ForceUpdate");
                boolean suggestUpdate = appData.getBoolean( "AskForUpdate" );

                //Parse communication

                JSONArray communications = appData.getJSONArray("Communication");

                // Only the first communication's Text is stored; an empty array leaves any earlier
                // alert in preferences.
                if(communications !=null && communications.length()>0){
                    JSONObject communication = communications.getJSONObject(0);

                    if(communication != null){
                        String communicationText = communication.getString("Text");

                        //Save value in Shared Preferences
                        TWPreferencesHelper.saveStringValue(mContext, communicationText, "opensession_service_alert");
                    }
                }

                // Process the productdata and store the channel products
	        	/* only products of channel 2 or without a channel are kept */
                JSONArray productArray = productData.getJSONArray("ChannelSubscriptionProducts");

                if (productArray != null) {

                    try {

                        Gson gson = new Gson();

                        TWChannelProducts channelProductsObject = new TWChannelProducts();

                        List<TWChannelProduct> channelProducts = new ArrayList<>();

                        for(int i=0; i<productArray.length(); i++) {

                            JSONObject productObject = productArray.getJSONObject(i);

                            // && binds tighter than ||, so an item is kept when its ChannelId
                            // string is "2" or when it has no ChannelId at all; an item with
                            // ChannelId "5" is dropped.
                            if (productObject.has("ChannelId") && productArray.getJSONObject(i).getString("ChannelId").equals("2") || !productArray.getJSONObject(i).has("ChannelId") ) {
                                TWChannelProduct channelProductObject = new TWChannelProduct(productArray.getJSONObject(i));
                                channelProducts.add(channelProductObject);
                            }

                        }

                        channelProductsObject.setChannelProducts(channelProducts);

                        // Gson turns the wrapper and its kept products into one JSON string, which
                        // is stored under channelProducts.
                        String json = gson.toJson(channelProductsObject);

                        TWPreferencesHelper.saveStringValue(mContext,json,"channelProducts");

                    } catch(JSONException exc) {
                        // A malformed product aborts only this block: channelProducts keeps its
                        // earlier value and parsing of the rest of the reply continues.
                        exc.printStackTrace();
                    }

                }

                //parse all FrontLists from PublicationTitles items
                JSONArray publicationTitles = appConfigData.getJSONArray("PublicationTitles");

                // Only the first publication title's front list feeds the content item table; the
                // loop below stores per-title values for every title.
                if(publicationTitles.length()>0){
                    JSONObject publicationTitle = publicationTitles.getJSONObject(0);
                    JSONObject lastContentPackage = publicationTitle.getJSONObject("LastContentPackage");

                    // These checks stop a JSON null FrontList from reaching the database step;
                    // getJSONObject on the next line still throws if FrontList is present but not
                    // an object.
                    if(lastContentPackage.isNull("FrontList") == false && lastContentPackage.get("FrontList")!=null){
                        JSONArray contentItems = lastContentPackage.getJSONObject("FrontList").getJSONArray("ContentItems");
                        if(contentItems!=null && contentItems.length()>0) {
                            insertFrontlistInDatabase(contentItems);
                        }
                    }

                    for(int i=0;i<publicationTitles.length();i++) {
                        JSONObject pubTitle = publicationTitles.getJSONObject(i);

                        JSONObject pubTitleLastCP = pubTitle.getJSONObject("LastContentPackage");

                        // Each per-title key ends with the title's DownloadToken, so token "abc"
                        // gives "FrontListCPIDForDTokenabc" and titles don't overwrite each other.
                        String downloadToken = pubTitle.getString("DownloadToken");

                        //if i have an object and not null
                        if(pubTitleLastCP.getClass().equals(JSONObject.class)) {

                            //CPId
                            int contentPackageId = pubTitleLastCP.getInt("ContentPackageId");
                            // A content package id of 0 is not stored, which leaves any earlier
                            // value under that key.
                            if(contentPackageId != 0) {
                                String cpidKey = "FrontListCPIDForDToken" + downloadToken;
                                TWPreferencesHelper.saveIntValue(mContext, contentPackageId, cpidKey);
                            }

                            //Thumb ID
                            int thumbId = pubTitleLastCP.getInt("ThumbnailId");
                            if(contentPackageId != 0) {
                                String thumbIdKey = "FrontListThumbIDForDToken" + downloadToken;
                                TWPreferencesHelper.saveIntValue(mContext,thumbId,thumbIdKey);
                            }

                            //check for a valid FrontList object
                            if(pubTitleLastCP.isNull("FrontList") == false) {

                                JSONObject frontList = pubTitleLastCP.getJSONObject("FrontList");
                                if (frontList != null) {
                                    //PBId
                                    int publicationId = 0;
                                    JSONArray publications = frontList.getJSONArray("Publications");
                                    // Only the first publication's id is used; with no
                                    // publications the id stays 0 and nothing is stored.
                                    if (publications != null && publications.length() > 0) {
                                        JSONObject publicationObj = publications.getJSONObject(0);
                                        publicationId = publicationObj.getInt("PublicationId");
                                    }
                                    if (publicationId != 0) {
                                        String pbIdKey = "FrontListPBIDForDToken" + downloadToken;
                                        TWPreferencesHelper.saveIntValue(mContext, publicationId, pbIdKey);
                                    }

                                }
                            }

                            if(pubTitleLastCP.isNull("PublishTime") == false) {
                                //PublishTime
                                String dateString = pubTitleLastCP.getString("PublishTime");
                                // PublishTime is stored as epoch milliseconds parsed by
                                // JsonDateToDate.
                                Date pbDate = JsonDateToDate(dateString);
                                String pbDateKey = "FrontListPBDateForDToken" + downloadToken;
                                TWPreferencesHelper.saveLongValue(mContext, pbDate.getTime(), pbDateKey);
                            }
                        }
                    }
                }


                // Update the preferences store
                TWPreferencesHelper.saveIntValue(mContext.getApplicationContext(), userId, "UD_USER_ID");
                TWPreferencesHelper.saveIntValue(mContext.getApplicationContext(), sessionId, "UD_SESSION_ID");
                TWPreferencesHelper.saveBooleanValue(mContext.getApplicationContext(), userIsTechnical, "UD_USER_TECHNICAL");
                TWPreferencesHelper.saveBooleanValue(mContext.getApplicationContext(), userIsPreview, "UD_USER_PREVIEW");
                TWPreferencesHelper.saveIntValue(mContext.getApplicationContext(), numberFreeDownloads, "UD_NUMBER_FREE_DOWNLOADS");
                TWPreferencesHelper.saveIntValue(mContext.getApplicationContext(), numberOfCredits, "UD_NUMBER_CREDITS");
                TWPreferencesHelper.saveBooleanValue(mContext.getApplicationContext(), forceUpdate, "UD_FORCE_UPDATE");
                TWPreferencesHelper.saveBooleanValue(mContext.getApplicationContext(), suggestUpdate, "UD_SUGGEST_UPDATE");

                // Also store the last updatedate
                Date now = new Date();
                // Records the time at which this session reply was applied.
                TWPreferencesHelper.saveLastSessionUpdateDate(now,mContext);

                //Saved unconditionally, so a value missing from UserProfiles clears the stored one.
                TWPreferencesHelper.saveStringValue(mContext.getApplicationContext(), supportedProductsValue, "SupportedProducts");

                TWPreferencesHelper.saveStringValue(mContext.getApplicationContext(),supportedNumeoValue, "SupportedNumeo");

                TWPreferencesHelper.saveStringValue(mContext.getApplicationContext(), gtmTagValue, "GtmTag");

                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                throw new TWApiException(e.getMessage());
            }
        }
        return false;
    }

    /**
     * Reads characters 6 to 18 of a "/Date(...)/" string as epoch milliseconds, so
     * "/Date(1234567890123+0000)/" yields 1234567890123. The string must be at least 19 characters
     * long and hold exactly 13 digits there, otherwise substring or Long.valueOf throws.
     */
    private static Date JsonDateToDate(String jsondate)
    {
        long time = Long.valueOf(jsondate.substring(6, 19));
        return new Date(time);
    }

    /**
     * Replaces the stored front list rows with the given items, unless the stored rows already
     * match them by id and position.
     */
    private void insertFrontlistInDatabase(JSONArray contentItems){

        if(contentItems.length()!=0) {

            final ContentItemDao contentItemDao = MinolixSDKInternal.getInstance().getDaoSession().getContentItemDao();
            QueryBuilder<ContentItem> queryBuilder = contentItemDao.queryBuilder();
            // Matches rows whose ContentType is "image/front"; new rows take their type from each
            // item, so later comparisons see only items the server sent with that type.
            WhereCondition condition = ContentItemDao.Properties.ContentType.eq("image/front");
            List<ContentItem> contentItemList = null;
            contentItemList = queryBuilder.where(condition).list();

            //If both lists have the same size and the same contents we don't need to refresh the images.
            if(contentItems.length() == contentItemList.size()){
                boolean differentContentItems=false;

                for(int i=0;i<contentItems.length();i++){
                    try {
                        if(contentItems.getJSONObject(i).getInt("ContentItemId") != contentItemList.get(i).getContentItemId()){
                            differentContentItems = true;
                            break;
                        }
                    } catch (JSONException e) {
                        // An unreadable item is skipped in the comparison, so it doesn't by itself
                        // force a refresh.
                        e.printStackTrace();
                    }
                }
                if(!differentContentItems)
                    return;
            }

            ///Delete the old items
            try{
                // The old front rows are deleted one by one before the image folder is cleared and
                // the new rows are inserted.
                for (ContentItem item : contentItemList) {
                    contentItemDao.delete(item);
                }
            } catch (SQLiteException ex) {
                new TWApiException(ex.getMessage());
            }
            //clean the folder
            File imagesFolder = HomeImagesHelper.frontListImageDirectory(mContext);
            // The front list image folder is removed so that images for the new items are fetched
            // again; a failed delete is only logged.
            try {
                TWUtils.deleteRecursive(imagesFolder);
            } catch (TWApiException e) {
                e.printStackTrace();
            }


            // runInTx runs all the inserts below inside one DaoSession transaction.
            Runnable myRunnable = new Runnable() {

                @Override
                public void run() {
                    for (int i = 0; i < contentItems.length(); i++) {
                        JSONObject contentItem = null;
                        try {
                            contentItem = contentItems.getJSONObject(i);
                            int contentItemID = contentItem.getInt("ContentItemId");
                            String contentType = contentItem.getString("ContentType");
                            // Any existing row with the same id, whatever its type, is deleted
                            // first, so that insert does not collide on the key.
                            if (contentItemDao.load(Long.valueOf(contentItemID)) != null) {
                                contentItemDao.delete(contentItemDao.load(Long.valueOf(contentItemID)));
                            }
                            ContentItem minolixContentItem = new ContentItem(Long.valueOf(contentItemID));
                            minolixContentItem.setContentType(contentType);
                            // Every front item is stored with a ContentID of 0.
                            minolixContentItem.setContentID(Long.valueOf(0));
                            contentItemDao.insert(minolixContentItem);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch(IllegalArgumentException e){
                            // A bad item is logged and skipped, and the rest of the list is still
                            // inserted.
                            e.printStackTrace();
                        }
                    }
                }
            };
            MinolixSDKInternal.getInstance().getDaoSession().runInTx(myRunnable);
        }
    }

}
