/*
 * Describes background downloads of Replica content: the notification channel id, resource ids for
 * the channel name, icon, title and content text, and three requirement flags for unmetered
 * network, battery and storage. The nested Builder supplies defaults for the channel id, the icon
 * and all three flags. The caller must set the channel name, title and content resource ids before
 * build() will create the immutable object.
 */
package com.ixtazo.minolix_sdk.exposed.config;

/**
 * Configuration related to background downloads of Replica Content
 */
public final class ReplicaBackgroundDownloadConfiguration {

    private final String  notificationChannelId;
    private final int     notificationChannelNameResId;
    private final int     notificationIconResId;
    private final int     notificationTitleResId;
    private final int     notificationContentResId;
    private final boolean requireUnmeteredNetwork;
    private final boolean requireBatteryNotLow;
    private final boolean requireStorageNotLow;

    /**
     * Private, so instances come only from Builder.build(). That method has already checked the
     * three notification resource ids for null, and they are unboxed from Integer into these int
     * parameters at the call.
     */
    private ReplicaBackgroundDownloadConfiguration(
            String  notificationChannelId,
            int     notificationChannelNameResId,
            int     notificationIconResId,
            int     notificationTitleResId,
            int     notificationContentResId,
            boolean requireUnmeteredNetwork,
            boolean requireBatteryNotLow,
            boolean requireStorageNotLow) {

        this.notificationChannelId = notificationChannelId;
        this.notificationChannelNameResId = notificationChannelNameResId;
        this.notificationIconResId = notificationIconResId;
        this.notificationTitleResId = notificationTitleResId;
        this.notificationContentResId = notificationContentResId;
        this.requireUnmeteredNetwork = requireUnmeteredNetwork;
        this.requireBatteryNotLow = requireBatteryNotLow;
        this.requireStorageNotLow = requireStorageNotLow;
    }

    public String getNotificationChannelId() {
        return notificationChannelId;
    }

    public int getNotificationChannelNameResId() {
        return notificationChannelNameResId;
    }

    public int getNotificationIconResId() {
        return notificationIconResId;
    }

    public int getNotificationTitleResId() {
        return notificationTitleResId;
    }

    public int getNotificationContentResId() {
        return notificationContentResId;
    }

    public boolean isRequireUnmeteredNetwork() {
        return requireUnmeteredNetwork;
    }

    public boolean isRequireBatteryNotLow() {
        return requireBatteryNotLow;
    }

    public boolean isRequireStorageNotLow() {
        return requireStorageNotLow;
    }

    /**
     * Fields have package access, so other classes in this package can read or set them directly
     * as well as through the chained setters.
     */
    public final static class Builder {
        /**
         * Default channel id used when the caller does not set one. The icon defaults to the
         * platform's standard download status icon.
         */
        String  notificationChannelId      = "replica_sdk_auto_download";
        /**
         * Boxed Integer rather than int so that null marks "not set" and build() can tell a
         * missing id from a real resource id. The title and content ids follow the same rule.
         */
        Integer notificationChannelNameResId;
        int     notificationIconResId      = android.R.drawable.stat_sys_download;
        Integer notificationTitleResId;
        Integer notificationContentResId;
        /**
         * All three requirement flags start as true, so a caller must switch each one off
         * explicitly to relax it.
         */
        boolean requireUnmeteredNetwork    = true;
        boolean requireBatteryNotLow       = true;
        boolean requireStorageNotLow       = true;

        public Builder notificationChannelId(String notificationChannelId) {
            this.notificationChannelId = notificationChannelId;
            return this;
        }

        public Builder notificationChannelNameResId(int notificationChannelNameResId) {
            this.notificationChannelNameResId = notificationChannelNameResId;
            return this;
        }

        public Builder notificationIconResId(int notificationIconResId) {
            this.notificationIconResId = notificationIconResId;
            return this;
        }

        public Builder notificationTitleResId(int notificationTitleResId) {
            this.notificationTitleResId = notificationTitleResId;
            return this;
        }

        public Builder notificationContentResId(int notificationContentResId) {
            this.notificationContentResId = notificationContentResId;
            return this;
        }

        public Builder requireUnmeteredNetwork(boolean requireUnmeteredNetwork) {
            this.requireUnmeteredNetwork = requireUnmeteredNetwork;
            return this;
        }

        public Builder requireBatteryNotLow(boolean requireBatteryNotLow) {
            this.requireBatteryNotLow = requireBatteryNotLow;
            return this;
        }

        public Builder requireStorageNotLow(boolean requireStorageNotLow) {
            this.requireStorageNotLow = requireStorageNotLow;
            return this;
        }

        /**
         * Throws IllegalArgumentException if any one of the three notification resource ids is
         * still null, naming all three in the message. The channel id, icon and flags are not
         * checked and are passed through as they stand.
         */
        public ReplicaBackgroundDownloadConfiguration build() {
            if(notificationChannelNameResId == null ||
                    notificationTitleResId == null ||
                    notificationContentResId == null) {
                throw new IllegalArgumentException("Notification configuration has not been set. Please configure notificationChannelNameResId," +
                        " notificationTitleResId and notificationContentResId fields");
            }
            return new ReplicaBackgroundDownloadConfiguration(
                    notificationChannelId,
                    notificationChannelNameResId,
                    notificationIconResId,
                    notificationTitleResId,
                    notificationContentResId,
                    requireUnmeteredNetwork,
                    requireBatteryNotLow,
                    requireStorageNotLow
            );
        }
    }
}
