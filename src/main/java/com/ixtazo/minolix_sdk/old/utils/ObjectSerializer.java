/*
 * Writes an object with Java serialization and Base64-encodes the bytes without line breaks, and
 * reverses both steps. serialize(null) gives an empty string, and deserialize turns that back into
 * null, so null round-trips.
 */
package com.ixtazo.minolix_sdk.old.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object into a string that fits in a preference, and back.
 */
public class ObjectSerializer {

    public static String serialize(Serializable object) throws IOException {
        if (object == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(object);
        // Closing flushes the object stream before the bytes are read out.
        out.close();
        // NO_WRAP leaves out line breaks, and deserialize decodes with the same flag.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Null or empty input gives null; an unknown class is reported as an IOException.
     */
    public static Object deserialize(String string) throws IOException {
        if (string == null || string.isEmpty()) {
            return null;
        }
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which is not caught
        // here.
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(string, Base64.NO_WRAP)));
        try {
            return in.readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        } finally {
            // The stream is closed whether reading succeeds or fails.
            in.close();
        }
    }
}
