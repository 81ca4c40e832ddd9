/*
 * Holds one URL template per edition type, loaded as JSON from preferences, and fills an issue
 * date into the chosen template. getLocalSupportedNumeo gives the instance and getUrl builds a URL
 * from it. sendRequest fetches a URL on a background thread and only logs the response body.
 */
package com.ixtazo.minolix_sdk.old.api.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class SupportedNumeo {

    @SerializedName("Daily")
    public String daily;

    @SerializedName("Weekend")
    public String weekend;

    @SerializedName("Sunday")
    public String sunday;

    public enum Type {
        DAILY,
        WEEKEND,
        SUNDAY;
    }

    public String getUrl(Type type, String issueDate) {
        String baseUrl;
        // Any type other than DAILY or WEEKEND, including null, falls through to the sunday
        // template.
        if (type == Type.DAILY) {
            baseUrl = this.daily;
        } else if (type == Type.WEEKEND) {
            baseUrl = this.weekend;
        } else {
            baseUrl = this.sunday;
        }

        String url = null;

        if (baseUrl != null) {
            // Pattern.quote makes the brackets match literally, and every occurrence is replaced;
            // for example, ".../[date_parution]/page" with issueDate D becomes ".../D/page". A
            // null template leaves the result null.
            url = baseUrl.replaceAll(
                    Pattern.quote("[date_parution]"),
                    issueDate);
        }

        return url;
    }

    public static SupportedNumeo getLocalSupportedNumeo(Context context) {
        String jsonString = TWPreferencesHelper.getStringValue(context, "SupportedNumeo");
        // With no stored JSON, an empty instance is returned; all its templates are null, so
        // getUrl returns null for every type.
        if (jsonString != null) {
            Gson gson = new Gson();
            SupportedNumeo supportedNumeo = gson.fromJson(jsonString, SupportedNumeo.class);
            return supportedNumeo;
        } else {
            return new SupportedNumeo();
        }
    }

    public void sendRequest(final String url) {
        // The request runs on a new thread so it does not block the caller. Nothing is returned to
        // the caller, and any failure is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    URL numeoUrl = new URL(url);
                    urlConnection = (HttpURLConnection) numeoUrl.openConnection();
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                    String res = IOUtils.toString(in);
                    Log.d("SupportedNumeo", res);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (urlConnection != null) {
                        // Disconnect runs on both success and failure, as long as a connection was
                        // opened.
                        urlConnection.disconnect();
                    }
                }
            }
        }).start();
    }
}
