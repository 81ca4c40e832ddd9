package com.ixtazo.minolix_sdk.exposed.listener;

import com.ixtazo.minolix_sdk.exposed.model.analytics.ReplicaAnalyticsEvent;

/**
 * Interface definition for analytics to handle events within the Replica Reader Kit.
 */
public interface ReplicaAnalyticsListener {

    /**
     * Called when an analytics event is triggered within the Replica Reader Kit.
     * @param event The analytics event.
     */
    void onReplicaEvent(ReplicaAnalyticsEvent event);
}
