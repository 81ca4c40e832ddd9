/*
 * Builds requests to the server API from stored session data and runs each one through
 * RecurrentAndroidQuery. Path-style calls append values to the URL and parse an XML reply, JSON
 * calls post a body and parse the reply, and file downloads run asynchronously and report back
 * through onApiClientListener. Session id, user id, download id and download token are read from
 * TWPreferencesHelper on every call, so they must be saved there before requests are made. The
 * constructor seeds the stored API base URL and assigns the static ADVERTIE_LIVENEWS_URL. Fields,
 * Functions and ContentTypes hold the parameter names, endpoint paths and MIME types that callers
 * combine with these methods.
 */
package com.ixtazo.minolix_sdk.old.api;

import android.content.Context;
import android.content.pm.PackageManager;

import com.androidquery.util.XmlDom;
import com.ixtazo.minolix_sdk.R;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.exposed.model.DownloadType;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;
import com.ixtazo.minolix_sdk.old.utils.TWUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * APIclient that will communicate with the live server
 */

public class TWApiClient {
    public static final String TAG = "TWApiClient";
    private final Context context;
    /**
     * Null until setOnApiClientListener is called; both download callbacks call it directly, so it
     * must be set before downloadAndSaveFile is used.
     */
    private onApiClientListener listener;

    /**
     * Static and reassigned by every constructor, so all instances share one value and the last
     * client built decides it.
     */
    public static String ADVERTIE_LIVENEWS_URL;

    /**
     * Download callbacks: onFileDownload when the query reports success, onFileFailed when it
     * reports failure; the downloaded File itself is not passed on.
     */
    public abstract static class onApiClientListener {
        public abstract void onFileDownload();

        public abstract void onFileFailed();
    }

    /*
     * Constructor
     */
    public TWApiClient(final Context context) {
        // Kept for preference reads, resources and PackageManager lookups in every request method.
        this.context = context;

        // The base URL is written only when none is stored, so a URL already in preferences wins
        // over the configurator's current value.
        if (TWPreferencesHelper.getStringValue(context, "UD_APIURL") == null) {
            TWPreferencesHelper.saveStringValue(context, ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getApiUrl(), "UD_APIURL");
        }

        // Read from a string resource, so the value depends on the app's resources rather than on
        // the stored preferences.
        ADVERTIE_LIVENEWS_URL = context.getResources().getString(R.string.advertise_livenews_url);
    }

    /*
     * Set the listener
     */
    public void setOnApiClientListener(onApiClientListener listener) {
        this.listener = listener;
    }

    public static String getDownloadType(DownloadType type) {
        // Maps a download type to the value sent to the server: FOREGROUND gives "Manual" and both
        // background kinds give "Automatic". Any other constant raises AssertionError, and a null
        // type fails in the switch itself with a NullPointerException.
        switch (type) {
            case FOREGROUND:
                return "Manual";
            case BACKGROUND:
            case CLIENT_MANAGED_BACKGROUND:
                return "Automatic";
            default:
                throw new AssertionError("Unsupported download type");
        }
    }

    /**
     * Build the default fields for a JSON POST object
     */
    public JSONObject getDefaultJsonPostObject() throws TWApiException {
        JSONObject object = new JSONObject();

        try {
            // The version is the versionName of the app's own package, looked up fresh on each
            // call.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

            // Session and user ids go in as JSON numbers, while token, version and device are
            // strings.
            object.put(Fields.SESSION_ID, TWPreferencesHelper.getIntvalue(context, "UD_SESSION_ID"));
            object.put(Fields.USER_ID, TWPreferencesHelper.getIntvalue(context, "UD_USER_ID"));
            object.put(Fields.DOWNLOAD_TOKEN, TWPreferencesHelper.getDownloadToken());
            object.put(Fields.VERSION, versionName);
            object.put(Fields.DEVICE, TWUtils.deviceIdentifier(context));

            return object;
        } catch (JSONException e) {
            // JSON and package lookup failures both become TWApiException carrying only the
            // original message.
            throw new TWApiException(e.getMessage());
        } catch (PackageManager.NameNotFoundException e) {
            throw new TWApiException(e.getMessage());
        }
    }

    /**
     * Build the url for the api request, based on the parameters
     *
     * @param url    base url
     * @param params values appended to the url, separated by slashes
     */
    public String getRequestUri(final String url, List<NameValuePair> params) {
        // Values are joined with "/" but nothing is inserted between url and the first value, so
        // url must already end in a slash; names are ignored and values are appended as given.
        // Example: url "base/GetPublicationPages/" with values "12" and "3" gives
        // "base/GetPublicationPages/12/3". A null or empty list returns url unchanged.
        StringBuffer buffer = new StringBuffer();
        buffer.append(url);

        if (params != null) {
            for (int i = 0; i < params.size(); i++) {
                buffer.append((params.get(i)).getValue());
                if (i != params.size() - 1) buffer.append("/");
            }
        }

        return buffer.toString();
    }

    /**
     * Execute a request without parameters and parse the response
     *
     * @param url            request url
     * @param responseParser type of the response
     */
    public <T> T execute(final String url, final Class<T> responseParser) throws TWApiException {
        // No body or parameters are sent; the parser class decides what type sync() returns.
        RecurrentAndroidQuery<T> rquery = new RecurrentAndroidQuery<T>(context, responseParser, url);

        return rquery.sync();
    }

    /**
     * Posts object as JSON to path + method and parses the reply with responseParser; object is
     * serialized without a null check here, so it must not be null.
     */
    public <T> T execute(final String path, final Class<T> responseParser
            , final String boundary
            , final String method
            , JSONObject object
    ) throws TWApiException {

        Map<String, Object> params = new HashMap<String, Object>();

        try {
            // The whole JSON text goes in under "%entity" as one UTF-8 StringEntity, so it is sent
            // as the request body rather than as form fields; any failure building it becomes a
            // TWApiException.
            params.put("%entity", new StringEntity(object.toString(), "UTF-8"));
        } catch (Exception ex) {
            throw new TWApiException(ex.getMessage());
        }

        // path and method are concatenated with no separator, so one of them has to carry the
        // slash.
        RecurrentAndroidQuery<T> rquery = new RecurrentAndroidQuery<T>(context, responseParser, "application/json", path + method, params, -1);

        return rquery.sync();
    }

    /**
     * Execute an JSONObject post reqest and return a JSONObject
     *
     * @param path   base url
     * @param method function appended to the base url
     * @param object body of the request, may be null
     * @throws TWApiException
     */
    public JSONObject execute(final String path
            , final String method
            , JSONObject object
    ) throws TWApiException {

        // When object is null the map stays empty and the request carries no body, yet the reply
        // is still parsed as a JSONObject.
        Map<String, Object> params = new HashMap<String, Object>();

        // set entity
        if (object != null) {
            try {
                params.put("%entity", new StringEntity(object.toString(), "UTF-8"));
            } catch (Exception ex) {
                throw new TWApiException(ex.getMessage());
            }
        }


        RecurrentAndroidQuery<JSONObject> rquery = new RecurrentAndroidQuery<JSONObject>(context, JSONObject.class, "application/json", path + method, params, -1);

        return rquery.sync();
    }

    /**
     * Execute a request with the parameters appended to the url.
     *
     * @param path  base url
     * @param names parameters
     */
    public XmlDom execute(final String path, final String method, final List<NameValuePair> names) throws TWApiException {
        return execute(path, method, names, false);
    }

    /**
     * Execute a request with the parameters appended to the url.
     *
     * @param path  base url
     * @param names parameters
     */
    public XmlDom execute(final String path, final String method, List<NameValuePair> names
            , final boolean addDownloadId) throws TWApiException {

        // init names
        if (names == null) {
            // A fresh list is made for null input. A non-null list belongs to the caller and has
            // the version, session, user and download entries appended to it, so reusing it for a
            // second call would repeat them.
            names = new ArrayList<NameValuePair>();
        }

        // build the request uri for the query
        StringBuffer buffer = new StringBuffer();
        buffer.append(path);
        buffer.append(method);

        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Order matters because getRequestUri joins values by position: caller values first,
            // then Version, SessionId, UserId, and DownloadId last when requested. Example: method
            // "GetContentPackageList/" with one caller value "7" gives path +
            // "GetContentPackageList/7/<version>/<session>/<user>".
            names.add(new BasicNameValuePair(Fields.VERSION, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            throw new TWApiException(e.getMessage());
        }

        // Create the name value pairs
        names.add(new BasicNameValuePair(Fields.SESSION_ID, String.valueOf(TWPreferencesHelper.getIntvalue(context, "UD_SESSION_ID"))));
        // Ids are stored as ints and turned into strings, so an unset id is sent as whatever
        // number the preferences helper returns for it.
        names.add(new BasicNameValuePair(Fields.USER_ID, String.valueOf(TWPreferencesHelper.getIntvalue(context, "UD_USER_ID"))));

        if (addDownloadId) {
            names.add(new BasicNameValuePair(Fields.DOWNLOAD_ID, TWPreferencesHelper.getDownloadID(context)));
        }

        // Create the uri
        String requestUri = getRequestUri(buffer.toString(), names);

        // INIT Request
        RecurrentAndroidQuery<XmlDom> rquery = new RecurrentAndroidQuery<XmlDom>(context, XmlDom.class, "application/xml", requestUri, null, -1);

        // The reply is requested as application/xml with no extra params and returned unchanged as
        // the parsed XmlDom.
        XmlDom dom = rquery.sync();

        return dom;
    }

    /**
     * Download file from server, either normal or with secured pdf
     *
     * @param path          base url
     * @param method        function appended to the base url
     * @param addDownloadId whether the download id is sent along
     * @param fileDir       target directory
     * @param fileName      target file name
     * @throws TWApiException
     */
    public void downloadAndSaveFile(final String path, String customerId, final String requestSignatureString,
                                    final String pdfPasswordVector, final String fileMethod, final String filePath,
                                    final String method, final boolean addDownloadId
            , File fileDir, String fileName) throws TWApiException {

        // build the request uri for the query
        StringBuffer buffer = new StringBuffer();
        buffer.append(path);
        buffer.append(method);

        // downloadId stays null unless addDownloadId is true, and is passed to FileDescription
        // that way.
        String downloadId = null;
        String sessionId;
        String userId;
        String version = null;

        try {
            // The same package lookup as the other request methods; its failure is rethrown as
            // TWApiException before any download starts.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new TWApiException(e.getMessage());
        }

        sessionId = String.valueOf(TWPreferencesHelper.getIntvalue(context, "UD_SESSION_ID"));
        userId = String.valueOf(TWPreferencesHelper.getIntvalue(context, "UD_USER_ID"));

        if (addDownloadId) {
            downloadId = TWPreferencesHelper.getDownloadID(context);
        }

        // Bundles the caller's customer, signature, password-vector and file values with the
        // session data gathered above; the server values travel here rather than in the URL path.
        RecurrentAndroidQuery.FileDescription fileDescription = new RecurrentAndroidQuery.FileDescription(customerId, requestSignatureString,
                pdfPasswordVector, fileMethod, filePath, version, sessionId, userId, downloadId);

        // Both callbacks forward straight to listener, which is why it has to be set before this
        // method runs.
        RecurrentAndroidQuery.RecurrentQueryListener<File> queryListener = new RecurrentAndroidQuery.RecurrentQueryListener<File>() {
            @Override
            public void onQueryFailure() {
                listener.onFileFailed();
            }

            @Override
            public void onQuerySuccess(File file) {
                listener.onFileDownload();
            }
        };

        // No content type is given, and the URL is only path + method; every other request value
        // goes through fileDescription.
        RecurrentAndroidQuery<File> rquery = new RecurrentAndroidQuery<File>(context, File.class, null, buffer.toString(), null, -1);
        rquery.setListener(queryListener);
        // The download runs asynchronously, so this method has no result of its own; the outcome
        // arrives only through queryListener.
        rquery.downloadAsync(fileDescription, fileDir, fileName);

    }

    /**
     * Holds the fields used in requests
     */
    public static class Fields {
        //common
        public static final String SESSION_ID = "SessionId";
        public static final String USER_ID = "UserId";
        public static final String VERSION = "Version";
        public static final String DEVICE = "Device";
        public static final String FORCE_REFRESH = "ForceRefresh";
        public static final String AUTHENTICATION_PROVIDER = "AuthenticationProvider";

        //subscription
        public static final String SUBSCRIPTION_TOKEN = "SubscriptionToken";
        /**
         * Wire names do not always follow the constant names: this one sends "Email", and the
         * image height and width constants further down send "Height" and "Width".
         */
        public static final String SUBSCRIPTION_EMAIL = "Email";
        public static final String SUBSCRIPTION_PASSWORD = "Password";
        public static final String SUBSCRIPTION_TYPE = "SubscriptionType";
        public static final String SUBSCRIPTION_ID = "SubscriptionId";
        public static final String ITUNES_PRODUCT_ID = "iTunesproductid";

        //download request
        public static final String DOWNLOAD_PUBLICATION_PAGE_ID = "PublicationPageId";
        public static final String DOWNLOAD_PUBLICATION_ID = "PublicationId";
        public static final String DOWNLOAD_CONTENTPACKAGE_ID = "ContentPackageId";
        public static final String DOWNLOAD_CONTENT_ITEM_ID = "ContentItemId";
        /**
         * This is the key the XML execute appends last when addDownloadId is true.
         */
        public static final String DOWNLOAD_ID = "DownloadId";
        public static final String DOWNLOAD_PUBLICATION_STATUS_HISTORY = "DownloadPublicationStatusHistory";
        public static final String DOWNLOAD_STATUS = "DownloadStatus";
        public static final String DOWNLOAD_PAYMENTREFERENCE = "PaymentReference";
        public static final String DOWNLOAD_TYPE = "DownloadType";
        public static final String DOWNLOAD_PAYMENTMETHOD = "PaymentMethod";
        public static final String DOWNLOAD_PUBLICATION_IMAGE_HEIGHT = "Height";
        public static final String DOWNLOAD_PUBLICATION_IMAGE_WIDTH = "Width";
        public static final String DOWNLOAD_PAYMENTCONFIRMATION_REFERENCE = "PaymentConfirmationReference";
        public static final String DOWNLOAD_TOKEN = "DownloadToken";

        //order request
        public static final String ORDER_ID = "OrderId";

    }

    /**
     * Function to easy reach the different functions
     */
    public static class Functions {
        /**
         * Paths ending in "/" can take values straight from getRequestUri, since it adds no slash
         * before the first value; the others end at the method name and are used as complete
         * targets.
         */
        public static final String NEWSSTAND_INFO = "NewsStand/GetNewsStandInfo/";
        public static final String STORE_USER_PROFILES = "Session/SessionService.svc/json/StoreUserProfiles";
        public static final String GET_PROFILES_BY_TYPE = "Session/SessionService.svc/json/GetProfilesByType";
        public static final String VALIDATESUBSCRIPTIONTOKEN = "Session/SessionService.svc/json/ValidateSubscriptionToken";
        public static final String UPDATE_USER = "Session/SessionService.svc/json/UpdateUser";
        public static final String PUBLICATION_PREVIEW = "preview/";
        public static final String PUBLICATION_PDF = "pdf/";
        public static final String PUBLICATION_CONTENTITEM_IMAGE = "image/";
        public static final String CONTENTPACKAGE_LIST = "Data/DataService.svc/GetContentPackageList/";
        public static final String CONTENTPACKAGE_PUBLICATIONS = "GetContentPackagePublications/";
        public static final String PUBLICATION_PAGES = "GetPublicationPages/";
        public static final String PUBLICATION_PAGE_CONTENT = "GetPublicationPageContent/";
        public static final String PUBLICATION_PAGE_CONTENT_ITEMS = "GetPublicationContentItems/";
        public static final String PUBLICATION_PAGE_EXTRA_CONTENT_ITEMS = "GetPublicationPageContentItem/";
        public static final String NON_EXPIRED_SHELF_PUBLICATIONS = "data/dataservice.svc/GetNonExpiredShelfPublications/";
        public static final String REDIRECTOR_SERVICE = "Redirector/RedirectorService.svc/GetRedirection/";
        /**
         * Holds the same path as REDIRECTOR_SERVICE.
         */
        public static final String REDIRECTOR_ADVERTISE = "Redirector/RedirectorService.svc/GetRedirection/";
        public static final String SHARING_TEMPLATES = "Data/DataService.svc/GetSharingTemplate/";
        public static final String REPLICA_SHARE_URL = "Data/DataService.svc/GetProfileValues/WebappReplicaShareUrl";
        public static final String NEXTGEN_SHARE_URL = "Data/DataService.svc/GetProfileValues/WebappNextgenShareUrl";
        public static final String CONFIRM_DOWNLOAD = "Session/SessionService.svc/json/Confirm_Download";
        public static final String VALIDATE_SUBSCRIPTION = "Session/SessionService.svc/json/Validate_Subscription";
        public static final String REQUEST_ORDER = "Session/SessionService.svc/json/Request_Order";
        public static final String REQUEST_DOWNLOAD = "Session/SessionService.svc/json/Request_Download";
        public static final String REQUEST_SUBSCRIPTION = "Session/SessionService.svc/json/Request_Subscription";
        public static final String OPEN_NEW_SESSION = "Session/SessionService.svc/json/OpenSession";
        public static final String PROFILE_REGIO = "Data/DataService.svc/GetProfileValues/Regio";
        public static final String PROFILE_BRANDS = "Data/DataService.svc/GetProfileValues/Brands";
        public static final String PROFILE_INTERSITIAL = "Data/DataService.svc/GetProfileValues/ReplicaInterstital";
        public static final String ADDITIONAL_DOWNLOAD_TOKENS = "Data/DataService.svc/GetProfileValues/AdditionalDownloadTokens";
        public static final String TEASER_LIST = "Data/DataService.svc/GetTeaserList";
        /**
         * A complete address rather than a path relative to a base URL.
         */
        public static final String NOTIFICATION_QUEUE_URL = "http://queue.sdk-vendor.example/MessageService/web/NewsstandFeedback/";

    }

    /**
     * Class to hold content types
     */
    public static class ContentTypes {
        /**
         * Holds only the "image/" prefix, while the other two constants are full MIME types.
         */
        public static final String CONTENT_TYPE_IMAGE = "image/";
        public static final String CONTENT_TYPE_PDF = "application/pdf";
        public static final String CONTENT_TYPE_ZIP = "application/zip";
    }
}
