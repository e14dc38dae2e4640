package com.lanmetra.util.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.Pair;

import com.lanmetra.thechurchapp.TheChurchApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

/**
 * Downloaded data kept on disk (the app's cache folder) under a key, usually its url, with the
 * ETag it came with: each entry is a data file and a ".meta" file beside it.
 */
public final class LocalCache {
    private static final String TAG = "LocalCache";
    private static final String META = ".meta";

    private LocalCache() {
    }

    private static File directory() {
        // mkdirs runs on every call, so the folder is made again if the cache folder was cleared;
        // its result is not needed.
        File dir = new File(TheChurchApp.getAppContext().getCacheDir(), "LocalCache");
        dir.mkdirs();
        return dir;
    }

    /** The entry for the key; when nothing is kept, one that is not local. */
    public static synchronized CacheItem getCacheItem(String key) {
        // A name-based UUID of the key: the same key always maps to the same file, and any url
        // gives a plain file name. A null key throws here.
        File file = new File(directory(), UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
        Properties meta = new Properties();
        File metaFile = new File(file.getPath() + META);
        // A missing or unreadable meta file leaves the ETag null; the item is still returned and
        // is local if the data file exists.
        if (metaFile.isFile()) {
            try (InputStream in = new FileInputStream(metaFile)) {
                meta.load(in);
            } catch (IOException e) {
                Log.w(TAG, "Unreadable cache entry for " + key, e);
            }
        }
        return new CacheItem(key, file, meta.getProperty("etag"));
    }

    /**
     * Keeps the data under the key, replacing what was there. A failed write only logs: the
     * cache is then without the entry.
     */
    public static synchronized CacheItem putCacheItem(String key, byte[] data, String etag, String name) {
        CacheItem old = getCacheItem(key);
        Properties meta = new Properties();
        meta.setProperty("key", key);
        if (etag != null) {
            meta.setProperty("etag", etag);
        }
        if (name != null) {
            meta.setProperty("name", name);
        }
        // The data goes to a temporary file first, so the entry's data file is only ever replaced
        // by a complete copy.
        File temp = new File(old.file.getPath() + ".tmp");
        try {
            try (OutputStream out = new FileOutputStream(temp)) {
                out.write(data);
            }
            // If the rename below fails, this meta stays without a data file. Readers check
            // isLocal before they use its ETag.
            try (OutputStream out = new FileOutputStream(old.file.getPath() + META)) {
                meta.store(out, null);
            }
            // On Android's file systems the rename replaces the old data file in one step.
            if (!temp.renameTo(old.file)) {
                throw new IOException("rename failed");
            }
        } catch (IOException e) {
            Log.w(TAG, "Could not keep " + key, e);
            temp.delete();
            // The old data goes too, so the entry is dropped rather than left beside a meta it may
            // not match.
            old.file.delete();
        }
        // Read back, so the result shows what the disk holds: not local after a failure.
        return getCacheItem(key);
    }

    /** The kept data of the item, or null when there is none. */
    public static InputStream getCacheItemStream(CacheItem item) throws IOException {
        // The caller closes the stream.
        return item.isLocal() ? new FileInputStream(item.file) : null;
    }

    /** The data kept under the key (a url), or null. */
    public static byte[] getCachedFile(String key) {
        CacheItem item = getCacheItem(key);
        try {
            return item.isLocal() ? Files.readAllBytes(item.file.toPath()) : null;
        } catch (IOException e) {
            Log.w(TAG, "Could not read " + key, e);
            return null;
        }
    }

    /** The kept image under the key, scaled to the width (when above 0), or null. */
    public static Bitmap getCachedBitmap(String key, int widthPx) {
        byte[] data = getCachedFile(key);
        if (data == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode reads the size without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        // The largest power of two that keeps the width at least widthPx. Example: 2000 px to 300
        // gives 4 (decoded width 500), as 2000 / 8 = 250 is too narrow.
        while (widthPx > 0 && options.outWidth / (sample * 2) >= widthPx) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null || widthPx <= 0 || bitmap.getWidth() == widthPx) {
            return bitmap;
        }
        // Keeps the aspect ratio, at least 1 px. Example: 500 x 375 to width 300 gives height 225.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) widthPx / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, widthPx, height, true);
    }

    /** Adds the number and size of the kept entries, and each named entry with its key. */
    public static synchronized void debugAppendCacheData(List<Pair<String, String>> debugInfo) {
        File[] files = directory().listFiles();
        int count = 0;
        long bytes = 0;
        if (files != null) {
            for (File file : files) {
                // Only meta files are counted, so each entry counts once; data and .tmp files are
                // skipped.
                if (!file.getName().endsWith(META)) {
                    continue;
                }
                Properties meta = new Properties();
                try (InputStream in = new FileInputStream(file)) {
                    meta.load(in);
                } catch (IOException e) {
                    continue;
                }
                count++;
                // The data file's name is the meta name without ".meta"; a missing data file adds
                // 0 bytes.
                bytes += new File(file.getPath().substring(0, file.getPath().length() - META.length())).length();
                if (meta.getProperty("name") != null) {
                    debugInfo.add(Pair.create("cache " + meta.getProperty("name"), meta.getProperty("key")));
                }
            }
        }
        debugInfo.add(Pair.create("cache_items", String.valueOf(count)));
        debugInfo.add(Pair.create("cache_bytes", String.valueOf(bytes)));
    }
}
