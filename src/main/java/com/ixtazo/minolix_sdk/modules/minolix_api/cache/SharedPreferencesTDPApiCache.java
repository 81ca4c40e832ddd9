/*
 * Caches one Serializable response in SharedPreferences under a fixed key. The response is
 * Java-serialized and Base64-encoded, then stored as "validUntilDate@DELIMITER@payload".
 * getSavedResponse splits that string, returns null when the date is missing, unparsable or past,
 * and otherwise deserializes the payload. Every failure reads as a cache miss rather than an
 * exception.
 */
package com.ixtazo.minolix_sdk.modules.minolix_api.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SharedPreferencesTDPApiCache<ResponseType extends Serializable> implements TDPApiCache<ResponseType> {

    private static final String TAG = SharedPreferencesTDPApiCache.class.getSimpleName();

    /**
     * Holds millisecond precision and a zone offset, and hasExpired parses with this same pattern,
     * so a stored date reads back as the same instant.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /**
     * Neither Base64 text nor the formatted date can contain '@', so a well-formed entry always
     * splits into exactly two parts; the string has no regex metacharacters, so split treats it
     * literally.
     */
    private static final String STORED_VALUE_DATE_DELIMITER = "@DELIMITER@";

    private final SharedPreferences sharedPreferences;
    private final String key;
    private final int cacheValidityInHours;

    private final DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);

    public SharedPreferencesTDPApiCache(Context context, String prefsName, String key, int cacheValidityInHours) {
        sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.key = key;
        this.cacheValidityInHours = cacheValidityInHours;

    }

    @Override
    public ResponseType getSavedResponse() {
        // A missing key yields null, which makes both parts null and hasExpired true, so the
        // method returns null before any decoding.
        String cachedStringWithValidUntilDate = sharedPreferences.getString(key, null);
        String validUntilDateString = getValidUntilDate(cachedStringWithValidUntilDate);
        String responseString = getResponseString(cachedStringWithValidUntilDate);

        if (hasExpired(validUntilDateString)) {
            return null;
        }

        try {
            // A corrupt payload, or a class that has changed since the entry was saved, is logged
            // and treated as a miss.
            return responseFromString(responseString);
        } catch (IOException | ClassNotFoundException e) {
            Log.e(TAG, "Failed to deserialize " + responseString , e);
            return null;
        }
    }

    @Override
    public void saveResponse(ResponseType response) {
        // The expiry is fixed at save time, so every save restarts the full validity window.
        String validUntilDate = getNewValidUntilDateString();

        try {
            String responseString = responseToString(response);
            String responseStringWithValidUntilDate = addValidUntilDateToResponse(responseString, validUntilDate);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(key, responseStringWithValidUntilDate);
            // apply writes asynchronously, and a failed serialization leaves any earlier entry in
            // place.
            editor.apply();

        } catch (IOException e) {
            Log.e(TAG, "Failed to serialize " + response.getClass().getSimpleName() + " response", e);
        }
    }

    @Override
    public void clearSavedResponse() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        editor.apply();
    }


    private ResponseType responseFromString(String responseString) throws IOException, ClassNotFoundException{
        byte[] serializedContent = Base64.decode(responseString, Base64.DEFAULT);

        try (
                ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(serializedContent);
                ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
        ) {
            return (ResponseType) objectInputStream.readObject();
        }
    }


    private String responseToString(ResponseType response) throws IOException {
        try (
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            ) {
            objectOutputStream.writeObject(response);
            byte[] contentToBeCached = byteArrayOutputStream.toByteArray();
            return Base64.encodeToString(contentToBeCached, Base64.DEFAULT);
        }
    }

    private String getNewValidUntilDateString() {
        // Hours are multiplied in long arithmetic because of 60L; with 48 hours this adds
        // 172,800,000 ms, and large values do not overflow int.
        long validUntilTimestamp = new Date().getTime() + (cacheValidityInHours * 60L * 60 * 1000);
        Date validUntilDate = new Date(validUntilTimestamp);

        return dateFormat.format(validUntilDate);
    }

    private String addValidUntilDateToResponse(String response, String validUntilDate) {
        return validUntilDate + STORED_VALUE_DATE_DELIMITER + response;
    }

    private String getValidUntilDate(String storedResponseData){
        return getStoredValuePart(storedResponseData, 0);
    }

    private String getResponseString(String storedResponseData){
        return getStoredValuePart(storedResponseData, 1);
    }

    private String getStoredValuePart(String storedResponseData, int index){
        // Returning null for empty input or a bad index makes hasExpired report expiry, so callers
        // never see an exception.
        if (storedResponseData == null || storedResponseData.isEmpty() || (index < 0 || index > 1)) {
            return null;
        }

        String[] splitValues = storedResponseData.split(STORED_VALUE_DATE_DELIMITER);

        // An entry with no delimiter, or with extra ones, gives a length other than 2 and is
        // treated as absent.
        if (splitValues.length != 2) {
            return null;
        } else {
            return splitValues[index];
        }
    }

    private boolean hasExpired(String validUntilDateString) {
        if (validUntilDateString == null || validUntilDateString.isEmpty()) {
            return true;
        }

        try {
            Date validUntilDate = dateFormat.parse(validUntilDateString);

            if(validUntilDate == null) {
                return true;
            } else {
                // An entry is still valid up to and including its exact expiry instant, and
                // expires only once the current time is past it.
                return validUntilDate.before(new Date());
            }

        } catch (ParseException e) {
           return true;
        }
    }
}
