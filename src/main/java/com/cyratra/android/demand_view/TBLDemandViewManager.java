/*
 * Answers every third-party demand query with a fixed negative or empty result, and accepts every
 * demand command without acting on it. The four boolean checks return false. The three map getters
 * each return a fresh empty HashMap. The three audience-network getters return null. Every void
 * method ignores its arguments. No fields are kept, so the order of calls has no effect.
 */
package com.cyratra.android.demand_view;

import android.content.Context;
import android.webkit.WebView;

import com.cyratra.android.TBLDemandViewCallback;
import com.cyratra.android.TBLUnit;
import com.cyratra.android.global_components.configuration.TBLConfigManager;
import com.cyratra.android.global_components.monitor.TBLMonitorHelper;
import com.cyratra.android.tblweb.TBLWebViewManager;
import com.cyratra.android.utils.TBLDemandLayoutName;
import com.cyratra.android.utils.style_properties.TBLUiStyleProperties;
import com.cyratra.lightnetwork.protocols.http.HttpManager;

import java.util.HashMap;

public class TBLDemandViewManager {

    /**
     * The constructor keeps none of its arguments, so the context, configuration and HTTP manager
     * passed here are never read later.
     */
    public TBLDemandViewManager(Context context, TBLConfigManager tblConfigManager, HttpManager httpManager) {

    }

    /**
     * Returns false for any monitor helper, including null, and the same holds for the
     * debug-parameter check below.
     */
    public boolean shouldAddRtbTagKeyToFetchRequest(TBLMonitorHelper tblMonitorHelper) {
        return false;
    }

    public boolean shouldAddMeteTrcDebugParametersToFetchRequest(TBLMonitorHelper tblMonitorHelper) {
        return false;
    }

    /**
     * A new map is built on each call, so filling the returned map does not change later results;
     * the trace id is not read.
     */
    public HashMap<String, String> getThirdPartyDemandRtbTagKey(String traceId) {
        return new HashMap<>();
    }

    public HashMap<String, String> getThirdPartyDemandDebugParameters(String traceId) {
        return new HashMap<>();
    }

    public HashMap<String, String> getThirdPartyDemandRtbMatchKey() {
        return new HashMap<>();
    }

    public void toggleFeedVisibility(boolean feedDisplayed) {

    }

    public void removeUnitFromDemandManager(Integer unitId) {

    }

    public void removeMetaLayout(TBLUnit unit) {

    }

    public void setAudienceNetworkApplicationId(String foundApplicationId) {

    }

    /**
     * Returns null even after setAudienceNetworkApplicationId is called, because that setter
     * stores nothing.
     */
    public String getAudienceNetworkApplicationId() {
        return null;
    }

    public String getAudienceNetworkBiddingToken(Context context) {
        return null;
    }

    public boolean isThirdPartyDemandEnabledForPlacement() {
        return false;
    }

    public String getAudienceNetworkPlacementId(Integer unitId) {
        return null;
    }

    public void attachDemandAdToUnit(TBLUnit unit, Integer demandViewIndex,
                                     Context context,
                                     TBLDemandLayoutName demandLayoutName,
                                     boolean isTablet, String creativeType,
                                     TBLUiStyleProperties... uiStyleProperties) {

    }

    public void loadAd(WebView adWebView,
                       TBLWebViewManager tblWebViewManager,
                       String adHeight,
                       String placement) {

    }

    public void setTBLDemandAdLoadedListener(Integer demandViewIndex,
                                             TBLDemandViewCallback demandViewCallbackHandler) {

    }

    public void sendSupplyFeatureEvent(TBLWebViewManager tblWebViewManager, String featureCalledKey) {

    }

    public void sendSupplyFeatureEvent(TBLWebViewManager tblWebViewManager, String featureCalledKey, String placement) {
    }

    public void sendSupplyFeatureEvent(TBLWebViewManager tblWebViewManager, String featureCalledKey, String placement, String extraInfo) {

    }

    /**
     * Enabling debug mode stores nothing, so isThirdPartyDemandDebugModeEnabled still returns
     * false afterwards.
     */
    public void enableThirdPartyDemandDebugMode() {
    }

    public boolean isThirdPartyDemandDebugModeEnabled() {
        return false;
    }
}
