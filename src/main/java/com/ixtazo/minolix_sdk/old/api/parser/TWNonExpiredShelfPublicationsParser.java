/*
 * Fetches the non-expired shelf publications for a given identifier and returns them sorted by
 * publication date, newest first. downloadPublicationList builds the request URL and gets the raw
 * response body as a string through TWApiClient. It then hands that body to
 * publicationListFinished, which deserialises it with Gson and sorts it in place. A null body
 * gives null, while a parse or sort failure surfaces as TWApiException.
 */
package com.ixtazo.minolix_sdk.old.api.parser;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.ixtazo.minolix_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.minolix_sdk.old.api.TWApiClient;
import com.ixtazo.minolix_sdk.old.api.model.TWNonExpiredShelfPublicationObject;
import com.ixtazo.minolix_sdk.old.api.model.error.TWApiException;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class TWNonExpiredShelfPublicationsParser {
    private static final String TAG = "TWNonExpiredShelfPublicationsParser";

    private final Context mContext;

    public TWNonExpiredShelfPublicationsParser(Context context) {
        mContext = context;
    }

    public List<TWNonExpiredShelfPublicationObject> downloadPublicationList(String guid) throws TWApiException {

        try {
            // The guid is appended to the path as given; for guid abc, the URL ends in
            // GetNonExpiredShelfPublications/abc?format=json.
            String urlFinal = ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getApiUrl() + "data/dataservice.svc/GetNonExpiredShelfPublications/" + guid + "?format=json";
            TWApiClient apiClient = new TWApiClient(mContext);
            String stringResult = apiClient.execute(urlFinal, String.class);
            return publicationListFinished(stringResult);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, so callers must handle a null list as well as
        // TWApiException.
        return null;
    }

    public List<TWNonExpiredShelfPublicationObject> publicationListFinished(String stringResult) throws TWApiException, JSONException {
        if (stringResult != null) {
            Gson gson = new Gson();
            try {
                // Arrays.asList gives a fixed-size list backed by the parsed array. Sorting works
                // because it only sets elements, but callers cannot add to or remove from the
                // returned list.
                List<TWNonExpiredShelfPublicationObject> publicationList = Arrays.asList(gson.fromJson(stringResult, TWNonExpiredShelfPublicationObject[].class));
                // The pattern has no zone, so times are read in the default time zone.
                // DateFormat.parse(String) ignores text after the matched part, so a value with
                // fractional seconds still parses.
                final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                // newest publications first; falls back to comparing the raw date strings
                Collections.sort(publicationList, new Comparator<TWNonExpiredShelfPublicationObject>() {
                    @Override
                    public int compare(TWNonExpiredShelfPublicationObject tWPublicationObject, TWNonExpiredShelfPublicationObject tWPublicationObject2) {
                        Date date1 = parseDate(tWPublicationObject.publicationDate);
                        Date date2 = parseDate(tWPublicationObject2.publicationDate);
                        // Parsed dates come first, newest first; unparsed strings follow in
                        // ascending order, and null dates come last.
                        if (date1 != null && date2 != null) {
                            // For 2021-05-01T10:00:00 against 2020-12-31T23:59:59, this returns a
                            // negative value, putting the 2021 item first.
                            return date2.compareTo(date1);
                        } else if (date1 != null || date2 != null) {
                            return date1 != null ? -1 : 1;
                        }
                        String raw1 = tWPublicationObject.publicationDate;
                        String raw2 = tWPublicationObject2.publicationDate;
                        if (raw1 != null && raw2 != null) {
                            return raw1.compareToIgnoreCase(raw2);
                        } else if (raw1 != null || raw2 != null) {
                            return raw1 != null ? -1 : 1;
                        }
                        return 0;
                    }

                    // Parses afresh on every comparison, so an unparseable date prints a stack
                    // trace each time it is compared.
                    private Date parseDate(String value) {
                        if (value == null) {
                            return null;
                        }
                        try {
                            return dateFormatter.parse(value);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return null;
                        }
                    }
                });
                return publicationList;
            } catch (Exception exp) {
                Log.e(TAG, "NonExpiredShelfPublication parsing error: " + exp.getMessage());
                // Any Gson or sort failure is rethrown as TWApiException carrying only the
                // message.
                throw new TWApiException(exp.getMessage());
            }
        }
        return null;
    }
}
