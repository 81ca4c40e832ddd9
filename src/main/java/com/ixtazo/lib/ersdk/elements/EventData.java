/*
 * Holds the data part of a tracked event, serialized by Gson under the field name bundle; a null
 * bundle means no edition is in view.
 */
package com.ixtazo.lib.ersdk.elements;

import com.ixtazo.lib.ersdk.elements.bundle.Bundle;

/**
 * The data of an Engage Readers event: the bundle (edition) in view, or none.
 */
public class EventData {

    /**
     * Gson writes this under the name bundle inside the event's data object.
     */
    private Bundle bundle;

    private EventData() {}

    /**
     * Builds an EventData, or works on an existing one: a Builder made from an EventData changes that object.
     */
    public static class Builder {

        private final EventData eventData;

        public Builder(Bundle bundle) {
            eventData = new EventData();
            eventData.bundle = bundle;
        }

        /**
         * Wraps the given object itself rather than a copy, so build returns that same instance.
         */
        public Builder(EventData eventData) {
            this.eventData = eventData;
        }

        public Bundle getBundle() {
            return eventData.bundle;
        }

        public EventData build() {
            return eventData;
        }
    }
}
