/*
 * Maps each known profile value to the key string that is placed in the
 * DataService.getProfileValues request path.
 */
package com.ixtazo.minolix_sdk.modules.minolix_api.model;

public enum ProfileValueKeys {
    LOGGING_CONFIGURATION("loggingToken");

    private final String tdpProfileValueKey;

    ProfileValueKeys(String tdpProfileValueKey) {
        this.tdpProfileValueKey = tdpProfileValueKey;
    }

    public String getTDPProfileValueKey() {
        return tdpProfileValueKey;
    }
}
