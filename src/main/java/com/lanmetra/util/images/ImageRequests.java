package com.lanmetra.util.images;

import android.graphics.drawable.Drawable;

/**
 * Image requests of a screen's {@link ImageLoader}.
 */
public final class ImageRequests {
    private ImageRequests() {
    }

    public static GlideRequest<Drawable> load(String url, ImageLoader loader) {
        return ImageLoader.load(url, loader.getRequests());
    }

    public static IBitmapRequestBuilder createBitmapRequest(String url, ImageLoader loader) {
        return new IBitmapRequestBuilder(loader.getRequests().asBitmap().load(ImageLoader.model(url, false)));
    }
}
