/*
 * Puts Glide's loads of CacheableGlideUrl models through UrlDownloader, which is given the url's
 * cache info, and leaves other urls to the stock HTTP loader. The fetcher turns each downloader
 * callback into exactly one onDataReady or onLoadFailed. Every terminal path, including
 * cancellation before the download starts, calls glideUrl.release once.
 */
package com.lanmetra.util.glide

import android.util.Log
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoader.LoadData
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.load.model.stream.HttpGlideUrlLoader
import com.bumptech.glide.signature.ObjectKey
import com.lanmetra.util.Analytics
import com.lanmetra.util.images.CacheableGlideUrl
import com.lanmetra.util.http.DownloadCallback
import com.lanmetra.util.http.UrlDownloader
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream

/**
 * Provide data for Glide image load
 *
 * Gives preference to locally cached content for [CacheableGlideUrl] models and
 * leaves every other url to [HttpGlideUrlLoader].
 */
class GlideUrlModelLoader : HttpGlideUrlLoader() {
    /**
     * Returns a custom InputStream data fetcher for [CacheableGlideUrl] models.
     */
    override fun buildLoadData(
        model: GlideUrl, width: Int, height: Int, options: Options
    ): LoadData<InputStream>? {
        return if (model is CacheableGlideUrl) {
            // The fetcher is only reached for urls that handles accepted, meaning local or pinned
            // ones.
            LoadData(ObjectKey(model), GlideUrlFetcher(model))
        } else super.buildLoadData(model, width, height, options)
    }

    /**
     * A [CacheableGlideUrl] is handled only when it is local or pinned.
     */
    override fun handles(model: GlideUrl): Boolean {
        if (model is CacheableGlideUrl) {
            val info = model.cacheInfo()
            return info.isLocal || info.isPinned
        }
        return super.handles(model)
    }

    class GlideUrlLoaderFactory : ModelLoaderFactory<GlideUrl, InputStream> {
        override fun build(factory: MultiModelLoaderFactory): ModelLoader<GlideUrl, InputStream> {
            return GlideUrlModelLoader()
        }

        override fun teardown() {}
    }

    /**
     * Downloads the url with [UrlDownloader] and hands the bytes to Glide.
     */
    class GlideUrlFetcher(private val glideUrl: CacheableGlideUrl) : DataFetcher<InputStream> {
        /**
         * Log tag, used only by onNotModified.
         */
        private val tag = "InputStreamFetcher"
        private var stream: InputStream? = null
        private var cancelled = false

        override fun cleanup() {
            try {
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
            // Reports LOCAL when the cache info marks the url as local, even though the bytes
            // still pass through UrlDownloader.
            return if (glideUrl.cacheInfo().isLocal) DataSource.LOCAL else DataSource.REMOTE
        }

        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            // A fetch cancelled before it starts still releases the url but notifies no callback.
            if (cancelled) {
                glideUrl.release()
                return
            }
            val downloader = UrlDownloader(object : DownloadCallback {
                override fun onFailure(e: Exception?) {
                    // A null exception is replaced so Glide always receives a cause that names the
                    // url.
                    val exception = e
                        ?: IOException("Failed to receive response due to unhandled exception for: ${glideUrl.url}")
                    callback.onLoadFailed(exception)
                    // The url is released after the callback in each branch of this listener.
                    glideUrl.release()
                }

                override fun onResponse(
                    response: ByteArray?,
                    httpStatus: Int,
                    headers: MutableMap<*, *>?,
                    notModified: Boolean,
                    badStatus: Boolean
                ) {
                    // The whole response is kept in memory and wrapped, so cleanup() closing it
                    // only drops the reference. An error body is not image data: it fails the load.
                    stream = if (response != null && !badStatus) ByteArrayInputStream(response) else null
                    stream?.let {
                        callback.onDataReady(it)
                        glideUrl.release()
                    } ?: run {
                        // With no usable body, notModified selects the cache-miss message;
                        // otherwise the message carries the HTTP status, e.g. a 404 with badStatus
                        // set.
                        val msg = if (notModified) "Cache miss for url: ${glideUrl.url}"
                            else "Failed to receive response for: ${glideUrl.url}, http status: $httpStatus"
                        callback.onLoadFailed(IOException(msg))
                        glideUrl.release()
                    }

                    // Only not-modified responses are logged, as cache_hit when a body was
                    // delivered and cache_miss when it was not.
                    if (notModified) {
                        val payload = mapOf(
                            "event_type" to if (stream != null) "cache_hit" else "cache_miss",
                            "url" to glideUrl.url
                        )
                        Analytics.logEvent("downloader_downloadurl", payload)
                    }
                }

                // A plain not-modified signal fails the load and ignores the cacheHit bytes.
                override fun onNotModified(cacheHit: ByteArray?, headers: MutableMap<*, *>?) {
                    val msg = "Not Modified : ${glideUrl.url}"
                    Log.d(tag, msg)
                    callback.onLoadFailed(IOException(msg))
                    glideUrl.release()
                }

                override fun onCanceled() {
                    val msg = "Canceled : ${glideUrl.url}"
                    callback.onLoadFailed(IOException(msg))
                    glideUrl.release()
                }
            })
            // The cache info goes to the downloader alongside the url, and the second argument is
            // passed as null.
            downloader.start(glideUrl.url, null, glideUrl.cacheInfo())
        }
    }
}
