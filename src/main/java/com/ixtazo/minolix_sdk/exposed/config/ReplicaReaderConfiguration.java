/*
 * Builds the reader settings: archive retention days, page display mode, voice-over flags and a
 * language code. build() first validates the language code. For archive days and page display mode
 * it reads the stored preference when the caller left the value unset, or saves the caller's value
 * to preferences, so a value set once carries over to later builds that omit it. Without a Context
 * it skips preferences and falls back to 30 days and single-page mode.
 */
package com.ixtazo.minolix_sdk.exposed.config;

import android.content.Context;

import com.ixtazo.minolix_sdk.exposed.constants.PageDisplayMode;
import com.ixtazo.minolix_sdk.old.data.preferences.helper.TWPreferencesHelper;

public final class ReplicaReaderConfiguration {

    public static final int DEFAULT_ARCHIVE_DAYS = 30;
    public static final int MIN_ARCHIVE_DAYS = 0;


    private static final boolean DEFAULT_ALB_VOICE_OVER_ENABLED = false;
    private static final boolean DEFAULT_ALB_VOICE_OVER_SPEAK_SUBTITLE_FIRST = false;

    private final int validArchiveDays;
    private final PageDisplayMode pageDisplayMode;
    private final boolean albVoiceOverEnabled;
    private final boolean albVoiceOverSpeakSubtitleFirst;
    private final String languageCode;

    /**
     * A negative value such as -1 throws, so no object is returned. 0 is accepted, as it equals
     * MIN_ARCHIVE_DAYS.
     */
    private ReplicaReaderConfiguration(int validArchiveDays, PageDisplayMode pageDisplayMode, boolean albVoiceOverEnabled, boolean albVoiceOverSpeakSubtitleFirst, String languageCode) {
        this.validArchiveDays = validArchiveDays;
        this.pageDisplayMode = pageDisplayMode;
        this.albVoiceOverEnabled = albVoiceOverEnabled;
        this.albVoiceOverSpeakSubtitleFirst = albVoiceOverSpeakSubtitleFirst;
        this.languageCode = languageCode;

        if (validArchiveDays < MIN_ARCHIVE_DAYS) {
            throw new IllegalArgumentException("Invalid archive days value: " + validArchiveDays + ". Expected value above " + MIN_ARCHIVE_DAYS);
        }
    }

    public int getValidArchiveDays() {
        return validArchiveDays;
    }

    public PageDisplayMode getPageDisplayMode() {
        return pageDisplayMode;
    }

    public boolean isAlbVoiceOverEnabled() {
        return albVoiceOverEnabled;
    }

    public boolean albVoiceOverShouldSpeakSubtitleFirst() {
        return albVoiceOverSpeakSubtitleFirst;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public final static class Builder {
        /**
         * Boxed so null means "not set", which build() resolves from preferences or
         * DEFAULT_ARCHIVE_DAYS.
         */
        private Integer validArchiveDays;
        private PageDisplayMode pageDisplayMode;
        private boolean albVoiceOverEnabled = DEFAULT_ALB_VOICE_OVER_ENABLED;
        private boolean albVoiceOverSpeakSubtitleFirst = DEFAULT_ALB_VOICE_OVER_SPEAK_SUBTITLE_FIRST;
        private String languageCode;

        public Builder validArchiveDays(Integer validArchiveDays) {
            this.validArchiveDays = validArchiveDays;
            return this;
        }

        public Builder pageDisplayMode(PageDisplayMode pageDisplayMode) {
            this.pageDisplayMode = pageDisplayMode;
            return this;
        }

        public Builder albVoiceOverEnabled(boolean albVoiceOverEnabled) {
            this.albVoiceOverEnabled = albVoiceOverEnabled;
            return this;
        }

        public Builder albVoiceOverShouldSpeakSubtitleFirst(boolean shouldSpeakSubtitleFirst) {
            this.albVoiceOverSpeakSubtitleFirst = shouldSpeakSubtitleFirst;
            return this;
        }

        public Builder languageCode(String languageCode) {
            this.languageCode = languageCode;
            return this;
        }

        public ReplicaReaderConfiguration build(Context context) {
            // Accepts only a non-null code of one to three characters, so "en" and "eng" pass
            // while "" or "engl" throw. The characters themselves are not checked. Every rejected
            // case throws NullPointerException, including non-null ones.
            if (this.languageCode == null || this.languageCode.isEmpty() || this.languageCode.length() > 3) {
                throw new NullPointerException("Invalid ReplicaReaderConfiguration: languageCode must be set to a ISO 639 alpha-2 or alpha-3 language code");
            }

            // An unset value comes from preferences when a Context is given, otherwise from
            // DEFAULT_ARCHIVE_DAYS. A value set on the Builder is written to preferences only when
            // a Context is present.
            if (this.validArchiveDays == null) {
                if (context == null) {
                    this.validArchiveDays = DEFAULT_ARCHIVE_DAYS;
                } else {
                    this.validArchiveDays = TWPreferencesHelper.getValidArchiveDays(context);
                }
            } else {
                // Persist the value passed to the Builder
                if (context != null) {
                    TWPreferencesHelper.saveValidArchiveDays(context, validArchiveDays);
                }
            }

            // Follows the same resolve-or-persist rule as archive days, with SINGLE_PAGE as the
            // fallback when there is no Context.
            if (this.pageDisplayMode == null) {
                if (context == null) {
                    this.pageDisplayMode = PageDisplayMode.SINGLE_PAGE;
                } else {
                    this.pageDisplayMode = TWPreferencesHelper.getPageDisplayMode(context);
                }
            } else {
                // Persist the value passed to the Builder
                if (context != null) {
                    TWPreferencesHelper.savePageDisplayMode(context, pageDisplayMode);
                }
            }

            // The voice-over flags are not persisted; they are false unless set on this Builder.
            return new ReplicaReaderConfiguration(this.validArchiveDays,
                    this.pageDisplayMode,
                    albVoiceOverEnabled,
                    albVoiceOverSpeakSubtitleFirst,
                    this.languageCode
            );
        }
    }
}
