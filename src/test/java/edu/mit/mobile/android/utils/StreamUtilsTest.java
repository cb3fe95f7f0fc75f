/*
 * Checks that StreamUtils.inputStreamToString decodes a long UTF-8 stream in full and returns null
 * for a null stream.
 */
package edu.mit.mobile.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class StreamUtilsTest {
    @Test
    public void readsWholeUtf8TextAndNullGivesNull() throws IOException {
        // Three-byte characters, so some straddle the 8 KiB buffer boundary
        String text = "€".repeat(5000);
        // 5000 characters of 3 bytes each make 15000 bytes. Because 8192 is not a multiple of 3,
        // the first 8 KiB read ends partway through a character.
        assertEquals(text, StreamUtils.inputStreamToString(
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
        assertNull(StreamUtils.inputStreamToString(null));
    }
}
