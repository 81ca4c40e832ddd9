/*
 * Identifies a content package by a numeric id and an optional name.
 */
package com.minolix.sdk.logging.model;

import com.google.gson.annotations.SerializedName;

final public class ContentPackageData {

    @SerializedName("id")
    public final int id;

    @SerializedName("name")
    public final String name;

    /**
     * Leaves name null, so Gson writes only the id.
     */
    public ContentPackageData(int id) {
        this(id, null);
    }

    public ContentPackageData(int id, String name) {
        this.id = id;
        this.name = name;
    }

}
