/*
 * Stores display and connection settings as raw strings and converts them only when read. The
 * fields are public, so they can be filled directly or through the setters. On read, the use flag
 * is true only for exactly "1", and each numeric getter parses its string, returning 0 when the
 * field is null. Parsing happens on every get; nothing is cached or checked when a value is set.
 */
package com.ixtazo.minolix_sdk.old.utils.model;

public class ReplicaLight {

    public String AndroidUseReplicaLight;
    public String AndroidConnectionKilobitsPerSecond;
    public String AndroidConnectionTimeIntervalSeconds;
    public String AndroidReplicaLightArticleImageWidth;
    public String AndroidReplicaLightArticleImageHeight;
    public String AndroidReplicaLightWidth;
    public String AndroidReplicaLightHeight;

    public boolean getAndroidUseReplicaLight() {
        // Only the exact text "1" gives true; "true", " 1", "01" and null all give false.
        return AndroidUseReplicaLight != null && AndroidUseReplicaLight.equals("1");
    }

    public void setAndroidUseReplicaLight(String nAndroidUseReplicaLight) {
        AndroidUseReplicaLight = nAndroidUseReplicaLight;
    }

    public int getAndroidConnectionKilobitsPerSecond() {
        // A null field gives 0, but an empty or non-numeric string such as "" or "12.5" throws
        // NumberFormatException, because only null is checked; the other int getters share this
        // rule.
        return AndroidConnectionKilobitsPerSecond != null ? Integer.parseInt(AndroidConnectionKilobitsPerSecond) : 0;
    }

    public void setAndroidConnectionKilobitsPerSecond(String nAndroidConnectionKilobitsPerSecond) {
        AndroidConnectionKilobitsPerSecond = nAndroidConnectionKilobitsPerSecond;
    }

    public long getAndroidConnectionTimeIntervalSeconds() {
        // Long.valueOf returns a Long that is unboxed to long, so "30" gives 30; values beyond int
        // range parse here but would throw in the int getters.
        return AndroidConnectionTimeIntervalSeconds != null ? Long.valueOf(AndroidConnectionTimeIntervalSeconds) : 0;
    }

    public void setAndroidConnectionTimeIntervalSeconds(String nAndroidConnectionTimeIntervalSeconds) {
        AndroidConnectionTimeIntervalSeconds = nAndroidConnectionTimeIntervalSeconds;
    }

    public int getAndroidReplicaLightArticleImageWidth() {
        // Width and height getters follow the same pattern: "480" gives 480, null gives 0.
        return AndroidReplicaLightArticleImageWidth != null ? Integer.parseInt(AndroidReplicaLightArticleImageWidth) : 0;
    }

    public void setAndroidReplicaLightArticleImageWidth(String nAndroidReplicaLightArticleImageWidth) {
        AndroidReplicaLightArticleImageWidth = nAndroidReplicaLightArticleImageWidth;
    }

    public int getAndroidReplicaLightArticleImageHeight() {
        return AndroidReplicaLightArticleImageHeight != null ? Integer.parseInt(AndroidReplicaLightArticleImageHeight) : 0;
    }

    public void setAndroidReplicaLightArticleImageHeight(String nAndroidReplicaLightArticleImageHeight) {
        AndroidReplicaLightArticleImageHeight = nAndroidReplicaLightArticleImageHeight;
    }

    public int getAndroidReplicaLightWidth() {
        return AndroidReplicaLightWidth != null ? Integer.parseInt(AndroidReplicaLightWidth) : 0;
    }

    public void setAndroidReplicaLightWidth(String nAndroidReplicaLightWidth) {
        AndroidReplicaLightWidth = nAndroidReplicaLightWidth;
    }

    public int getAndroidReplicaLightHeight() {
        return AndroidReplicaLightHeight != null ? Integer.parseInt(AndroidReplicaLightHeight) : 0;
    }

    public void setAndroidReplicaLightHeight(String nAndroidReplicaLightHeight) {
        AndroidReplicaLightHeight = nAndroidReplicaLightHeight;
    }
}
