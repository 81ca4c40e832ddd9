// Stand-in for the ad SDK's entry point (com.cyratra.android.Taboola); the ad service is not rebuilt.
package com.cyratra.android;

import android.util.Log;

import com.cyratra.android.global_components.eventsmanager.events.TBLMobileEvent;

import java.util.HashMap;

/**
 * Keeps what it is given; it reaches no server, so it reports nothing and serves no content.
 */
public class Taboola {
    private static final String TAG = "Taboola";
    public static TBLPublisherInfo publisherInfo;
    public static int logLevel;
    public static HashMap<String, String> globalExtraProperties = new HashMap<>();

    public static void init(TBLPublisherInfo info) {
        publisherInfo = info;
    }

    public static void reportTaboolaEvent(String publisherName, TBLMobileEvent event) {
        Log.i(TAG, "event not sent (no ad service): " + event.name + " " + event.extraProperties);
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setGlobalExtraProperties(HashMap<String, String> extraProperties) {
        globalExtraProperties = extraProperties;
    }

    public static TBLClassicPage getClassicPage(String publisher, String pageName) {
        return new TBLClassicPage(publisher, pageName);
    }
}
