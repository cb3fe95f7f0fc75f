/*
 * Checks NetworkSpeedDetector's estimate for each kind of faked connection and checks that an
 * estimate is kept for thirty seconds. Each case sets the active NetworkInfo through Robolectric's
 * ConnectivityManager shadow, then reads the thumbnail quality, the HD and 4K checks, the Mbps
 * estimate and the fast-connection flag.
 */
package com.dortevo.smartyoutubetv2.common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dortevo.smartyoutubetv2.common.utils")
public class NetworkSpeedDetectorTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    /**
     * The detector is a shared instance whose last-refresh time outlives a single test, which is
     * why each check first moves the clock forward.
     */
    private final NetworkSpeedDetector mDetector = NetworkSpeedDetector.instance(mContext);

    private void setNetwork(int type, int subtype) {
        // A negative type means there is no active network, so info is null.
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
    }

    private void assertSpeed(int type, int subtype, int quality, boolean hd, boolean uhd, double mbps, boolean fast) {
        // The estimate is refreshed at most every 30 s; the static time of the last refresh is from this test's clock
        SystemClock.sleep(30000);
        setNetwork(type, subtype);
        // This "type/subtype" label names the failing case in each assertion message.
        String network = type + "/" + subtype;
        assertEquals(network, quality, mDetector.getRecommendedThumbnailQuality(mContext));
        assertEquals(network, hd, mDetector.isFastEnoughForHD(mContext));
        assertEquals(network, uhd, mDetector.isFastEnoughFor4K(mContext));
        // A delta of 0 requires the exact estimate.
        assertEquals(network, mbps, mDetector.getEstimatedSpeedMbps(), 0);
        assertEquals(network, fast, mDetector.isOnFastConnection(mContext));
    }

    @Test
    public void speedAndQualityFollowTheNetwork() {
        // Expected values: wifi 50 Mbps and ethernet 100 Mbps are fast with HD and 4K; LTE 10 Mbps
        // and bluetooth 5 Mbps give HD only; EDGE 0.05 Mbps gives low quality; no network gives 1
        // Mbps and medium quality.
        assertSpeed(ConnectivityManager.TYPE_WIFI, 0, NetworkSpeedDetector.QUALITY_HIGH, true, true, 50, true);
        assertSpeed(ConnectivityManager.TYPE_ETHERNET, 0, NetworkSpeedDetector.QUALITY_HIGH, true, true, 100, true);
        assertSpeed(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE,
                NetworkSpeedDetector.QUALITY_HIGH, true, false, 10, false);
        assertSpeed(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE,
                NetworkSpeedDetector.QUALITY_LOW, false, false, 0.05, false);
        assertSpeed(ConnectivityManager.TYPE_BLUETOOTH, 0, NetworkSpeedDetector.QUALITY_HIGH, true, false, 5, false);
        assertSpeed(-1, 0, NetworkSpeedDetector.QUALITY_MEDIUM, false, false, 1, false);
    }

    @Test
    public void secondCheckWithinThirtySecondsKeepsTheEstimate() {
        // This makes the first check refresh, whatever the other test left behind.
        SystemClock.sleep(30000);
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        assertEquals(NetworkSpeedDetector.QUALITY_HIGH, mDetector.getRecommendedThumbnailQuality(mContext));
        // 29999 ms is one short of the 30 s window, so the switch to EDGE is not seen and wifi's
        // high quality and 50 Mbps remain.
        SystemClock.sleep(29999);
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        assertEquals(NetworkSpeedDetector.QUALITY_HIGH, mDetector.getRecommendedThumbnailQuality(mContext));
        assertEquals(50, mDetector.getEstimatedSpeedMbps(), 0);
    }
}
