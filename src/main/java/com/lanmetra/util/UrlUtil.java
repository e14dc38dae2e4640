package com.lanmetra.util;

import android.net.Uri;

/**
 * URL pieces in their encoded form.
 */
public final class UrlUtil {

    private UrlUtil() {
    }

    /** Percent-encodes each segment of a path, keeping its slashes; null stays null. */
    public static String encodePath(String path) {
        // Slashes stay as they are: "a b/c" becomes "a%20b/c". Every other reserved character is
        // encoded.
        return path == null ? null : Uri.encode(path, "/");
    }
}
