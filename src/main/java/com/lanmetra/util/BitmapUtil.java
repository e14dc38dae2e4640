package com.lanmetra.util;

import android.graphics.Bitmap;

/**
 * Bitmap conversions.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    public static final class Converter {

        private Converter() {
        }

        /**
         * An ARGB_8888 copy, which the media session and remote-control artwork take; a null or
         * recycled bitmap gives null.
         */
        public static Bitmap convert(Bitmap bitmap) {
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            // This is always a new immutable bitmap, even when the source is already ARGB_8888, so
            // recycling the source later leaves the copy intact.
            return bitmap.copy(Bitmap.Config.ARGB_8888, false);
        }
    }
}
