/*
 * Wraps one version string that MinolixLog writes under its ecs key.
 */
package com.minolix.sdk.logging.model;

import com.google.gson.annotations.SerializedName;

final public class ECSData {

    @SerializedName("version")
    public String version;

    public ECSData(String version) {
        this.version = version;
    }

}
