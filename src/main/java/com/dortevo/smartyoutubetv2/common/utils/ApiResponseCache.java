package com.dortevo.smartyoutubetv2.common.utils;

import android.util.LruCache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Smart cache for API responses to reduce redundant network calls.
 * Uses TTL-based expiration and in-flight request deduplication.
 */
public class ApiResponseCache {
    /**
     * LruCache counts this limit in the units returned by sizeOf, so it bounds the estimated bytes
     * rather than the entry count; at 3000 per video item about 17,000 entries fit.
     */
    private static final int MAX_CACHE_SIZE = 50 * 1024 * 1024; // 50MB
    private static final long DEFAULT_TTL_MS = TimeUnit.MINUTES.toMillis(10); // 10 minutes
    
    private static ApiResponseCache sInstance;
    
    private final LruCache<String, CacheEntry> mCache;
    private final ConcurrentHashMap<String, Long> mInFlightRequests;
    
    /**
     * Cache entry with expiration time
     */
    private static class CacheEntry {
        final Object data;
        final long expiryTime;
        
        CacheEntry(Object data, long ttlMs) {
            this.data = data;
            // Expiry is fixed at insertion time; a later get never extends it, so an entry lives
            // at most ttlMs after the last put.
            this.expiryTime = System.currentTimeMillis() + ttlMs;
        }
        
        boolean isExpired() {
            // Strictly greater, so an entry is still returned during the exact millisecond of its
            // expiry time.
            return System.currentTimeMillis() > expiryTime;
        }
    }
    
    public static synchronized ApiResponseCache instance() {
        if (sInstance == null) {
            sInstance = new ApiResponseCache();
        }
        return sInstance;
    }
    
    private ApiResponseCache() {
        // sizeOf must return the same value for an entry for as long as it is cached, otherwise
        // LruCache's running size drifts; the estimate depends only on the key and the data's
        // class, which keeps it stable.
        mCache = new LruCache<String, CacheEntry>(MAX_CACHE_SIZE) {
            @Override
            protected int sizeOf(String key, CacheEntry value) {
                // Rough estimation of size
                return key.length() * 2 + estimateObjectSize(value.data);
            }
        };
        // Maps a key to the start time of its request; kept apart from mCache so a pending request
        // never counts toward the size limit or evicts cached data.
        mInFlightRequests = new ConcurrentHashMap<>();
    }
    
    /**
     * Store response in cache with default TTL
     */
    public void put(String key, Object data) {
        put(key, data, DEFAULT_TTL_MS);
    }
    
    /**
     * Store response in cache with custom TTL
     */
    public void put(String key, Object data, long ttlMs) {
        // Null data is never stored, so a null from get always means a miss, never a cached null.
        if (key == null || data == null) return;
        
        CacheEntry entry = new CacheEntry(data, ttlMs);
        // Replacing an existing key resets its expiry to the new TTL.
        mCache.put(key, entry);
        
        // Remove from in-flight
        mInFlightRequests.remove(key);
    }
    
    /**
     * Get response from cache if available and not expired
     * @return cached data or null if not available/expired
     */
    public Object get(String key) {
        if (key == null) return null;
        
        CacheEntry entry = mCache.get(key);
        if (entry == null) {
            return null;
        }
        
        if (entry.isExpired()) {
            // Expired entries are dropped lazily here; ones that are never read again stay until
            // LRU eviction pushes them out.
            mCache.remove(key);
            return null;
        }
        
        return entry.data;
    }
    
    /**
     * Check if a request with this key is already in-flight
     */
    public boolean isInFlight(String key) {
        // Unlike get and remove, a null key is not guarded here, and ConcurrentHashMap rejects
        // null keys.
        Long startTime = mInFlightRequests.get(key);
        if (startTime == null) return false;
        
        // Consider in-flight for max 30 seconds
        if (System.currentTimeMillis() - startTime > 30000) {
            // A request that never called put is treated as abandoned after 30 s, so a lost
            // response cannot block a key forever.
            mInFlightRequests.remove(key);
            return false;
        }
        
        return true;
    }
    
    /**
     * Mark request as in-flight
     */
    public void markInFlight(String key) {
        // Calling again restarts the 30 s window for the key.
        mInFlightRequests.put(key, System.currentTimeMillis());
    }
    
    /**
     * Remove entry from cache and from in-flight
     */
    public void remove(String key) {
        if (key != null) {
            mCache.remove(key);
            mInFlightRequests.remove(key);
        }
    }
    
    /**
     * Clear all cache
     */
    public void clear() {
        mCache.evictAll();
        mInFlightRequests.clear();
    }
    
    /**
     * Get cache statistics
     */
    public String getStats() {
        return String.format("Cache: %d entries, %d hits, %d misses, %d in-flight",
            mCache.snapshot().size(),
            mCache.hitCount(),
            mCache.missCount(),
            mInFlightRequests.size()
        );
    }
    
    /**
     * Rough estimation of object memory size
     */
    private int estimateObjectSize(Object obj) {
        if (obj == null) return 0;
        
        // Simple heuristic based on the class name
        String className = obj.getClass().getSimpleName();
        // Matches on the simple class name only, so any class whose name contains "Video" (for
        // example a VideoGroup) takes the first branch and is counted at 3000, not 10000.
        if (className.contains("Video") || className.contains("MediaItem")) {
            return 3000; // ~3KB per video item
        } else if (className.contains("Format")) {
            return 7000; // ~7KB per format
        } else if (className.contains("Group") || className.contains("List")) {
            return 10000; // ~10KB per group
        }
        
        return 2000; // Default estimate
    }
    
    /**
     * Generate cache key from parameters
     */
    public static String generateKey(String... parts) {
        // Empty or all-null input gives the empty string, so such calls all share one cache key.
        if (parts == null || parts.length == 0) return "";
        
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                // Null parts are skipped entirely, so ("a", null, "b") and ("a", "b") both give
                // "a|b|"; a part containing "|" can also collide with a different split.
                sb.append(part).append("|");
            }
        }
        return sb.toString();
    }
}
