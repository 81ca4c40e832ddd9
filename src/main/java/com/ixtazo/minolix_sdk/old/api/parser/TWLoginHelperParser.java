/*
 * Validates a subscriber against the session service in three ways: by email and password, by a
 * subscription token, or by the stored in-app subscription ID. Each way posts JSON to an endpoint
 * under the configured API URL through TWApiClient. On a success status, each method copies the
 * returned subscription fields into local storage through TWLoginHelper and returns true. A
 * failure status raises TWApiException built from the response's status message, after first
 * logging the user out when that message is E21. A null response or a JSON error yields false
 * rather than an exception, so callers must treat a rejected login and an unusable response
 * differently.
 */
package com.ixtazo.minolix_sdk.old.api.parser;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.old.api.TWApiClient;
import com.ixtazo.minolix_sdk.old.api.helper.TWLoginHelper;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the Context, and each call creates its own TWApiClient, so an instance keeps no state
 * between validations.
 */
public class TWLoginHelperParser {
    private static final String TAG = "TWLoginHelperParser";

    private final Context mContext;

    public TWLoginHelperParser(Context context) {
        mContext = context;
    }


    /**
     * Adds email, password and the optional provider to the client's default request fields and
     * posts them to Validate_Subscription. Only JSONException is caught here, so a TWApiException
     * from the failure branch, or any runtime exception, reaches the caller. A JSON error,
     * including a missing required key in a success response, makes the method return false.
     */
    public boolean validateUser(String userName, String passWord, String AuthenticationProvider, boolean isSubscriptionNumberValue, boolean refreshEntitlements) throws TWApiException {
        // The email and password are persisted before the request is sent, so they stay stored
        // whatever the outcome.
        TWLoginHelper.storeUserEmailAndPassword(mContext, passWord, userName);

        TWApiClient mApiClient = new TWApiClient(mContext);
        JSONObject jsonPostObject;
        try {
            jsonPostObject = mApiClient.getDefaultJsonPostObject();
            jsonPostObject.put("Email", userName);
            jsonPostObject.put("Password", passWord);

            Log.d(TAG, "ForceRefresh: " + refreshEntitlements);

            // When no provider is given, the key is left out of the body rather than sent as null.
            if (AuthenticationProvider != null) {
                jsonPostObject.put("AuthenticationProvider", AuthenticationProvider);
            }

            // the password is masked so it never reaches the log
            JSONObject loggedPostObject = new JSONObject(jsonPostObject.toString());
            loggedPostObject.put("Password", "***");
            Log.e(TAG, "jsonPostObject " + loggedPostObject);
            // If the client returns null, both branches below are skipped and the method returns
            // false.
            JSONObject jsonResultObject = mApiClient.execute(ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getApiUrl(), "Session/SessionService.svc/json/Validate_Subscription", jsonPostObject);

            Log.e(TAG, "jsonResult " + jsonResultObject);

            if ((jsonResultObject != null) && (jsonResultObject instanceof JSONObject)) {


                // Status is compared case-insensitively against both spellings, so "Success",
                // "SUCCESS" and "succes" all count as success. Any other value takes the failure
                // branch, and a missing Status key throws JSONException, which leads to false.
                if (jsonResultObject.getString("Status").equalsIgnoreCase("success") | jsonResultObject.getString("Status").equalsIgnoreCase("succes")) {

                    // SubscriptionID, SubscriptionType and both reference fields are required: if
                    // any of them is absent, getInt or getString throws and nothing is stored. The
                    // name fields are optional and become null when they are absent or JSON null.
                    int subscriptionID = jsonResultObject.getInt("SubscriptionID");
                    String subscriptionFirst = null;
                    if (!jsonResultObject.isNull("SubscriptionFirstName")) {
                        subscriptionFirst = jsonResultObject.getString("SubscriptionFirstName");
                    }
                    String subscriptionLast = null;
                    if (!jsonResultObject.isNull("SubscriptionLastName")) {
                        subscriptionLast = jsonResultObject.getString("SubscriptionLastName");
                    }
                    String subscriptionType = jsonResultObject.getString("SubscriptionType");

                    String mSuscriptionReference = jsonResultObject.getString("SubscriptionReference");
                    String mSubscriptionUserReference = jsonResultObject.getString("SubscriptionUserReference");

                    TWPreferencesHelper.getStringValue(mContext, "GtmTag");

                    // The provider stored here is the one passed in, not one read from the
                    // response.
                    TWLoginHelper.storeUserCredentials(mContext, subscriptionID, subscriptionFirst, subscriptionLast, subscriptionType, AuthenticationProvider, mSuscriptionReference, mSubscriptionUserReference);

                    return true;


                } else {

                    // On failure, StatusMessage must be present; without it, the JSONException
                    // path returns false instead of throwing.
                    String statusmessage = jsonResultObject.getString("StatusMessage");


                    // E21 clears the local session before the exception is thrown, so the caller
                    // receives the error with the user already logged out.
                    if (statusmessage.equalsIgnoreCase("E21")) {
                        TWLoginHelper.logoutUser(mContext); // logout

                    }
                    String customStatusMessage = null;
                    // When CustomStatusMessage is present, the exception carries both the status
                    // message and that text; otherwise it carries the status message alone.
                    if (jsonResultObject.has("CustomStatusMessage")) {
                        customStatusMessage = jsonResultObject.getString("CustomStatusMessage");
                    }
                    if (customStatusMessage != null) {
                        throw new TWApiException(jsonResultObject.getString("StatusMessage"), customStatusMessage);
                    } else {
                        throw new TWApiException(statusmessage);
                    }



                }


            }

        } catch (JSONException e) {

            e.printStackTrace();

        }
        return false;
    }

    /**
     * Builds its own body instead of the client's default object, holding the token, the stored
     * session and user ids, the download token, the configured subscription type, the app version
     * and the device identifier. Unlike validateUser, it catches every Exception and rethrows only
     * TWApiException, so runtime failures also end in false.
     */
    public boolean validateToken(String token, String AuthenticationProvider, boolean isSubscriptionNumberValue, boolean refreshEntitlements) throws TWApiException {

        TWApiClient mApiClient = new TWApiClient(mContext);

        JSONObject jsonPostObject;
        try {


            // A failed version lookup is printed and ignored, and the request is still sent with
            // the initial version value.
            String version = "";
            try {
                PackageManager manager = mContext.getPackageManager();
                PackageInfo info = manager.getPackageInfo(mContext.getPackageName(), 0);
                version = info.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }

            jsonPostObject = new JSONObject();
            jsonPostObject.put("SubscriptionToken", token);
            jsonPostObject.put("SessionId", TWPreferencesHelper.getIntvalue(mContext, "UD_SESSION_ID"));
            jsonPostObject.put("UserId", TWPreferencesHelper.getIntvalue(mContext, "UD_USER_ID"));
            jsonPostObject.put("DownloadToken", TWPreferencesHelper.getDownloadToken());
            jsonPostObject.put("SubscriptionType", ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getSubscriptionType());
            jsonPostObject.put("Version", version);
            jsonPostObject.put("Device", TWUtils.deviceIdentifier(mContext));


            JSONObject jsonResultObject = mApiClient.execute(ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getApiUrl(), "Session/SessionService.svc/json/ValidateSubscriptionToken", jsonPostObject);

            Log.e(TAG, "jsonResult " + jsonResultObject);

            if ((jsonResultObject != null) && (jsonResultObject instanceof JSONObject)) {


                if (jsonResultObject.getString("Status").equalsIgnoreCase("success") | jsonResultObject.getString("Status").equalsIgnoreCase("succes")) {

                    int subscriptionID = jsonResultObject.getInt("SubscriptionID");
                    String subscriptionFirst = null;
                    if (!jsonResultObject.isNull("SubscriptionFirstName")) {
                        subscriptionFirst = jsonResultObject.getString("SubscriptionFirstName");
                    }
                    String subscriptionLast = null;
                    if (!jsonResultObject.isNull("SubscriptionLastName")) {
                        subscriptionLast = jsonResultObject.getString("SubscriptionLastName");
                    }
                    String subscriptionType = jsonResultObject.getString("SubscriptionType");

                    String mSuscriptionReference = jsonResultObject.getString("SubscriptionReference");
                    String mSubscriptionUserReference = jsonResultObject.getString("SubscriptionUserReference");

                    TWPreferencesHelper.getStringValue(mContext, "GtmTag");



                    TWLoginHelper.storeUserCredentials(mContext, subscriptionID, subscriptionFirst, subscriptionLast, subscriptionType, AuthenticationProvider, mSuscriptionReference, mSubscriptionUserReference);

                    return true;


                } else {
                    String statusmessage = jsonResultObject.getString("StatusMessage");


                    // Failure handling matches validateUser: E21 logs out first, then the status
                    // is thrown.
                    if (statusmessage.equalsIgnoreCase("E21")) {

                        TWLoginHelper.logoutUser(mContext); // logout
                    }
                    String customStatusMessage = null;
                    if (jsonResultObject.has("CustomStatusMessage")) {
                        customStatusMessage = jsonResultObject.getString("CustomStatusMessage");
                    }
                    if (customStatusMessage != null) {
                        throw new TWApiException(jsonResultObject.getString("StatusMessage"), customStatusMessage);
                    } else {
                        throw new TWApiException(statusmessage);
                    }



                }
            }



        }catch (TWApiException e)
        {
            // This rethrow comes before the general handler below, which would otherwise turn the
            // server's rejection into a plain false.
            throw e;
        }

        catch (Exception e) {

            e.printStackTrace();

        }
        return false;
    }

    /**
     * Revalidates the stored subscription ID as a GOOGLE subscription through the same
     * Validate_Subscription endpoint used for password login. On success, only the ID and type are
     * passed on, to storeInAppSubscriptionCredentials.
     */
    public boolean validateInAppSubscription() throws TWApiException {

        TWApiClient mApiClient = new TWApiClient(mContext);
        JSONObject jsonPostObject;
        try {
            jsonPostObject = mApiClient.getDefaultJsonPostObject();
            jsonPostObject.put("SubscriptionId", TWLoginHelper.getSubscriptionID(mContext));
            jsonPostObject.put("SubscriptionType", "GOOGLE");


            Log.e(TAG, "validateInAppSubscription!! jsonPostObject " + jsonPostObject);
            JSONObject jsonResultObject = mApiClient.execute(ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getApiUrl(), "Session/SessionService.svc/json/Validate_Subscription", jsonPostObject);
            Log.e(TAG, "validateInAppSubscription!! jsonResult " + jsonResultObject);

            if ((jsonResultObject != null) && (jsonResultObject instanceof JSONObject)) {

                if (jsonResultObject.getString("Status").equalsIgnoreCase("success") | jsonResultObject.getString("Status").equalsIgnoreCase("succes")) {

                    int subscriptionID = jsonResultObject.getInt("SubscriptionID");
                    String subscriptionType = jsonResultObject.getString("SubscriptionType");

                    TWLoginHelper.storeInAppSubscriptionCredentials(mContext, subscriptionID, subscriptionType);

                    return true;

                } else {

                    String statusmessage = jsonResultObject.getString("StatusMessage");

                    if ((statusmessage != null) && (statusmessage.equalsIgnoreCase("E21"))) {
                        TWLoginHelper.logoutUser(mContext); // logout
                    }

                    // The message joins the status message and the status. For example,
                    // StatusMessage "E21" with Status "failed" gives "E21 - failed", and in that
                    // case the logout above has already run.
                    throw new TWApiException(jsonResultObject.getString("StatusMessage") + " - " + jsonResultObject.getString("Status"));

                }

            }

        } catch (JSONException e) {

            e.printStackTrace();

        }
        return false;
    }
}
