/*
 * Tests the shared ApiResponseCache against Robolectric's clock. Entries expire after their own
 * TTL or after a ten-minute default, and a null key or value stores nothing. Remove and clear drop
 * entries, stats report the entry count, and in-flight marks last until a put, a remove or thirty
 * seconds. Generated keys join only the non-null parts.
 */
package com.dortevo.smartyoutubetv2.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/**
 * Instrumenting the package sends the cache's clock calls to Robolectric's shadow clock, which
 * SystemClock.sleep moves forward at once without waiting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dortevo.smartyoutubetv2.common.utils")
public class ApiResponseCacheTest {
    /**
     * Every test gets the same singleton, so entries and marks carry over between tests unless
     * setUp clears them.
     */
    private final ApiResponseCache mCache = ApiResponseCache.instance();

    @Before
    public void setUp() {
        mCache.clear();
    }

    @Test
    public void putThenGetUntilTtlPasses() {
        mCache.put("default", "a");
        mCache.put("short", "b", 1000);
        assertEquals("a", mCache.get("default"));
        assertEquals("b", mCache.get("short"));

        // 1001 ms is one past the 1000 ms TTL of "short", so only that entry has expired.
        SystemClock.sleep(1001);
        assertNull(mCache.get("short"));
        // The total elapsed time is now 1001 + 600000 - 1002 = 599999 ms, one short of ten
        // minutes, so the default entry is still alive; the next 2 ms take it to 600001.
        SystemClock.sleep(TimeUnit.MINUTES.toMillis(10) - 1002);
        assertEquals("a", mCache.get("default"));
        SystemClock.sleep(2);
        assertNull(mCache.get("default"));
    }

    @Test
    public void nullsStoreNothingAndRemoveAndClearDrop() {
        mCache.put(null, "a");
        mCache.put("k", null);
        assertNull(mCache.get(null));
        assertNull(mCache.get("k"));

        mCache.put("a", "1");
        mCache.put("b", "2");
        mCache.put("c", "3");
        mCache.remove("a");
        assertNull(mCache.get("a"));
        assertEquals("2", mCache.get("b"));
        mCache.clear();
        assertNull(mCache.get("b"));
        assertNull(mCache.get("c"));
    }

    @Test
    public void statsCountEntries() {
        mCache.put("a", "1");
        mCache.put("b", new Object());
        // The stats text is the failure message, and only its prefix is checked.
        assertTrue(mCache.getStats(), mCache.getStats().startsWith("Cache: 2 entries, "));
    }

    @Test
    public void inFlightUntilPutRemoveOrThirtySeconds() {
        mCache.markInFlight("k");
        assertTrue(mCache.isInFlight("k"));
        mCache.put("k", "v");
        assertFalse(mCache.isInFlight("k"));

        mCache.markInFlight("k");
        mCache.remove("k");
        assertFalse(mCache.isInFlight("k"));

        mCache.markInFlight("k");
        // At exactly 30000 ms the mark still holds; one more millisecond clears it.
        SystemClock.sleep(30000);
        assertTrue(mCache.isInFlight("k"));
        SystemClock.sleep(1);
        assertFalse(mCache.isInFlight("k"));
    }

    @Test
    public void generateKeyJoinsNonNullParts() {
        // Each non-null part is followed by "|" and the null part is skipped, giving "a|" + "b|";
        // with no parts the key is empty.
        assertEquals("a|b|", ApiResponseCache.generateKey("a", null, "b"));
        assertEquals("", ApiResponseCache.generateKey());
    }
}
