package com.dortevo.smartyoutubetv2.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.dortevo.sharedutils.mylogger.Log;

/**
 * Detects network speed and connection type to optimize thumbnail quality.
 * Provides recommendations for image quality based on connection speed.
 */
public class NetworkSpeedDetector {
    private static final String TAG = NetworkSpeedDetector.class.getSimpleName();
    
    private static NetworkSpeedDetector sInstance;
    /**
     * Static, so the 30 s throttle and the last estimate are shared by every caller regardless of
     * the Context passed in.
     */
    private static long sLastSpeedTest = 0;
    /**
     * Starts at the QUALITY_HIGH boundary, so before the first update callers get high quality and
     * isFastEnoughForHD returns true.
     */
    private static long sEstimatedSpeedKbps = 5000; // Default: 5 Mbps
    
    // Quality levels
    public static final int QUALITY_LOW = 0;    // < 1 Mbps - use low quality
    public static final int QUALITY_MEDIUM = 1; // 1-5 Mbps - use medium quality
    public static final int QUALITY_HIGH = 2;   // >= 5 Mbps - use high quality
    
    /**
     * The context is not used here; each query method takes its own context instead.
     */
    public static NetworkSpeedDetector instance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkSpeedDetector();
        }
        return sInstance;
    }
    
    private NetworkSpeedDetector() {
        // Lightweight initialization
    }
    
    /**
     * Get recommended thumbnail quality based on network speed
     * @return QUALITY_LOW, QUALITY_MEDIUM, or QUALITY_HIGH
     */
    public int getRecommendedThumbnailQuality(Context context) {
        // Quick network speed estimation
        updateNetworkSpeed(context);
        
        // Thresholds are the boundaries used in updateNetworkSpeed: no connection gives exactly
        // 1000, which maps to QUALITY_MEDIUM, not low.
        if (sEstimatedSpeedKbps < 1000) {
            return QUALITY_LOW;
        } else if (sEstimatedSpeedKbps < 5000) {
            return QUALITY_MEDIUM;
        } else {
            return QUALITY_HIGH;
        }
    }
    
    /**
     * Update estimated network speed based on connection type
     */
    private void updateNetworkSpeed(Context context) {
        long currentTime = System.currentTimeMillis();
        
        // Only update every 30 seconds to avoid overhead
        if (currentTime - sLastSpeedTest < 30000) {
            return;
        }
        
        // The timestamp is set before detection, so a failed or returning-early check still
        // suppresses retries for 30 s.
        sLastSpeedTest = currentTime;
        
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Returning here keeps the previous estimate instead of resetting it.
            if (cm == null) return;
            
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null || !activeNetwork.isConnected()) {
                // 1000 sits on the low/medium boundary, so offline is reported as QUALITY_MEDIUM
                // and not fast enough for HD.
                sEstimatedSpeedKbps = 1000; // Assume low speed
                return;
            }
            
            int type = activeNetwork.getType();
            int subtype = activeNetwork.getSubtype();
            
            // Estimate speed based on connection type
            switch (type) {
                case ConnectivityManager.TYPE_WIFI:
                    sEstimatedSpeedKbps = 50000; // 50 Mbps - assume fast WiFi
                    break;
                    
                case ConnectivityManager.TYPE_MOBILE:
                    // Only mobile uses the subtype; for the other types the subtype value is
                    // ignored.
                    sEstimatedSpeedKbps = estimateMobileSpeed(subtype);
                    break;
                    
                case ConnectivityManager.TYPE_ETHERNET:
                    sEstimatedSpeedKbps = 100000; // 100 Mbps - assume fast ethernet
                    break;
                    
                default:
                    // Any other type, such as Bluetooth or VPN, is given the HD threshold of
                    // exactly 5000, which counts as QUALITY_HIGH.
                    sEstimatedSpeedKbps = 5000; // Default medium speed
                    break;
            }
            
            Log.d(TAG, "Estimated network speed: " + sEstimatedSpeedKbps + " kbps (" + 
                  (sEstimatedSpeedKbps / 1000) + " Mbps)");
            
        } catch (Exception e) {
            Log.e(TAG, "Error detecting network speed: " + e.getMessage());
            sEstimatedSpeedKbps = 5000; // Default to medium
        }
    }
    
    /**
     * Estimate mobile network speed based on subtype
     */
    private long estimateMobileSpeed(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 10000; // ~10 Mbps
                
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return 2000;  // ~2 Mbps
                
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return 400;   // ~400 Kbps
                
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return 600;   // ~600 Kbps
                
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return 100;   // ~100 Kbps
                
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return 50;    // ~50 Kbps
                
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return 14;    // ~14 Kbps
                
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return 5000;  // ~5 Mbps
                
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 25;    // ~25 Kbps
                
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return 700;   // ~700 Kbps
                
            default:
                // Unknown subtypes, including any newer than those listed, fall to 1000, which
                // maps to QUALITY_MEDIUM.
                return 1000;  // Default unknown mobile: 1 Mbps
        }
    }
    
    /**
     * Check if network is fast enough for HD
     */
    public boolean isFastEnoughForHD(Context context) {
        updateNetworkSpeed(context);
        // Same 5000 cutoff as QUALITY_HIGH, so the two always agree.
        return sEstimatedSpeedKbps >= 5000; // >= 5 Mbps
    }
    
    /**
     * Check if network is fast enough for 4K content
     */
    public boolean isFastEnoughFor4K(Context context) {
        updateNetworkSpeed(context);
        // Only WiFi (50000) and Ethernet (100000) estimates reach this; no mobile subtype listed
        // does.
        return sEstimatedSpeedKbps >= 25000; // >= 25 Mbps
    }
    
    /**
     * Get estimated network speed in Mbps (rough estimation)
     */
    public double getEstimatedSpeedMbps() {
        // Returns the last estimate without refreshing it; it may be up to the 30 s throttle old,
        // or the 5 Mbps default if nothing has updated yet.
        return sEstimatedSpeedKbps / 1000.0;
    }
    
    /**
     * Check if connection is WiFi or Ethernet
     */
    public boolean isOnFastConnection(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) return false;
            
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null) return false;
            
            int type = activeNetwork.getType();
            // Checks only the network type, not whether it is connected, so a network that is
            // still connecting counts as fast.
            return type == ConnectivityManager.TYPE_WIFI || 
                   type == ConnectivityManager.TYPE_ETHERNET;
                   
        } catch (Exception e) {
            return false;
        }
    }
}
