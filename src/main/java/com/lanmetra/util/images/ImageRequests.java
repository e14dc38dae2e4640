package com.lanmetra.util.images;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Image requests of a screen's {@link ImageLoader}.
 */
public final class ImageRequests {
    private ImageRequests() {
    }

    public static GlideRequest<Drawable> load(String url, ImageLoader loader) {
        // Unpinned, tied to the loader's screen.
        return ImageLoader.load(url, loader.getRequests());
    }

    /** A bitmap request, for loads that wait for the image (off the main thread). */
    public static GlideRequest<Bitmap> createBitmapRequest(String url, ImageLoader loader) {
        // Unpinned; an empty url gives a null model, so the request fails.
        return loader.getRequests().asBitmap().load(ImageLoader.model(url, false));
    }
}
