/*
 * Describes the device that produced a log: its id, type, hostname, brand and model, plus nested
 * operating system and screen records. Each field is final and set once by a constructor. Gson
 * writes each field under its annotated key, so hostName appears as hostname.
 */
package com.minolix.sdk.logging.model;

import com.google.gson.annotations.SerializedName;

public class HostData {

    @SerializedName("id") public final String id;
    @SerializedName("type") public final String type;
    @SerializedName("hostname") public final String hostName;
    @SerializedName("os") public final Os os;
    @SerializedName("brand") public final String brand;
    @SerializedName("model") public final String model;
    @SerializedName("screen") public final Screen screen;

    public HostData(String id, String type, String hostName, Os os, String brand, String model, Screen screen) {
        this.id = id;
        this.type = type;
        this.hostName = hostName;
        this.os = os;
        this.brand = brand;
        this.model = model;
        this.screen = screen;
    }

    /**
     * Operating system details. Any of the four strings may be null, and a null one is dropped
     * from the JSON.
     */
    static public class Os {

        @SerializedName("platform") public final String platform;
        @SerializedName("family") public final String family;
        @SerializedName("version") public final String version;
        @SerializedName("kernel") public final String kernel;

        public Os(String platform, String family, String version, String kernel) {
            this.platform = platform;
            this.family = family;
            this.version = version;
            this.kernel = kernel;
        }
    }

    /**
     * Screen size as two primitive ints, so Gson always writes them, zero included, unlike the
     * nullable fields.
     */
    static public class Screen {

        @SerializedName("width") public final int width;
        @SerializedName("height") public final int height;

        public Screen(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

}
