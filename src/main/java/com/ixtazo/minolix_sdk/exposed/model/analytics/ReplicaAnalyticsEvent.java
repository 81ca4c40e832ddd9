package com.ixtazo.minolix_sdk.exposed.model.analytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Analytics event triggered by the reader-kit while a publication is open:
 * <ul>
 *     <li>{@link ArticleViewEvent}</li>
 *     <li>{@link PageViewEvent}</li>
 * </ul>
 * <p>
 * Events of the reader-kit can be handled in your own application
 * using {@link com.ixtazo.minolix_sdk.exposed.listener.ReplicaAnalyticsListener}.
 */
public abstract class ReplicaAnalyticsEvent {

    /**
     * @return the analytics event name.
     */
    public abstract String getEventName();

    /**
     * @return the analytics event parameters as a key-value {@link Map}.
     */
    public abstract Map<String, String> getEventParameters();

    @Override
    public String toString() {
        // Builds the parameter map again on every call.
        return getClass().getSimpleName() + "(eventName=" + getEventName() + ", eventParameters = " + getEventParameters() + ")";
    }

    /**
     * Manages the events known within the reader-kit.
     */
    protected static final class Event {
        /**
         * Identifies {@link ArticleViewEvent}.
         */
        public static final String ARTICLE_VIEW = "ArticleView";
        /**
         * Identifies {@link PageViewEvent}.
         */
        public static final String PAGE_VIEW = "PageView";
    }

    /**
     * Parameter keys shared by all events, plus the date format they use.
     */
    protected static final class Parameter {
        public static final String DATE = "Date";
        public static final String EDITION_NAME = "EditionName";
        public static final String REGION_TOKEN = "RegionToken";
        public static final String PUBLICATION_TITLE_FORMAT = "PublicationTitleFormat";
        public static final String PUBLICATION_TYPE = "PublicationType";
        public static final String SUBSCRIPTION_REFERENCE = "SubscriptionReference";
        public static final String PAGE_REFERENCE = "PageReference";
        public static final String PAGE_NUMBER = "PageNumber";
        public static final String PUBLICATION_SECTION = "PublicationSection";
        public static final String ARTICLE_TITLE = "ArticleTitle";
        public static final String ARTICLE_REFERENCE = "ArticleReference";

        /**
         * SimpleDateFormat is not thread-safe, and this one instance is shared by every builder,
         * so concurrent date() calls can garble output. Locale.US keeps the digits ASCII.
         */
        private static final SimpleDateFormat eventDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);

        static String date(final Date date) {
            return eventDateFormat.format(date);
        }
    }

}
