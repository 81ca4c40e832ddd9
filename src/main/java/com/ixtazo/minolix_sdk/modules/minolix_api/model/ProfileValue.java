/*
 * A single profile value returned by DataService.getProfileValues. Gson maps the JSON names
 * Description and Value onto the fields, and LoggingConfiguration decrypts value as a JWE token.
 */
package com.ixtazo.minolix_sdk.modules.minolix_api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProfileValue implements Serializable {
    @SerializedName("Description")
    public final String description;

    @SerializedName("Value")
    public final String value;

    public ProfileValue(String description, String value) {
        this.description = description;
        this.value = value;
    }
}
