/*
 * Forwards interstitial open and close events from app code to the shared ReaderAnalyticsManager.
 * The class keeps no state of its own beyond the single instance that getInstance() creates on
 * first use.
 */
package com.ixtazo.minolix_sdk.exposed.analytics;

import com.ixtazo.minolix_sdk.internal.analytics.ReaderAnalyticsManager;

public class AdsAnalytics {

    private static AdsAnalytics instance;

    public static AdsAnalytics getInstance() {
        if (instance == null) {
            instance = new AdsAnalytics();
        }
        return instance;
    }

    public void interstitialViewOpened() {
        ReaderAnalyticsManager.getInstance().trackInterstitialOpened();
    }

    public void interstitialViewClosed() {
        ReaderAnalyticsManager.getInstance().trackInterstitialClosed();
    }
}
