package com.lanmetra.util.images;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanmetra.thechurchapp.TheChurchApp;

import java.util.List;

/**
 * A screen's image loader (made by {@link FragmentImageLoader}, used through
 * {@link ImageRequests}), and static helpers that load an image without one.
 */
public class ImageLoader {
    private final GlideRequests requests;

    public ImageLoader(GlideRequests requests) {
        this.requests = requests;
    }

    public GlideRequests getRequests() {
        return requests;
    }

    public interface Callback {
        void onLoaded(ImageView imageView, boolean animate);

        void onFailed(ImageView imageView);
    }

    /** What Glide loads for the url: a CacheableGlideUrl, or null (Glide's "no image") for none. */
    static Object model(String url, boolean pinned) {
        // Null or empty url gives a null model, which Glide treats as a failed load (fallback or
        // error drawable).
        return TextUtils.isEmpty(url) ? null : new CacheableGlideUrl(url, pinned);
    }

    /** A drawable request for the url, its end (listener, into) left to the caller. */
    public static GlideRequest<Drawable> load(String url, GlideRequests requests) {
        // Never pinned.
        return requests.load(model(url, false));
    }

    /**
     * Shows the url's image in the view. cache: the image is kept in LocalCache; scale: the
     * view's scale type transforms it, else it is shown as it comes.
     */
    public static void loadImage(ImageView imageView, String url, boolean cache, boolean scale) {
        // Tied to the view's screen, and into() cancels an earlier load into the same view.
        GlideRequest<Drawable> request = GlideApp.with(imageView).load(model(url, cache));
        if (!scale) {
            // Skips the transformation the view's scale type would add.
            request = request.dontTransform();
        }
        request.into(imageView);
    }

    /** Loads the url's image as a bitmap, adds it to out, then tells the callback (no view). */
    public static void load(final List out, String url, boolean cache, final Callback callback) {
        // The application context ties the load to no screen, and a CustomTarget made without a
        // size gets the original-size bitmap.
        GlideApp.with(TheChurchApp.getAppContext()).asBitmap().load(model(url, cache)).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                out.add(resource);
                // There is no view here, so null is passed, and animate is always false.
                callback.onLoaded(null, false);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                callback.onFailed(null);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
