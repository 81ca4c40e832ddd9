/*
 * One purchasable channel product, with its reference, price, channel id and duration all kept as
 * strings. Gson can fill it through the SerializedName keys, or it can be built by hand from an
 * org.json object. It exposes plain getters and setters.
 */
package com.ixtazo.minolix_sdk.old.api.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

public class TWChannelProduct {

    @SerializedName("ChannelProductReference")
    private String ChannelProductReference;

    @SerializedName("ChannelProductPrice")
    private String ChannelProductPrice;

    @SerializedName("ChannelId")
    private String ChannelId;

    @SerializedName("ChannelProductDuration")
    private String ChannelProductDuration;

    public TWChannelProduct(JSONObject TWChannelProductJSON) {
        // Fields are read in this order, and getString throws on a missing key, which stops the
        // remaining reads. For example, with no ChannelId, the price and reference are set while
        // ChannelId and duration stay null. The exception is printed rather than rethrown, so
        // construction always completes.
        try {
                ChannelProductPrice = TWChannelProductJSON.getString("ChannelProductPrice");
                ChannelProductReference= TWChannelProductJSON.getString("ChannelProductReference");
                ChannelId= TWChannelProductJSON.getString("ChannelId");
                ChannelProductDuration= TWChannelProductJSON.getString("ChannelProductDuration");
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getChannelProductReference() {
        return ChannelProductReference;
    }

    public void setChannelProductReference(String channelProductReference) {
        ChannelProductReference = channelProductReference;
    }

    public String getChannelProductPrice() {
        return ChannelProductPrice;
    }

    public void setChannelProductPrice(String channelProductPrice) {
        ChannelProductPrice = channelProductPrice;
    }

    public String getChannelId() {
        return ChannelId;
    }

    public void setChannelId(String channelId) {
        ChannelId = channelId;
    }

    public String getChannelProductDuration() {
        return ChannelProductDuration;
    }

    public void setChannelProductDuration(String channelProductDuration) {
        ChannelProductDuration = channelProductDuration;
    }
}
