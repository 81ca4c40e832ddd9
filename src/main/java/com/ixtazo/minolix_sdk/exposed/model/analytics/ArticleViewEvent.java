/*
 * Immutable analytics event for an article view, holding ten string fields that are reported under
 * fixed parameter keys. Callers fill a Builder through chained setters and then call build, which
 * rejects the event if any of the nine required fields is still null and substitutes an empty
 * section when none was given. The date becomes text as soon as it is set on the builder, using
 * the shared event date format, so the event itself stores only strings. getEventParameters
 * exposes the fields as a read-only map whose order matches the put calls.
 */
package com.ixtazo.minolix_sdk.exposed.model.analytics;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ArticleViewEvent extends ReplicaAnalyticsEvent {

    private final String date;
    private final String editionName;
    private final String regionToken;
    private final String publicationTitleFormat;
    private final String publicationType;
    private final String subscriptionReference;
    private final String pageReference;
    private final String articleTitle;
    private final String articleReference;
    private final String publicationSection;

    /**
     * Private so that instances come only from Builder.build, which has already checked the
     * required fields and defaulted the section.
     */
    private ArticleViewEvent(final String date, final String editionName, final String regionToken, final String publicationTitleFormat, final String publicationType, final String subscriptionReference, final String pageReference,
                             final String articleTitle, final String articleReference, final String publicationSection) {
        this.date = date;
        this.editionName = editionName;
        this.regionToken = regionToken;
        this.publicationTitleFormat = publicationTitleFormat;
        this.publicationType = publicationType;
        this.subscriptionReference = subscriptionReference;
        this.pageReference = pageReference;
        this.articleTitle = articleTitle;
        this.articleReference = articleReference;
        this.publicationSection = publicationSection;
    }

    @Override
    public String getEventName() {
        // Returns the shared ARTICLE_VIEW name from the base class, which tells this event apart
        // from page views.
        return Event.ARTICLE_VIEW;
    }

    @Override
    public Map<String, String> getEventParameters() {
        // A fresh LinkedHashMap per call keeps keys in insertion order, so anyone iterating the
        // map sees the date first and the section last.
        final LinkedHashMap<String, String> parameters = new LinkedHashMap<>();
        parameters.put(Parameter.DATE, date);
        parameters.put(Parameter.EDITION_NAME, editionName);
        parameters.put(Parameter.REGION_TOKEN, regionToken);
        parameters.put(Parameter.PUBLICATION_TITLE_FORMAT, publicationTitleFormat);
        parameters.put(Parameter.PUBLICATION_TYPE, publicationType);
        parameters.put(Parameter.SUBSCRIPTION_REFERENCE, subscriptionReference);
        parameters.put(Parameter.PAGE_REFERENCE, pageReference);
        parameters.put(Parameter.ARTICLE_TITLE, articleTitle);
        parameters.put(Parameter.ARTICLE_REFERENCE, articleReference);
        parameters.put(Parameter.PUBLICATION_SECTION, publicationSection);
        // The unmodifiable wrapper blocks changes through the returned map, and because each call
        // builds a new map, callers never share one.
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
    public String getArticleTitle() {
        return articleTitle;
    }

    @SuppressWarnings("WeakerAccess")
    public String getArticleReference() {
        return articleReference;
    }

    @SuppressWarnings("WeakerAccess")
    public String getPublicationSection() {
        return publicationSection;
    }

    /**
     * Mutable and reusable: each setter overwrites one field and returns the same builder for
     * chaining, and each build copies the current values into a new event.
     */
    @SuppressWarnings("WeakerAccess")
    public static final class Builder {
        /**
         * All fields start null so that build can tell which required ones were never set.
         */
        private String date = null;
        private String editionName = null;
        private String regionToken = null;
        private String publicationTitleFormat = null;
        private String publicationType = null;
        private String subscriptionReference = null;
        private String pageReference = null;
        private String articleTitle = null;
        private String articleReference = null;
        private String publicationSection = null;

        /**
         * Formats the Date immediately with the shared year-month-day formatter, so later changes
         * to the passed Date object do not reach the event.
         */
        public Builder date(final Date date) {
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

        public Builder articleTitle(final String articleTitle) {
            this.articleTitle = articleTitle;
            return this;
        }

        public Builder articleReference(final String articleReference) {
            this.articleReference = articleReference;
            return this;
        }

        /**
         * Passing null here is allowed and returns the section to its unset state, because build
         * treats null as missing.
         */
        public Builder publicationSection(final String publicationSection) {
            this.publicationSection = publicationSection;
            return this;
        }

        public ArticleViewEvent build() {
            // publication section is optional and defaults to an empty string
            final String section = publicationSection == null ? "" : publicationSection;
            // Nine fields are required; a single null among them fails the whole build with
            // IllegalArgumentException, and the message is the same whichever field is missing.
            if (date == null || editionName == null || regionToken == null || publicationTitleFormat == null || publicationType == null || subscriptionReference == null || pageReference == null || articleTitle == null || articleReference == null) {
                throw new IllegalArgumentException("One of the fields for ArticleViewEvent was null.");
            }
            // Argument order must match the private constructor's parameter order exactly, because
            // all ten are Strings and a swap would still compile.
            return new ArticleViewEvent(date, editionName, regionToken, publicationTitleFormat, publicationType, subscriptionReference, pageReference, articleTitle, articleReference, section);
        }
    }

}
