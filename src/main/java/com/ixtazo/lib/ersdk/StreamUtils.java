/*
 * Copies a stream to its end using a fixed buffer and leaves closing both streams to the caller.
 */
package com.ixtazo.lib.ersdk;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    private StreamUtils() {}

    /**
     * Copies everything from in to out; closes neither.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KiB chunks, so memory use is fixed whatever the stream's size.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            // Only the bytes actually read are written, so short reads are copied correctly.
            out.write(buffer, 0, read);
        }
    }
}
