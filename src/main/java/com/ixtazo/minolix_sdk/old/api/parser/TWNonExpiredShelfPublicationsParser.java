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

/**
 * Downloads the non-expired shelf publications for a guid and orders them newest first.
 */
public class TWNonExpiredShelfPublicationsParser {
    private static final String TAG = "TWNonExpiredShelfPublicationsParser";

    private final Context mContext;

    public TWNonExpiredShelfPublicationsParser(Context context) {
        mContext = context;
    }

    /**
     * Returns null when the server reply is null or a JSONException occurs. Parse failures in the
     * list itself surface as TWApiException.
     */
    public List<TWNonExpiredShelfPublicationObject> downloadPublicationList(String guid) throws TWApiException {

        try {
            String urlFinal = ReplicaReaderConfigurator.getInstance().getReplicaApiConfiguration().getApiUrl() + "data/dataservice.svc/GetNonExpiredShelfPublications/" + guid + "?format=json";
            TWApiClient apiClient = new TWApiClient(mContext);
            String stringResult = apiClient.execute(urlFinal, String.class);
            return publicationListFinished(stringResult);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<TWNonExpiredShelfPublicationObject> publicationListFinished(String stringResult) throws TWApiException, JSONException {
        if (stringResult != null) {
            Gson gson = new Gson();
            try {
                // Arrays.asList gives a fixed-size list backed by the array, so sorting works but
                // adding or removing elements throws.
                List<TWNonExpiredShelfPublicationObject> publicationList = Arrays.asList(gson.fromJson(stringResult, TWNonExpiredShelfPublicationObject[].class));
                // Dates are parsed without a zone or fraction, for example "2020-01-31T08:00:00".
                // Input with extra text after that still parses, because parse reads only a
                // prefix. The formatter is created per call, since SimpleDateFormat is not
                // thread-safe.
                final SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                // newest publications first; falls back to comparing the raw date strings
                Collections.sort(publicationList, new Comparator<TWNonExpiredShelfPublicationObject>() {
                    @Override
                    public int compare(TWNonExpiredShelfPublicationObject tWPublicationObject, TWNonExpiredShelfPublicationObject tWPublicationObject2) {
                        Date date1 = null;
                        Date date2 = null;
                        try {
                            date1 = dateFormatter.parse(tWPublicationObject.publicationDate);
                            date2 = dateFormatter.parse(tWPublicationObject2.publicationDate);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // If either date fails to parse, the raw strings are compared in ascending
                        // order, which can be the opposite of the newest-first date order. Two
                        // elements with a null date compare as equal.
                        if (date1 != null && date2 != null) {
                            if (date1.after(date2)) {
                                return -1;
                            } else if (date2.after(date1)) {
                                return 1;
                            }
                        } else if (tWPublicationObject.publicationDate != null && tWPublicationObject2 != null && tWPublicationObject2.publicationDate != null) {
                            return tWPublicationObject.publicationDate.compareToIgnoreCase(tWPublicationObject2.publicationDate);
                        }
                        return 0;
                    }
                });
                return publicationList;
            } catch (Exception exp) {
                Log.e(TAG, "NonExpiredShelfPublication parsing error: " + exp.getMessage());
                // Any Gson or sort failure, including a "Comparison method violates its general
                // contract" error from mixed orderings, is rethrown as TWApiException carrying
                // only the message.
                throw new TWApiException(exp.getMessage());
            }
        }
        return null;
    }
}
