/*
 * Wraps the channel product list read from the "channelproducts" JSON array and hands out only the
 * entries that carry a channel id.
 */
package com.ixtazo.minolix_sdk.old.api.model;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TWChannelProducts {

    @SerializedName("channelproducts")
    private List<TWChannelProduct> channelProducts = new ArrayList<TWChannelProduct>();

    public void setChannelProducts(List<TWChannelProduct> channels) {
        this.channelProducts =  channels;
    }

    public ArrayList<TWChannelProduct> getChannelProducts(Context context) {
        // Entries with a null channel id are dropped. The HashSet removes repeats of the same
        // object, since TWChannelProduct defines no equals, and the result follows the set's
        // iteration order rather than the input order.
        Set<TWChannelProduct> set = new HashSet<TWChannelProduct>();
        for(TWChannelProduct channel :channelProducts) {
            if(channel.getChannelId() != null) {
                set.add(channel);
            }
        }
        return new ArrayList<>(set);
    }
}
