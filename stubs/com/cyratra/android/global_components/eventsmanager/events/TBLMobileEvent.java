// Stand-in for the ad SDK's mobile event (com.cyratra.android.global_components.eventsmanager.events.TBLMobileEvent).
package com.cyratra.android.global_components.eventsmanager.events;

import java.util.Map;

public class TBLMobileEvent {
    public final String name;
    public final Map<String, String> extraProperties;

    public TBLMobileEvent(String name, Map<String, String> extraProperties) {
        this.name = name;
        this.extraProperties = extraProperties;
    }
}
