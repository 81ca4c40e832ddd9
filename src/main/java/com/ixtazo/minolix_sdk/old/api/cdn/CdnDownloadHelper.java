/*
 * Obtains and caches one set of CDN download credentials together with the HTTP client that holds
 * their signed cookies. getHttpClientWithFreshSignedCookie builds the request URL from the API
 * base URL and the user, session and download ids stored in preferences, calls the credentials
 * endpoint once, and keeps the pair in a static field that every later caller shares. When the
 * client stored no cookies from that response, the Set-Cookie headers are parsed by parseRawCookie
 * and splitFirst and added to its cookie store by hand. compromiseCredentials clears the cache, so
 * the next caller fetches new credentials with a new client.
 */
package com.ixtazo.minolix_sdk.old.api.cdn;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;

import java.io.InputStream;
import java.util.Date;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.time.DateUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;

public class CdnDownloadHelper {
    private static final String TAG = "CdnDownloadHelper";
    /**
     * Shared cache of credentials and client; null means the next
     * getHttpClientWithFreshSignedCookie call performs a fresh request.
     */
    private static DownloadCredentialsHttpClient sDownloadCredentials;

    /**
     * Dropping the cache, for example after a 403 from the CDN, makes the next caller request a
     * new signed cookie through a newly created client.
     */
    public static void compromiseCredentials() {
        sDownloadCredentials = null;
        Log.d(TAG, "compromiseCredentials()");
    }

    /**
     * Synchronized so that concurrent download workers finding the cache empty trigger only one
     * credentials request; the others wait and receive the same instance. If the request throws,
     * the cache stays null and the next call tries again.
     */
    public static synchronized DownloadCredentialsHttpClient getHttpClientWithFreshSignedCookie(Context context) throws TWApiException {
        if (sDownloadCredentials == null) {
            final HttpClient client = DownloadHelper.createHttpClient();
            final String apiUrl = ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getApiUrl();
            // Session and user ids are stored as ints and turned into strings for the URL path.
            final String sessionId = String.valueOf(TWPreferencesHelper.getIntvalue(context, "UD_SESSION_ID"));
            final String userId = String.valueOf(TWPreferencesHelper.getIntvalue(context, "UD_USER_ID"));
            final String downloadId = TWPreferencesHelper.getDownloadID(context);
            // The same client makes this credentials request and the later file downloads, so
            // cookies received here are sent with CDN requests.
            final DownloadCredentials downloadCredentials = getDownloadCredentialsSync(client, new RequestDownloadInfo(apiUrl, userId, sessionId, downloadId));
            sDownloadCredentials = new DownloadCredentialsHttpClient(downloadCredentials, client);
        }
        return sDownloadCredentials;
    }

    /**
     * @return the input split at the first separator found, or only the input if there is no separator.
     */
    private static String[] splitFirst(String input, char separator) {
        // Example: splitFirst("a=b=c", '=') gives ["a", "b=c"], so an '=' inside the value is
        // kept; "abc" gives ["abc"].
        final int index = input.indexOf(separator);
        if (index >= 0) return new String[] { input.substring(0, index), input.substring(index + 1, input.length()) };
        else return new String[] { input };
    }

    private static BasicClientCookie parseRawCookie(final String rawCookie) {
        // Example: "k=v; Path=/; Secure" splits into "k=v" followed by the attribute segments "
        // Path=/" and " Secure".
        final String[] rawCookieParams = rawCookie.split(";");
        final String[] nameAndValue = splitFirst(rawCookieParams[0], '=');

        // A first segment without '=' cannot supply a name and value, so the whole cookie is
        // rejected.
        if (nameAndValue.length < 2) throw new RuntimeException("Invalid cookie: missing name and value. " + rawCookieParams[0] + " raw cookie:" + rawCookie);

        final String name = nameAndValue[0].trim();
        final String value = nameAndValue[1].trim();
        final BasicClientCookie cookie = new BasicClientCookie(name, value);

        for (int i = 1; i < rawCookieParams.length; i++) {
            final String[] rawCookieParamNameAndValue = rawCookieParams[i].trim().split("=");
            final String paramName = rawCookieParamNameAndValue[0].trim();

            // Attributes without a value are skipped here, so a bare "Secure" never reaches the
            // secure check below; only a form such as "secure=true" sets the flag.
            if (rawCookieParamNameAndValue.length == 1) continue;

            if (paramName.equalsIgnoreCase("secure")) {
                cookie.setSecure(true);
            } else {
                final String paramValue = rawCookieParamNameAndValue[1].trim();
                // The value is parsed with the Date(String) constructor. An expiry already in the
                // past is replaced by now plus 15 minutes, so the cookie is kept for that time
                // instead of being dropped as expired.
                if (paramName.equalsIgnoreCase("expires")) {
                    Date expires = new Date(paramValue);
                    if (expires.before(new Date())) {
                        expires = DateUtils.addMinutes(new Date(), 15);
                    }
                    cookie.setExpiryDate(expires);
                } else if (paramName.equalsIgnoreCase("max-age")) {
                    final long maxAge = Long.parseLong(paramValue);
                    // max-age is given in seconds
                    final Date expires = new Date(System.currentTimeMillis() + maxAge * 1000L);
                    cookie.setExpiryDate(expires);
                } else if (paramName.equalsIgnoreCase("domain")) {
                    cookie.setDomain(paramValue);
                } else if (paramName.equalsIgnoreCase("path")) {
                    cookie.setPath(paramValue);
                } else if (paramName.equalsIgnoreCase("comment")) {
                    cookie.setComment(paramValue);
                } else {
                    // Any other attribute that carries a value, such as "SameSite=Lax", aborts
                    // parsing with a RuntimeException.
                    throw new RuntimeException("Invalid cookie: invalid attribute name. cookie name:" + paramName);
                }
            }
        }

        return cookie;
    }
    /**
     * Runs the credentials GET on the calling thread and maps the JSON body onto
     * DownloadCredentials with Gson. Every failure, including a non-2xx status, a cookie parse
     * error or a failed cast, is rethrown as TWApiException with the original message.
     */
    private static DownloadCredentials getDownloadCredentialsSync(HttpClient client, RequestDownloadInfo requestDownloadInfo) throws TWApiException {
        String apiUrl = requestDownloadInfo.getFullApiUrl();

        final HttpGet get = new HttpGet(apiUrl);
        try {
            // Execute HTTP Get Request

            HttpResponse response = client.execute(get);
            final int statusCode = response.getStatusLine().getStatusCode();

            // Only 2xx counts as success; for example 302 or 401 throws.
            if ((statusCode < 200) || (statusCode >= 300)) {
                throw new TWApiException("Failed status: " + statusCode);
            }

            HttpEntity responseEntity = response.getEntity();
            // The cast expects DownloadHelper.createHttpClient to return a DefaultHttpClient; any
            // other type ends in a ClassCastException that the catch below turns into
            // TWApiException.
            DefaultHttpClient d = (DefaultHttpClient) client;
            Log.d("Get-Cookies", "cookie count: " + d.getCookieStore().getCookies().size());
            // Add the cookies manually when the client did not store them from the response
            if(d.getCookieStore().getCookies().isEmpty()){
                CookieStore cookieStore =  ( (DefaultHttpClient) client ).getCookieStore();
                for (Header currentHeader : response.getHeaders("Set-Cookie")){
                    // Header.toString() produces "Set-Cookie: value"; dropping the first 12
                    // characters, the length of "Set-Cookie: ", leaves the raw cookie string.
                    BasicClientCookie cookie = parseRawCookie(currentHeader.toString().substring(12));
                    cookieStore.addCookie(cookie);
                    Log.d("cookie added", cookie.getName());
                }
                Log.d("Get-Cookie new", "cookie count: " + d.getCookieStore().getCookies().size());
            }

            InputStream instream = responseEntity.getContent();
            final String responseString = IOUtils.toString(instream);
            instream.close();
            // The URL templates pdfPattern, previewPattern and imagePattern that the download
            // service fills in come from this JSON.
            return new Gson().fromJson(responseString, DownloadCredentials.class);
        } catch (Exception e) {
            throw new TWApiException("Failed getDownloadCredentials (" + e.getMessage() + ")");
        }
    }

    private static class RequestDownloadInfo {
        private String apiUrl;
        private String userId;
        private String sessionId;
        private String downloadId;

        public RequestDownloadInfo(String apiUrl, String userId, String sessionId, String downloadId) {
            this.apiUrl = apiUrl;
            this.userId = userId;
            this.sessionId = sessionId;
            this.downloadId = downloadId;
        }

        public String getFullApiUrl() {
            // Example: base "B/", user 7, session 42 and download "d1" give
            // "B/GetDownloadCredentials/7/42/d1"; the base must end with a slash for the path to
            // join correctly.
            return apiUrl + "GetDownloadCredentials/" + userId + "/" + sessionId + "/" + downloadId;
        }
    }

    /**
     * Pairs the credentials with the client holding their cookies; file downloads must go through
     * this client so the signed cookie is sent.
     */
    public static class DownloadCredentialsHttpClient {
        public DownloadCredentials downloadCredentials;
        public HttpClient httpClient;

        public DownloadCredentialsHttpClient(DownloadCredentials downloadCredentials, HttpClient httpClient) {
            this.downloadCredentials = downloadCredentials;
            this.httpClient = httpClient;
        }
    }
}
