package com.lanmetra.util.images;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.lanmetra.util.cache.CacheItem;
import com.lanmetra.util.glide.CacheItemModelLoader;
import com.lanmetra.util.glide.GlideUrlModelLoader;

import java.io.InputStream;

/**
 * The app's Glide setup; Glide's compiler makes GlideApp from it. Both loaders go in front:
 * a GlideUrl the cache loader declines still reaches the stock http loader.
 */
@GlideModule
public final class TheChurchAppGlideModule extends AppGlideModule {
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Lets a CacheItem model load as a stream.
        registry.prepend(CacheItem.class, InputStream.class, new CacheItemModelLoader.CacheItemLoaderFactory());
        // Prepended, so this loader is asked before Glide's stock GlideUrl loader.
        registry.prepend(GlideUrl.class, InputStream.class, new GlideUrlModelLoader.GlideUrlLoaderFactory());
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }
}
