/*
 * Immutable analytics event for a page view with nine string fields, built through its nested
 * Builder. build demands eight of them and replaces a missing section with an empty string; the
 * Date given to the builder is formatted to text at once with the shared event date format. The
 * page number is carried as a String, not an int, so any formatting is up to the caller.
 * getEventParameters returns the fields as a read-only map in insertion order.
 */
package com.ixtazo.minolix_sdk.exposed.model.analytics;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class PageViewEvent extends ReplicaAnalyticsEvent {

    private final String date;
    private final String editionName;
    private final String regionToken;
    private final String publicationTitleFormat;
    private final String publicationType;
    private final String subscriptionReference;
    private final String pageReference;
    private final String pageNumber;
    private final String publicationSection;

    /**
     * Reachable only from Builder.build, so every instance has passed the required-field check.
     */
    private PageViewEvent(final String date, final String editionName, final String regionToken, final String publicationTitleFormat, final String publicationType, final String subscriptionReference, final String pageReference, final String pageNumber, final String publicationSection) {
        this.date = date;
        this.editionName = editionName;
        this.regionToken = regionToken;
        this.publicationTitleFormat = publicationTitleFormat;
        this.publicationType = publicationType;
        this.subscriptionReference = subscriptionReference;
        this.pageReference = pageReference;
        this.pageNumber = pageNumber;
        this.publicationSection = publicationSection;
    }

    @Override
    public String getEventName() {
        // PAGE_VIEW separates these events from article views for a listener that receives both
        // through the shared base type.
        return Event.PAGE_VIEW;
    }

    @Override
    public Map<String, String> getEventParameters() {
        // LinkedHashMap preserves the put order below, so iteration yields DATE first and
        // PUBLICATION_SECTION last.
        final LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        parameters.put(Parameter.DATE, date);
        parameters.put(Parameter.EDITION_NAME, editionName);
        parameters.put(Parameter.REGION_TOKEN, regionToken);
        parameters.put(Parameter.PUBLICATION_TITLE_FORMAT, publicationTitleFormat);
        parameters.put(Parameter.PUBLICATION_TYPE, publicationType);
        parameters.put(Parameter.SUBSCRIPTION_REFERENCE, subscriptionReference);
        parameters.put(Parameter.PAGE_REFERENCE, pageReference);
        parameters.put(Parameter.PAGE_NUMBER, pageNumber);
        parameters.put(Parameter.PUBLICATION_SECTION, publicationSection);
        // Each call wraps a newly filled map, so callers cannot change the returned view and no
        // map is shared between calls.
        return Collections.unmodifiableMap(parameters);
    }

    @SuppressWarnings("WeakerAccess")
    public String getDate() {
        return date;
    }

    @SuppressWarnings("WeakerAccess")
    public String getEditionName() {
        return editionName;
    }

    @SuppressWarnings("WeakerAccess")
    public String getRegionToken() {
        return regionToken;
    }

    @SuppressWarnings("WeakerAccess")
    public String getPublicationTitleFormat() {
        return publicationTitleFormat;
    }

    @SuppressWarnings("WeakerAccess")
    public String getPublicationType() {
        return publicationType;
    }

    @SuppressWarnings("WeakerAccess")
    public String getSubscriptionReference() {
        return subscriptionReference;
    }

    @SuppressWarnings("WeakerAccess")
    public String getPageReference() {
        return pageReference;
    }

    @SuppressWarnings("WeakerAccess")
    public String getPageNumber() {
        return pageNumber;
    }

    @SuppressWarnings("WeakerAccess")
    public String getPublicationSection() {
        return publicationSection;
    }

    /**
     * Setters overwrite a field and return this for chaining; the builder can be built repeatedly,
     * each time producing a separate event from its current values.
     */
    @SuppressWarnings("WeakerAccess")
    public static final class Builder {
        private String date = null;
        private String editionName = null;
        private String regionToken = null;
        private String publicationTitleFormat = null;
        private String publicationType = null;
        private String subscriptionReference = null;
        private String pageReference = null;
        private String pageNumber = null;
        private String publicationSection = null;

        public Builder date(final Date date) {
            // Stores text rather than the Date, so the event reflects the date as it was when this
            // setter ran.
            this.date = Parameter.date(date);
            return this;
        }

        public Builder editionName(final String editionName) {
            this.editionName = editionName;
            return this;
        }

        public Builder regionToken(final String regionToken) {
            this.regionToken = regionToken;
            return this;
        }

        public Builder publicationTitleFormat(final String publicationTitleFormat) {
            this.publicationTitleFormat = publicationTitleFormat;
            return this;
        }

        public Builder publicationType(final String publicationType) {
            this.publicationType = publicationType;
            return this;
        }

        public Builder subscriptionReference(final String subscriptionReference) {
            this.subscriptionReference = subscriptionReference;
            return this;
        }

        public Builder pageReference(final String pageReference) {
            this.pageReference = pageReference;
            return this;
        }

        /**
         * Accepts any string; build makes no numeric check, so a non-numeric label passes just as
         * a plain number like 12 does.
         */
        public Builder pageNumber(final String pageNumber) {
            this.pageNumber = pageNumber;
            return this;
        }

        /**
         * Passing null is allowed and behaves as if no section had been set.
         */
        public Builder publicationSection(final String publicationSection) {
            this.publicationSection = publicationSection;
            return this;
        }

        public PageViewEvent build() {
            // publication section is optional and defaults to an empty string
            final String section = publicationSection == null ? "" : publicationSection;
            // Eight required fields are checked here; publicationSection is left out because the
            // line above already replaced a null with an empty string.
            if (date == null || editionName == null || regionToken == null || publicationTitleFormat == null || publicationType == null || subscriptionReference == null || pageReference == null || pageNumber == null) {
                throw new IllegalArgumentException("One of the fields for PageViewEvent was null.");
            }
            // All nine arguments are Strings, so their order must follow the constructor exactly;
            // a swap would still compile.
            return new PageViewEvent(date, editionName, regionToken, publicationTitleFormat, publicationType, subscriptionReference, pageReference, pageNumber, section);
        }
    }
}
