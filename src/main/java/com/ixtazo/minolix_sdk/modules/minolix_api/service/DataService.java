/*
 * Retrofit interface that fetches profile values. The key, such as one from ProfileValueKeys, is
 * put into the path, and the reply is parsed as a list.
 */
package com.ixtazo.minolix_sdk.modules.minolix_api.service;

import com.ixtazo.minolix_sdk.modules.minolix_api.model.ProfileValue;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface DataService {
    @GET("Data/DataService.svc/GetProfileValues/{profileValueKey}")
    Call<List<ProfileValue>>getProfileValues(@Path("profileValueKey") String profileValueKey);

}
