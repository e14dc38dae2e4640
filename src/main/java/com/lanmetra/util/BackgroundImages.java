package com.lanmetra.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanmetra.util.images.ImageLoader;
import com.lanmetra.util.images.ImageRequests;

/**
 * Loads the background images of a screen: each image view under the root whose tag is an image
 * URL shows that image, at the size of the screen's backdrop.
 */
public final class BackgroundImages {
    private BackgroundImages() {
    }

    public static void load(ImageLoader loader, View root, int width, int height) {
        // An image view whose tag isn't a String is skipped. It has no children to walk.
        if (root instanceof ImageView && root.getTag() instanceof String) {
            // Every image is sized to width × height, whatever the size of its own view.
            ImageRequests.load((String) root.getTag(), loader).override(width, height).into((ImageView) root);
        } else if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                load(loader, group.getChildAt(i), width, height);
            }
        }
    }
}
