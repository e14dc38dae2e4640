package com.lanmetra.util.cache;

import java.io.File;
import java.util.Objects;

/**
 * One entry of {@link LocalCache}: the key it is kept under (a url), its file and ETag. Equal items
 * have the same key and ETag, so Glide (which keys on the item) sees a changed copy as new.
 */
public final class CacheItem {
    final String key;
    final File file;
    final String etag;
    /**
     * Not part of equals or hashCode: a pinned item equals the unpinned item with the same key and
     * ETag.
     */
    private boolean pinned;

    CacheItem(String key, File file, String etag) {
        this.key = key;
        this.file = file;
        this.etag = etag;
    }

    /** A copy of the data is kept. */
    public boolean isLocal() {
        // Checked on each call, so it reports the disk as it is now, not as it was when the item
        // was made.
        return file.isFile();
    }

    /** The data is to be kept once downloaded. */
    public boolean isPinned() {
        return pinned;
    }

    public CacheItem pin() {
        pinned = true;
        return this;
    }

    public String getEtag() {
        return etag;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CacheItem)) {
            return false;
        }
        CacheItem other = (CacheItem) o;
        // A null ETag matches only another null, so two entries under one key without an ETag are
        // equal.
        return key.equals(other.key) && Objects.equals(etag, other.etag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, etag);
    }
}
