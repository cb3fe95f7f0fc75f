/*
 * Reads a whole byte stream into memory in fixed-size chunks and decodes it as UTF-8 text.
 */
package edu.mit.mobile.android.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stream processing utilities.
 *
 */
public class StreamUtils {
    /** 8k */
    private static final int BUFFER_SIZE = 8*1024;

    public static String inputStreamToString(InputStream in) throws IOException {
        // A null stream yields null rather than an exception.
        if (in == null) {
            return null;
        }
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final byte[] buf = new byte[BUFFER_SIZE];
        int numRead = 0;

        while (-1 != (numRead = in.read(buf))){
            // Only numRead bytes are copied, because a read may fill just part of buf.
            baos.write(buf, 0, numRead);
        }

        // Decoding once at the end keeps multi-byte characters intact even when they are split
        // across chunks.
        return baos.toString("UTF-8");
    }
}
