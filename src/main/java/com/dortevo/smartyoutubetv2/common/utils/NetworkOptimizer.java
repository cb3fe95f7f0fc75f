package com.dortevo.smartyoutubetv2.common.utils;

import android.content.Context;

import com.dortevo.sharedutils.mylogger.Log;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Security;

/**
 * Optimizes HTTP connection pooling and DNS caching for faster network responses.
 * This class manages network-related optimizations to reduce latency.
 */
public class NetworkOptimizer {
    private static final String TAG = NetworkOptimizer.class.getSimpleName();
    private static boolean sInitialized = false;
    
    /**
     * Initialize network optimizations. Safe to call multiple times.
     * @param context Application context
     */
    public static void initialize(Context context) {
        // The flag is set only after every step succeeds, so a call that threw will be tried again
        // on the next call.
        if (sInitialized) return;
        
        try {
            // DNS caching - cache DNS responses for 5 minutes
            Security.setProperty("networkaddress.cache.ttl", "300");
            // Failed lookups are cached for only 10 s, so a host that was unreachable at start is
            // retried soon.
            Security.setProperty("networkaddress.cache.negative.ttl", "10");
            
            // HTTP Keep-Alive - reuse connections for 5 minutes
            System.setProperty("http.keepAlive", "true");
            // These are the system properties read by HttpURLConnection; clients that manage their
            // own connection pool do not consult them.
            System.setProperty("http.maxConnections", "10");
            System.setProperty("http.keepalive.time.server", "300000"); // 5 min
            System.setProperty("http.keepalive.time.proxy", "300000");
            
            // Prefer IPv4
            System.setProperty("java.net.preferIPv4Stack", "true");
            
            // Start DNS warm-up in background
            warmUpDnsCache();
            
            // Set before the warm-up thread has resolved anything; true means the properties are
            // set, not that the DNS cache is filled.
            sInitialized = true;
            Log.d(TAG, "Network optimizations initialized successfully");
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize network optimizations: " + e.getMessage());
        }
    }
    
    /**
     * Warm up DNS cache by resolving common YouTube hosts.
     * This pre-populates the DNS cache, reducing latency for first requests.
     */
    private static void warmUpDnsCache() {
        // Runs off the calling thread because getByName blocks until resolution finishes or fails.
        new Thread(() -> {
            try {
                String[] commonHosts = {
                    "www.youtube.com",
                    "youtubei.googleapis.com",
                    "i.ytimg.com",
                    "yt3.ggpht.com",
                    "googlevideo.com"
                };
                
                for (String host : commonHosts) {
                    try {
                        // Resolves the exact name only; hosts under a domain such as
                        // googlevideo.com each need their own lookup.
                        InetAddress.getByName(host);
                        Log.d(TAG, "DNS cache warmed up for: " + host);
                    } catch (UnknownHostException e) {
                        // Non-critical error, ignore
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "DNS warm-up error: " + e.getMessage());
            }
        }, "DNS-Warmup-Thread").start();
    }
    
    /**
     * Check if network optimizations are initialized
     */
    public static boolean isInitialized() {
        return sInitialized;
    }
    
    /**
     * Get current DNS cache TTL in seconds
     */
    public static String getDnsCacheTtl() {
        return Security.getProperty("networkaddress.cache.ttl");
    }
    
    /**
     * Get current keep-alive status
     */
    public static String getKeepAliveStatus() {
        return System.getProperty("http.keepAlive");
    }
}
