package com.lanmetra.util.images;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.RequestBuilder;

import java.util.concurrent.Future;

/**
 * A bitmap request, for loads that wait for the image (off the main thread).
 */
public class IBitmapRequestBuilder {
    private final RequestBuilder<Bitmap> request;

    IBitmapRequestBuilder(RequestBuilder<Bitmap> request) {
        this.request = request;
    }

    public IBitmapRequestBuilder transform(BitmapTransformation transformation) {
        return new IBitmapRequestBuilder(request.transform(transformation));
    }

    public Future<Bitmap> submit(int width, int height) {
        return request.submit(width, height);
    }
}
