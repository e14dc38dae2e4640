package com.lanmetra.thechurchapp.dataObjects;

import com.google.gson.annotations.Expose;

import java.net.URL;
import java.util.ArrayList;

/**
 * The sizes (and kinds, by name) of one image. The optimal image for a size is the smallest one
 * that covers it, else the largest one.
 */
public class ImageSet extends ArrayList<ImageSet.ImageSpec> {

    public static class ImageSpec {
        @Expose
        public URL url;
        @Expose
        public int width;
        @Expose
        public int height;
        /** The kind of image ("title", "icon_circle", …); null for a plain one. */
        @Expose
        public String name;
        /** Background colour shown behind the image, as hex. */
        @Expose
        public String color;

        public ImageSpec() {
        }
    }

    /** Adds a square image of the given side. A null URL is ignored. */
    public void addItem(URL url, int size, String name) {
        if (url == null) return;
        ImageSpec spec = new ImageSpec();
        spec.url = url;
        spec.width = size;
        spec.height = size;
        spec.name = name;
        add(spec);
    }

    /**
     * The best image for a width and height (0 = any) among those of the given name (null = all):
     * the smallest that covers both, else the largest.
     */
    public ImageSpec getOptimalImageSpec(int width, int height, String name) {
        ImageSpec smallestCovering = null;
        ImageSpec largest = null;
        for (ImageSpec spec : this) {
            // Entries without a URL are never chosen, even when they are the only ones.
            if (spec == null || spec.url == null) continue;
            if (name != null && !name.equals(spec.name)) continue;
            // Computed as long so that large sides cannot overflow int.
            long area = (long) spec.width * spec.height;
            if (largest == null || area > (long) largest.width * largest.height) {
                largest = spec;
            }
            // Strict comparisons keep the first of equal areas. With sides 100, 200 and 400, a
            // 150x150 request gives 200, 500x500 gives 400, and 0x0 gives 100.
            if (spec.width >= width && spec.height >= height
                    && (smallestCovering == null || area < (long) smallestCovering.width * smallestCovering.height)) {
                smallestCovering = spec;
            }
        }
        // Null only when no entry both has a URL and matches the name.
        return smallestCovering != null ? smallestCovering : largest;
    }

    public URL getOptimalUrl(int width, int height, String name) {
        ImageSpec spec = getOptimalImageSpec(width, height, name);
        return spec == null ? null : spec.url;
    }

    public String getOptimalUrlString(int width, int height, String name) {
        URL url = getOptimalUrl(width, height, name);
        return url == null ? null : url.toString();
    }
}
