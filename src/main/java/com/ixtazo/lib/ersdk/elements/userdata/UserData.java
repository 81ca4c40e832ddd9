/*
 * Describes the reader of an event for event JSON; both fields are optional and stay null if they
 * are never set.
 */
package com.ixtazo.lib.ersdk.elements.userdata;

/**
 * The reader an Engage Readers event is about.
 */
public class UserData {

    private String userReference;
    private String type;

    private UserData() {}

    public static class Builder {

        /**
         * build returns this same object, so setters called later still change it.
         */
        private final UserData userData = new UserData();

        public Builder setUserReference(String userReference) {
            userData.userReference = userReference;
            return this;
        }

        public Builder setType(String type) {
            userData.type = type;
            return this;
        }

        public UserData build() {
            return userData;
        }
    }
}
