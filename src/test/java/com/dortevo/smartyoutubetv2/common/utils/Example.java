/*
 * Runs the utilities end to end under Robolectric and prints what they return. It fakes the active
 * network named by the network system property, initializes NetworkOptimizer and waits for its DNS
 * warm-up thread, then queries NetworkSpeedDetector. Finally it reads each file in the files
 * property twice through ApiResponseCache, so a file read in round one is found in round two.
 */
package com.dortevo.smartyoutubetv2.common.utils;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import edu.mit.mobile.android.utils.StreamUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Runs the library as an app does, on Robolectric:
 * mvn -q test -Dtest=Example -Dnetwork=mobile:LTE -Dfiles=README.md,pom.xml
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // Sends android.util.Log output, including the wrapper's, to standard output next to the
        // printed results.
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        setNetwork(context, System.getProperty("network", "wifi"));

        NetworkOptimizer.initialize(context);
        System.out.println("isInitialized: " + NetworkOptimizer.isInitialized());
        System.out.println("getDnsCacheTtl: " + NetworkOptimizer.getDnsCacheTtl());
        System.out.println("getKeepAliveStatus: " + NetworkOptimizer.getKeepAliveStatus());
        // Joining the warm-up thread lets its log lines print before the speed checks; if no
        // thread has that name, nothing waits.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("DNS-Warmup-Thread".equals(thread.getName())) {
                thread.join();
            }
        }

        NetworkSpeedDetector detector = NetworkSpeedDetector.instance(context);
        System.out.println("getRecommendedThumbnailQuality: " + detector.getRecommendedThumbnailQuality(context));
        System.out.println("isFastEnoughForHD: " + detector.isFastEnoughForHD(context));
        System.out.println("isFastEnoughFor4K: " + detector.isFastEnoughFor4K(context));
        System.out.println("getEstimatedSpeedMbps: " + detector.getEstimatedSpeedMbps());
        System.out.println("isOnFastConnection: " + detector.isOnFastConnection(context));

        ApiResponseCache cache = ApiResponseCache.instance();
        String files = System.getProperty("files", "");
        // Round one reads and caches each file, and round two should find it under the same key.
        for (int round = 1; round <= 2; round++) {
            // Without the empty check, "".split(",") would give one empty path.
            for (String path : files.isEmpty() ? new String[0] : files.split(",")) {
                // For example, README.md gives the key "file|README.md|".
                String key = ApiResponseCache.generateKey("file", path);
                Object text = cache.get(key);
                boolean hit = text != null;
                // A key already marked in flight is not loaded again; its text stays null and the
                // line reports 0 chars.
                if (!hit && !cache.isInFlight(key)) {
                    cache.markInFlight(key);
                    try (InputStream in = new FileInputStream(path)) {
                        text = StreamUtils.inputStreamToString(in);
                    }
                    // This put also clears the in-flight mark set above.
                    cache.put(key, text);
                }
                System.out.println("round " + round + ": " + path + " " + (hit ? "hit" : "miss") + ", "
                        + (text == null ? 0 : ((String) text).length()) + " chars");
            }
        }
        System.out.println(cache.getStats());
    }

    /** Sets the active network: wifi, ethernet, bluetooth, none, or mobile:NAME of a TelephonyManager.NETWORK_TYPE_ */
    private static void setNetwork(Context context, String network) throws Exception {
        NetworkInfo info = null;
        if (network.startsWith("mobile:")) {
            // substring(7) strips "mobile:", so "mobile:LTE" reads
            // TelephonyManager.NETWORK_TYPE_LTE by reflection. An unknown name throws
            // NoSuchFieldException.
            int subtype = TelephonyManager.class.getField("NETWORK_TYPE_" + network.substring(7)).getInt(null);
            info = connected(ConnectivityManager.TYPE_MOBILE, subtype);
        } else if (!network.equals("none")) {
            // For example, "wifi" reads ConnectivityManager.TYPE_WIFI with subtype 0. "none" skips
            // this and leaves info null, meaning no active network.
            info = connected(ConnectivityManager.class.getField("TYPE_" + network.toUpperCase()).getInt(null), 0);
        }
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private static NetworkInfo connected(int type, int subtype) {
        // Builds a NetworkInfo that is connected and available.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
    }
}
