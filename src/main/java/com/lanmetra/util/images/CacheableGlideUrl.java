package com.lanmetra.util.images;

import com.bumptech.glide.load.model.GlideUrl;
import com.lanmetra.util.cache.CacheItem;
import com.lanmetra.util.cache.LocalCache;

/**
 * An image url that the app's Glide loader takes from LocalCache when a copy is kept there, or
 * downloads into it when pinned; other ones go to Glide's own http loader.
 */
public class CacheableGlideUrl extends GlideUrl {
    private final String url;
    private final boolean pinned;
    /**
     * Guarded by this object's lock; null means not looked up since creation or the last release.
     */
    private CacheItem cacheInfo;

    public CacheableGlideUrl(String url, boolean pinned) {
        // GlideUrl keys Glide's caches by this url, so a pinned and an unpinned instance of one
        // url count as the same image.
        super(url);
        this.url = url;
        this.pinned = pinned;
    }

    public String getUrl() {
        return url;
    }

    /** The url's LocalCache entry, looked up once per load. */
    public synchronized CacheItem cacheInfo() {
        if (cacheInfo == null) {
            cacheInfo = LocalCache.getCacheItem(url);
            if (pinned) {
                // Runs on each fresh lookup, so again after every release.
                cacheInfo.pin();
            }
        }
        return cacheInfo;
    }

    /** Ends a load: the next one looks the entry up again, as the download may have changed it. */
    public synchronized void release() {
        cacheInfo = null;
    }
}
