package com.lanmetra.util;

import android.os.Environment;

/**
 * The state of the device's shared (external) storage.
 */
public final class StorageUtil {
    private StorageUtil() {
    }

    /** True while external storage is mounted for reading and writing. */
    public static boolean isExternalStorageAvailable() {
        // A read-only mount counts as unavailable. The constant comes first, so a null state gives
        // false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
