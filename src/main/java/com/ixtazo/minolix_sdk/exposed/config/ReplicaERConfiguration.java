/*
 * Holds an immutable set of ER settings: a tag, an enabled flag, a list of daily download tokens,
 * and a user reference and type. The nested Builder collects these. Its build() insists on a tag
 * and a non-empty token list and leaves the user fields free to be null and the flag false.
 */
package com.ixtazo.minolix_sdk.exposed.config;

import java.util.List;

public final class ReplicaERConfiguration {

    private final String tag;
    private final boolean enabled;
    private final List<String> dailyDownloadTokens;
    private final String userReference;
    private final String userType;


    /**
     * Keeps the list reference it is given rather than a copy. Later changes to that list are
     * therefore visible through getDailyDownloadTokens().
     */
    private ReplicaERConfiguration(String tag, boolean enabled, List<String> dailyDownloadTokenList, String userReference, String userType) {
        this.tag = tag;
        this.enabled = enabled;
        this.dailyDownloadTokens = dailyDownloadTokenList;
        this.userReference = userReference;
        this.userType = userType;
    }

    public String getTag() {
        return tag;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<String> getDailyDownloadTokens() {
        return dailyDownloadTokens;
    }

    public String getUserReference() {
        return userReference;
    }

    public String getUserType() {
        return userType;
    }



    public final static class Builder {

        private String tag;
        /**
         * Stays false when enabled() is never called.
         */
        private boolean enabled;
        private List<String> dailyDownloadTokens;
        private String userReference;
        private String userType;

        public Builder() {
        }

        public ReplicaERConfiguration.Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public ReplicaERConfiguration.Builder enabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ReplicaERConfiguration.Builder dailyDownloadTokens(List<String> dailyDownloadTokens) {
            this.dailyDownloadTokens = dailyDownloadTokens;
            return this;
        }

        public ReplicaERConfiguration.Builder userReference(String userReference) {
            this.userReference = userReference;
            return this;
        }

        public ReplicaERConfiguration.Builder userType(String userType) {
            this.userType = userType;
            return this;
        }

        /**
         * Checks run in order: tag, then token list null, then token list empty. For example, a
         * Builder with a tag and an empty list gets IllegalArgumentException, while one with no
         * list at all gets NullPointerException. userReference and userType are not checked.
         */
        public ReplicaERConfiguration build() {
            if (this.tag == null) {
                throw new NullPointerException("Invalid ReplicaERConfiguration: tag must not be null");
            }
            if (this.dailyDownloadTokens == null) {
                throw new NullPointerException("Invalid ReplicaERConfiguration: dailyDownloadTokens must not be null");
            }
            if (this.dailyDownloadTokens.isEmpty()) {
                throw new IllegalArgumentException("Invalid ReplicaERConfiguration: dailyDownloadTokens must not be empty");
            }
            return new ReplicaERConfiguration(this.tag, this.enabled, this.dailyDownloadTokens, this.userReference, this.userType);
        }
    }

}
