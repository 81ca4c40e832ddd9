/*
 * Holds the agent section of a log record for Gson. Both constructors merge a version name and a
 * numeric code into one string. Only the second constructor also fills the nested build entry;
 * otherwise build stays null and is left out of the JSON.
 */
package com.minolix.sdk.logging.model;

import com.google.gson.annotations.SerializedName;

final public class AgentData {

    @SerializedName("name")
    public String name;

    @SerializedName("type")
    public String type;

    @SerializedName("version")
    public String version;

    @SerializedName("build")
    public Build build;

    public AgentData(String type, String name, String version, int versionCode) {
        this.type = type;
        this.name = name;
        this.version = toVersionString(version, versionCode);
    }

    public AgentData(String type, String name, String version, int versionCode, String buildVersion, int buildVersioncode) {
        this.type = type;
        this.name = name;
        this.version = toVersionString(version, versionCode);
        this.build = new Build(buildVersion, buildVersioncode);
    }

    /**
     * Joins name and code as "name (code)", so "2.1" and 57 give "2.1 (57)"; a null name prints as
     * "null (57)".
     */
    private static String toVersionString(String version, int versionCode) {
        return String.format("%s (%d)", version, versionCode);
    }

    public static class Build {

        @SerializedName("original")
        public String original;

        public Build(String appVersion, int appVersionCode) {
            this.original = toVersionString(appVersion, appVersionCode);
        }
    }

}
