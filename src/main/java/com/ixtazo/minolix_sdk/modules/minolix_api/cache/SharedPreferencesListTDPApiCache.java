/*
 * Adapts the single-value SharedPreferences cache to lists by storing each list as an ArrayList,
 * which meets the Serializable bound.
 */
package com.ixtazo.minolix_sdk.modules.minolix_api.cache;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SharedPreferencesListTDPApiCache <ResponseType extends Serializable> implements TDPApiCache<List<ResponseType>> {

    private final SharedPreferencesTDPApiCache<ArrayList<ResponseType>> sharedPreferencesCache;

    public SharedPreferencesListTDPApiCache(Context context, String prefsName, String key, int cacheValidityInHours) {
        sharedPreferencesCache = new SharedPreferencesTDPApiCache<>(context, prefsName, key, cacheValidityInHours);
    }

    @Override
    public List<ResponseType> getSavedResponse() {
        return sharedPreferencesCache.getSavedResponse();
    }

    @Override
    public void saveResponse(List<ResponseType> responseType) {
        // The copy is needed because List itself is not Serializable; passing a null list throws
        // NullPointerException here.
        ArrayList<ResponseType> list = new ArrayList<>(responseType);
        sharedPreferencesCache.saveResponse(list);
    }

    @Override
    public void clearSavedResponse() {
        sharedPreferencesCache.clearSavedResponse();
    }
}
