/*
 * Contract for reading, storing and clearing one cached API response.
 */
package com.ixtazo.minolix_sdk.modules.minolix_api.cache;

public interface TDPApiCache<ResponseType> {
    ResponseType getSavedResponse();
    void saveResponse(ResponseType response);
    void clearSavedResponse();
}
