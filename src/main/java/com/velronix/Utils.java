/*
 * Converts React Native's JS objects into string maps, turning each value into text with
 * String.valueOf.
 */
package com.velronix;

import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class Utils {
    /**
     * Turns a JS object into the string map the SDK takes. null gives null. Whole numbers lose
     * the ".0" JS numbers carry (3 gives "3"); null values are left out.
     */
    @Nullable
    public static HashMap<String, String> readableMapToHashMap(@Nullable ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, Object> entry : readableMap.toHashMap().entrySet()) {
            Object value = entry.getValue();
            // JS numbers arrive as Double, so 3.0 becomes Long 3 and prints as "3", while 2.5
            // fails the rint test and stays "2.5".
            if (value instanceof Double && (Double) value == Math.rint((Double) value)) {
                value = ((Double) value).longValue();
            }
            // A null value leaves its key out of the map instead of storing the text "null".
            if (value != null) {
                map.put(entry.getKey(), String.valueOf(value));
            }
        }
        return map;
    }
}
