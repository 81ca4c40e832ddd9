// Stand-in for the ad SDK's unit template bridge (the type TBLClassicUnit.getTemplateJS() returns); the ad service is not rebuilt.
package com.cyratra.android;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Keeps each request in the map of the unit it belongs to; nothing is sent anywhere. */
public class TBLTemplateJS {
    private final Map<String, Object> given;

    TBLTemplateJS(Map<String, Object> given) {
        this.given = given;
    }

    public void requestCampaigns(Integer[] campaigns) { given.put("requestCampaigns", Arrays.asList(campaigns)); }
    public void disableTRCCache() { given.put("disableTRCCache", true); }
    public void requestGeo(String country) { given.put("requestGeo", country); }
    public void setCustomQueryParams(HashMap<String, String> params) { given.put("customQueryParams", params); }
    public void setSpecificTRCServer(String url) { given.put("specificTRCServer", url); }
    public void setVideoCampaignFormat(String format) { given.put("videoCampaignFormat", format); }
}
