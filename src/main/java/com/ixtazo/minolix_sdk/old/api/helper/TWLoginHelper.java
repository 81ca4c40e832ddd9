/*
 * Keeps the signed-in subscriber's state in one private SharedPreferences file, and checks that
 * state against the server in the background. The static getters and store methods read and write
 * fixed keys in that file. storeUserCredentials and storeInAppSubscriptionCredentials set LoggedIn
 * to true, and logoutUser clears the keys. An instance holds a Context and one listener. Each
 * authenticate method starts an AsyncTask whose doInBackground calls TWLoginHelperParser and whose
 * onPostExecute reports onLoginResult or onApiException on the main thread. The listener must be
 * set before any authenticate call, because both the results and the missing-credential path call
 * it directly.
 */
package com.ixtazo.minolix_sdk.old.api.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.api.parser.TWLoginHelperParser;

public class TWLoginHelper {

    private final static String TAG = "TWLoginHelper";

    /**
     * Every getter and store method opens the file with this name in MODE_PRIVATE, and a key never
     * written reads back as its getter's default.
     */
    private static final String PREFS_NAME = "login_prefs";

    public static final String SUBSCRIPTIONTYPE_DIGITAL = "DIGITAL";

    public static final String SUBSCRIPTIONTYPE_PAPER = "PAPER";

    /**
     * isLoggedIn checks only this type: a stored GOOGLE type with a nonzero subscription ID counts
     * as logged in without an email, password or token.
     */
    public static final String SUBSCRIPTIONTYPE_GOOGLE = "GOOGLE";

    /**
     * Callback for all three validation tasks; both methods are called from onPostExecute on the
     * main thread. onApiException can receive null when stored credentials or the token are
     * missing, or when the parser returned false without throwing.
     */
    public abstract static class onSubscriptionsHelperListener {

        public abstract void onApiException(TWApiException e);

        public abstract void onLoginResult();
    }

    private final Context mContext;

    /**
     * One listener receives the result of every task this instance starts, so the callback alone
     * does not tell overlapping calls apart.
     */
    private onSubscriptionsHelperListener listener;

    public TWLoginHelper(Context mContext) {
        this.mContext = mContext;
    }

    public void setOnSubscriptionsHelperListener(onSubscriptionsHelperListener listener) {
        this.listener = listener;
    }

    /*
    Validates a User if the combination user/password exists.
    The login is always flagged as manual; the boolean requests a forced refresh.
     */
    public void authenticate(String username, String password, String authenticationProvider, boolean forceRefresh) {

        // The task reads its arguments by position: username, password and provider, then a
        // non-null fourth argument marks the login manual and a non-null fifth sets fromPush. The
        // text "isManual" is only a marker, and forceRefresh false passes null so the task reads
        // false.
        new ValidateTask().execute(username, password, authenticationProvider, "isManual", (forceRefresh) ? "forceRefresh" : null);
    }

    /*
    Validates a logged in user. Checks in stored username and password
     */
    public void authenticateLoggedInUser(boolean fromPush) {
        // Both stored values must be present; otherwise the listener gets onApiException(null) at
        // once and no task starts. A null mContext also lands here, since both getters return null
        // for it.
        if (getEmail(mContext) == null || getPassword(mContext) == null) {
            listener.onApiException(null);
        } else {
            String authenticationProvider = getAuthenticationProvider(mContext);
            // The null fourth argument makes this a non-manual login, and fromPush becomes the
            // fifth argument.
            new ValidateTask().execute(getEmail(mContext), getPassword(mContext), authenticationProvider, null, (fromPush) ? "forceRefresh" : null);
        }
    }

    public void authenticateUserToken(boolean fromPush) {

        // The token comes from the global configuration, not the preferences file. A null token
        // fails at once with onApiException(null).
        if (getAccessToken() == null) {
            listener.onApiException(null);
        } else {
            String authenticationProvider = getAuthenticationProvider(mContext);
            // Four positional arguments here: token, provider, a null manual marker, and the
            // fromPush marker.
            new ValidateTokenTask().execute(getAccessToken(), authenticationProvider, null, (fromPush) ? "forceRefresh" : null);
        }
    }

    /*
        Validates the in-app subscription.
     */
    public void authenticateInAppSubscription() {

        // Passes no arguments; the parser call takes none.
        new ValidateInAppSubscriptionTask().execute();
    }

    /*
    Gets the email of the logged-in user.
     */
    public static String getEmail(Context context) {
        // A null context gives null instead of throwing, which callers treat as "no credentials".
        if (null != context) {
            SharedPreferences loginPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return loginPrefs.getString("SubscriptionEmail", null);
        } else {
            return null;
        }
    }

    /*
    Gets the password of the logged-in user.
     */
    public static String getPassword(Context context) {
        if (null != context) {
            SharedPreferences loginPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return loginPrefs.getString("SubscriptionPassword", null);
        } else {
            return null;

        }
    }

    /*
    Returns the logged in user's subscription type
     */
    public static String getSubscriptionType(Context context) {
        // Unlike getEmail, this getter and several below do not check the context and need a
        // non-null one.
        SharedPreferences loginPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return loginPrefs.getString("SubscriptionType", null);
    }

    /*
    Gets the stored login preference with the given name, may return null.
     */
    public static String getPreference(Context context, String preferenceName) {
        SharedPreferences loginPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return loginPrefs.getString(preferenceName, null);
    }

    /*
    Gets the authentication provider of the logged-in user, may return null for non logged-in users.
     */
    public static String getAuthenticationProvider(Context context) {
        if (null != context) {
            SharedPreferences loginPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            return loginPrefs.getString("AuthenticationProvider", null);
        } else {
            return null;
        }
    }

    /*
        Returns true if a user is logged in with mediaID
     */
    public static boolean isLoggedInWithMediaId(Context context) {
        String authenticationProvider = TWLoginHelper.getAuthenticationProvider(context);

        // The provider match ignores case, so "mediaId" also passes, but isLoggedIn must hold too.
        return (null != authenticationProvider) &&
                authenticationProvider.equalsIgnoreCase("MEDIAID") &&
                TWLoginHelper.isLoggedIn(context);

    }


    /*
    Gets the subscription ID for the logged-in user, returns 0 for non logged-in users.
     */
    public static int getSubscriptionID(Context context) {
        SharedPreferences loginPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // 0 is both the default and what resetUserCredentials writes, so 0 means no subscription;
        // isLoggedIn relies on that for GOOGLE subscriptions.
        return loginPrefs.getInt("SubscriptionID", 0);
    }

    /*
 Gets the subscription reference for the logged-in user, returns an empty string for non logged-in users.
  */
    public static String getSubscriptionReference(Context context) {
        SharedPreferences loginPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // resetUserCredentials writes null here, and SharedPreferences treats putString with null
        // as remove, so after logout this returns "".
        return loginPrefs.getString("SubscriptionReference", "");
    }

    /*
  Gets the Subscription User reference for the logged-in user, returns an empty string for non logged-in users.
   */
    public static String getSubscriptionUserReference(Context context) {
        SharedPreferences loginPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return loginPrefs.getString("SubscriptionUserReference", "");
    }


    /*
    Gets the user's first name.
     */
    public static String getUserFirstName(Context context) {
        SharedPreferences loginPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return loginPrefs.getString("SubscriptionFirstName", null);
    }

    /*
    Gets the user's last name.
     */
    public static String getUserLastName(Context context) {
        SharedPreferences loginPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return loginPrefs.getString("SubscriptionLastName", null);
    }


    /*
    Gets the user's boolean value for key.
     */
    public static boolean getBooleanForKey(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns false for a missing key, which is how isLoggedIn reads an unset LoggedIn flag.
        return preferences.getBoolean(key, false);
    }

    /**
     * The arguments come password first, then email. commit writes synchronously before returning.
     */
    public static void storeUserEmailAndPassword(Context context, String password, String email) {
        SharedPreferences loginPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor loginPrefsEditor = loginPrefs.edit();

        loginPrefsEditor.putString("SubscriptionPassword", password);
        loginPrefsEditor.putString("SubscriptionEmail", email);

        loginPrefsEditor.commit();
    }

    /*
    Gets the access token.
     */
    public static String getAccessToken() {
        // Read from ReplicaReaderConfigurator rather than the preferences file, so logoutUser does
        // not clear it. A non-null value alone makes isLoggedIn return true.
        return ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getAccessToken();
    }

    /**
     * Writes the profile and sets LoggedIn in one commit, but leaves email and password alone;
     * storeUserEmailAndPassword stores those. The useReference argument goes to
     * SubscriptionUserReference.
     */
    public static void storeUserCredentials(Context context, int subscriptionID, String firstName, String lastName, String subscriptionType, String authenticationProvider, String reference, String useReference) {
        SharedPreferences loginPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor loginPrefsEditor = loginPrefs.edit();

        loginPrefsEditor.putInt("SubscriptionID", subscriptionID);
        loginPrefsEditor.putString("SubscriptionFirstName", firstName);
        loginPrefsEditor.putString("SubscriptionLastName", lastName);
        loginPrefsEditor.putString("SubscriptionType", subscriptionType);
        loginPrefsEditor.putString("SubscriptionReference", reference);
        loginPrefsEditor.putString("SubscriptionUserReference", useReference);

        loginPrefsEditor.putBoolean("LoggedIn", true);
        loginPrefsEditor.putString("AuthenticationProvider", authenticationProvider);

        loginPrefsEditor.commit();
    }

    /**
     * Writes only the ID, the type and LoggedIn, so other profile keys keep their earlier values.
     * With type GOOGLE and a nonzero ID, this call alone makes isLoggedIn true.
     */
    public static void storeInAppSubscriptionCredentials(Context context, int subscriptionID, String subscriptionType) {
        Log.w(TAG, "storeInAppSubscriptionCredentials " + subscriptionID + " type " + subscriptionType);

        SharedPreferences loginPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor loginPrefsEditor = loginPrefs.edit();

        loginPrefsEditor.putInt("SubscriptionID", subscriptionID);
        loginPrefsEditor.putString("SubscriptionType", subscriptionType);

        loginPrefsEditor.putBoolean("LoggedIn", true);
        loginPrefsEditor.commit();
    }

    /**
     * Changes only the flag; stored credentials remain, so passing true again restores the
     * logged-in state if email and password are still stored.
     */
    public static void setLoggedIn(boolean isChecked, Context context) {
        SharedPreferences loginPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor loginPrefsEditor = loginPrefs.edit();

        loginPrefsEditor.putBoolean("LoggedIn", isChecked);

        loginPrefsEditor.commit();
    }

    /**
     * Null strings remove their keys, so the getters fall back to their defaults. The ID goes back
     * to 0 and LoggedIn to false, and the access token is not touched.
     */
    private static void resetUserCredentials(Context context) {
        SharedPreferences loginPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor loginPrefsEditor = loginPrefs.edit();

        loginPrefsEditor.putInt("SubscriptionID", 0);
        loginPrefsEditor.putString("SubscriptionFirstName", null);
        loginPrefsEditor.putString("SubscriptionLastName", null);
        loginPrefsEditor.putString("SubscriptionType", null);
        loginPrefsEditor.putString("SubscriptionPassword", null);
        loginPrefsEditor.putString("SubscriptionEmail", null);
        loginPrefsEditor.putString("SubscriptionReference", null);
        loginPrefsEditor.putString("SubscriptionUserReference", null);
        loginPrefsEditor.putString("AuthenticationProvider", null);


        loginPrefsEditor.putBoolean("LoggedIn", false);

        loginPrefsEditor.commit();
    }

    public static boolean isLoggedIn(Context context) {
        if (context == null) {
            return false;
        }
        // In-app path: for example LoggedIn true, ID 42 and type "GOOGLE" returns true even with
        // no email or password stored.
        if (getBooleanForKey(context, "LoggedIn") && TWLoginHelper.getSubscriptionID(context) != 0 && TWLoginHelper.SUBSCRIPTIONTYPE_GOOGLE.equals(TWLoginHelper.getSubscriptionType(context))) {
            return true;
        }

        // && binds tighter than ||, so this is (email and password and LoggedIn) or token. For
        // example, a non-null access token returns true even when LoggedIn is false.
        return getEmail(context) != null && getPassword(context) != null && getBooleanForKey(context, "LoggedIn") || getAccessToken() != null;

    }


    public static String getUserInitials(Context context) {
        String firstInitial = "";
        String lastInitial = "";

        String firstName = getUserFirstName(context);
        String lastName = getUserLastName(context);

        // Names stored as the literal text "null" count as missing. The trim only affects the
        // checks; the initial is the first character of the untrimmed name.
        if (firstName != null && !firstName.trim().equals("null") && firstName.trim().length() > 0) {
            firstInitial = firstName.substring(0, 1);
        }

        if (lastName != null && !lastName.trim().equals("null") && lastName.trim().length() > 0) {
            lastInitial = lastName.substring(0, 1);
        }

        // For example "Anna" and "Berg" give "AB", and a null first name with "Berg" gives "B".
        return firstInitial + lastInitial;
    }

    public static void logoutUser(Context context) {

        resetUserCredentials(context);

    }

    /**
     * Runs validateUser off the main thread. A TWApiException is kept in mException and turned
     * into a false result.
     */
    private class ValidateTask extends AsyncTask<String, Void, Boolean> {
        TWApiException mException;

        @Override
        protected Boolean doInBackground(String... args) {

            try {

                final String username = args[0];
                final String password = args[1];
                final String authenticationProvider = args[2];
                // Any non-null string counts as true, so the argument array must have five
                // elements; both callers pass five.
                final boolean isManual = (args[3] != null) ? true : false;
                final boolean fromPush = (args[4] != null) ? true : false;

                return new TWLoginHelperParser(mContext).validateUser(username, password, authenticationProvider, isManual, fromPush);
            } catch (TWApiException e) {
                mException = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // Success needs both a true result and no stored exception. A plain false result
            // passes null to onApiException.
            if (success && mException == null) {
                listener.onLoginResult();
            } else {
                listener.onApiException(mException);
            }

        }
    }

    /**
     * Same flow as ValidateTask, but it calls validateToken with four positional arguments instead
     * of five.
     */
    private class ValidateTokenTask extends AsyncTask<String, Void, Boolean> {
        TWApiException mException;

        @Override
        protected Boolean doInBackground(String... args) {

            try {

                final String accessToken = args[0];
                final String authenticationProvider = args[1];
                final boolean isManual = (args[2] != null) ? true : false;
                final boolean fromPush = (args[3] != null) ? true : false;

                return new TWLoginHelperParser(mContext).validateToken(accessToken, authenticationProvider, isManual, fromPush);
            } catch (TWApiException e) {
                mException = e;
                return false;
            }
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success && mException == null) {
                listener.onLoginResult();
            } else {
                listener.onApiException(mException);
            }

        }
    }


    /**
     * Same reporting as the other tasks; the parser call takes no arguments.
     */
    private class ValidateInAppSubscriptionTask extends AsyncTask<String, Void, Boolean> {
        TWApiException mException;

        @Override
        protected Boolean doInBackground(String... args) {

            try {
                return new TWLoginHelperParser(mContext).validateInAppSubscription();
            } catch (TWApiException e) {
                mException = e;
                return false;
            }

        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success && mException == null) {
                listener.onLoginResult();
            } else {
                listener.onApiException(mException);
            }

        }
    }
}
