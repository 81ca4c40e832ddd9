/*
 * Wraps one immutable publication id that Gson writes under the JSON key "id".
 */
package com.minolix.sdk.logging.model;

import com.google.gson.annotations.SerializedName;

/**
 * Publication reference; id is a primitive and is always serialized, even when zero.
 */
final public class PublicationData {

    @SerializedName("id")
    public final int id;

    public PublicationData(int id) {
        this.id = id;
    }

}
