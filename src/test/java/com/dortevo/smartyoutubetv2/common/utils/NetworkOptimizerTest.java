/*
 * Checks that NetworkOptimizer.initialize marks itself initialized, reports a DNS cache TTL of
 * "300" and keep-alive "true", and logs a warmed-up lookup for each of five hosts.
 */
package com.dortevo.smartyoutubetv2.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class NetworkOptimizerTest {
    @Test
    public void initializeSetsPropertiesAndWarmsUpDns() throws InterruptedException {
        NetworkOptimizer.initialize(RuntimeEnvironment.getApplication());

        assertTrue(NetworkOptimizer.isInitialized());
        assertEquals("300", NetworkOptimizer.getDnsCacheTtl());
        assertEquals("true", NetworkOptimizer.getKeepAliveStatus());

        // The lookups run on a separate thread, so the logs are complete only after it finishes.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("DNS-Warmup-Thread".equals(thread.getName())) {
                thread.join();
            }
        }
        // The messages are joined with newlines so that a failed assertion prints every message
        // logged under the tag.
        String logs = ShadowLog.getLogsForTag("NetworkOptimizer").stream()
                .map(item -> item.msg).collect(Collectors.joining("\n"));
        for (String host : new String[] {"www.youtube.com", "youtubei.googleapis.com", "i.ytimg.com",
                "yt3.ggpht.com", "googlevideo.com"}) {
            assertTrue(logs, logs.contains("DNS cache warmed up for: " + host));
        }
    }
}
