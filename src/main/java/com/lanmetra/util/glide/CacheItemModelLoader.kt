/*
 * Serves CacheItem models to Glide as InputStreams read from LocalCache. The factory builds a
 * loader, the loader accepts every CacheItem and pairs it with a fetcher, and the fetcher opens
 * the stream in loadData and closes it in cleanup. The fetcher's cancelled and stream fields
 * connect cancel and cleanup to that load.
 */
package com.lanmetra.util.glide

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoader.LoadData
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.Priority
import com.bumptech.glide.signature.ObjectKey
import com.lanmetra.util.cache.CacheItem
import com.lanmetra.util.cache.LocalCache
import java.io.IOException
import java.io.InputStream

class CacheItemModelLoader : ModelLoader<CacheItem, InputStream> {
    /**
     * We can receive a [CacheItem] from the internal cache or a [CacheableGlideUrl]
     * from an external url.
     */

    override fun buildLoadData(
        model: CacheItem,
        width: Int,
        height: Int,
        options: Options
    ): LoadData<InputStream>? {
        // ObjectKey compares by the model's equals and hashCode, so CacheItem equality decides
        // when Glide reuses a cached result.
        return LoadData(ObjectKey(model), CacheItemFetcher(model))
    }

    override fun handles(model: CacheItem): Boolean {
        return true
    }

    class CacheItemLoaderFactory : ModelLoaderFactory<CacheItem, InputStream> {
        override fun build(
            factory: MultiModelLoaderFactory
        ): ModelLoader<CacheItem, InputStream> {
            return CacheItemModelLoader()
        }

        override fun teardown() {}
    }

    class CacheItemFetcher(private val item: CacheItem) : DataFetcher<InputStream> {
        private var stream: InputStream? = null
        private var cancelled = false
        private enum class CacheItemSource { DEFAULT, CACHE_ITEM }
        /**
         * Fixed at CACHE_ITEM, so getDataSource reports LOCAL and loadData reads from LocalCache.
         */
        private val source: CacheItemSource = CacheItemSource.CACHE_ITEM

        override fun cleanup() {
            try {
                // Any IOException from close is swallowed so that cleanup cannot throw.
                stream?.close()
            } catch (ignored: IOException) {
            }
        }

        override fun cancel() {
            cancelled = true
        }

        override fun getDataClass(): Class<InputStream> {
            return InputStream::class.java
        }

        override fun getDataSource(): DataSource {
            return if (source == CacheItemSource.CACHE_ITEM) DataSource.LOCAL else DataSource.REMOTE
        }

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            // A fetch cancelled before loading returns without calling either callback method.
            if (cancelled) return

            var exception: IOException? = null
            try {
                when (source) {
                    CacheItemSource.CACHE_ITEM -> {
                        stream = LocalCache.getCacheItemStream(item)
                    }
                    else -> {}
                }
            } catch (e: IOException) {
                exception = e
            }

            // If getCacheItemStream returns null without throwing, the load fails with the generic
            // IOException.
            if (stream != null) {
                callback.onDataReady(stream)
            } else {
                callback.onLoadFailed(exception ?: IOException("Unable to obtain input stream"))
            }
        }
    }
}
