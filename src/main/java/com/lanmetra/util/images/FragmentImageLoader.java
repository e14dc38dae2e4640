package com.lanmetra.util.images;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Makes the image loader of a fragment (its loads follow the fragment's lifecycle) or of a
 * context.
 */
public final class FragmentImageLoader {
    private FragmentImageLoader() {
    }

    public static ImageLoader with(Fragment fragment) {
        return new ImageLoader(GlideApp.with(fragment));
    }

    /**
     * Loads follow this context: an activity's lifecycle for an activity, the whole app's for the
     * application context.
     */
    public static ImageLoader with(Context context) {
        return new ImageLoader(GlideApp.with(context));
    }
}
