// Stand-in for the ad SDK's publisher info (com.cyratra.android.TBLPublisherInfo).
package com.cyratra.android;

public class TBLPublisherInfo {
    public final String publisherName;

    public TBLPublisherInfo(String publisherName) {
        this.publisherName = publisherName;
    }
}
