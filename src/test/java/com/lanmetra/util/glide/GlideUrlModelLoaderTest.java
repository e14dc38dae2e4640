/*
 * Runs the app's Glide model loader and ImageLoader against an in-process HTTP server on a free
 * loopback port. /art.png returns a real 6x4 PNG. /img returns the text "image" with ETag "i1" and
 * answers 304 when a request carries that tag. Any other path gets a 404 with an HTML body. load
 * drives a fetcher directly and waits on a latch, so each outcome becomes plain text or "failed".
 * The steps inside a test depend on LocalCache: pinning /img first stores the copy that is later
 * revalidated.
 */
package com.lanmetra.util.glide;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.cache.LocalCache;
import com.lanmetra.util.images.CacheableGlideUrl;
import com.lanmetra.util.images.ImageLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Images of CacheableGlideUrls through the app's Glide loader, its UrlDownloader and LocalCache. */
@RunWith(RobolectricTestRunner.class)
public class GlideUrlModelLoaderTest {
    private HttpServer server;
    private String base;
    /**
     * The If-None-Match header of the latest request, or null; the test reads it only after load
     * has waited for the callback.
     */
    private String ifNoneMatch;
    /**
     * The bytes of a 6x4 RGB PNG written with ImageIO, so the bitmap test can check the decoded
     * width and the cached bytes.
     */
    private byte[] png;

    @Before
    public void startServer() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(6, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        png = out.toByteArray();
        // Port 0 makes the server bind a free port, and a backlog of 0 uses the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
            // The art path is answered before the ETag logic, so it never gets a tag or a 304.
            if (exchange.getRequestURI().getPath().equals("/art.png")) {
                exchange.sendResponseHeaders(200, png.length);
                exchange.getResponseBody().write(png);
                exchange.close();
                return;
            }
            boolean found = exchange.getRequestURI().getPath().equals("/img");
            exchange.getResponseHeaders().add("ETag", "\"i1\"");
            // A 304 is sent only for /img with a matching tag; a length of -1 tells HttpServer the
            // response has no body.
            if (found && "\"i1\"".equals(ifNoneMatch)) {
                exchange.sendResponseHeaders(304, -1);
            } else {
                // Unknown paths get an HTML error page with a 404, so a loader that passed error
                // bodies on would return this text instead of "failed".
                byte[] body = (found ? "image" : "<html>not found</html>").getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(found ? 200 : 404, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // Built from the port actually bound, which changes from run to run.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** The data Glide gets, as text, or "failed". */
    private static String load(CacheableGlideUrl url) throws Exception {
        // A one-element array lets the anonymous callback store its result, and the latch is
        // released by whichever callback fires.
        final String[] result = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        // Building load data by hand skips Glide's engine, so the fetcher's own callback is what
        // the test observes.
        ModelLoader.LoadData<InputStream> data = new GlideUrlModelLoader().buildLoadData(url, 10, 10, new Options());
        data.fetcher.loadData(Priority.NORMAL, new DataFetcher.DataCallback<InputStream>() {
            @Override
            public void onDataReady(InputStream stream) {
                try {
                    // The stream is read as UTF-8 text, so /img yields "image"; a read failure is
                    // kept as the exception text so the assertion shows it.
                    result[0] = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    result[0] = e.toString();
                }
                done.countDown();
            }

            @Override
            public void onLoadFailed(Exception e) {
                result[0] = "failed";
                done.countDown();
            }
        });
        // Fails the test if neither callback fires within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void pinnedImageIsKeptThenRevalidatedByEtagAndAnErrorBodyFails() throws Exception {
        GlideUrlModelLoader loader = new GlideUrlModelLoader();
        // neither kept nor pinned: left to Glide's own http loader
        assertFalse(loader.handles(new CacheableGlideUrl(base + "/img", false)));

        // A pinned URL (second argument true) is fetched and stored in LocalCache; after that, the
        // same URL unpinned is handled because a copy is kept.
        assertEquals("image", load(new CacheableGlideUrl(base + "/img", true)));

        CacheableGlideUrl kept = new CacheableGlideUrl(base + "/img", false);
        assertTrue(loader.handles(kept));
        // While a copy is kept, the fetcher reports its data as local.
        assertEquals(DataSource.LOCAL, new GlideUrlModelLoader.GlideUrlFetcher(kept).getDataSource());
        // The kept copy is revalidated: the request carries its ETag, the server answers 304, and
        // the kept bytes "image" come back.
        assertEquals("image", load(kept));
        assertEquals("\"i1\"", ifNoneMatch);

        // A 404 with an HTML body is reported through onLoadFailed, not delivered as image data.
        assertEquals("failed", load(new CacheableGlideUrl(base + "/missing", true)));
    }

    @Test
    public void albumArtIsLoadedAsABitmapAndKept() {
        // ImageLoader receives this list as its target and adds the decoded bitmap to it.
        final List<Object> bitmaps = new ArrayList<>();
        final List<String> calls = new ArrayList<>();
        // as MediaPlayback loads the artwork of the remote control and notification
        ImageLoader.load(bitmaps, base + "/art.png", true, new ImageLoader.Callback() {
            @Override
            public void onLoaded(ImageView imageView, boolean animate) {
                calls.add("loaded");
            }

            @Override
            public void onFailed(ImageView imageView) {
                calls.add("failed");
            }
        });
        // Idles the main looper until a callback arrives or 10 seconds pass.
        long end = System.currentTimeMillis() + 10000;
        while (calls.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one callback fired, and it was onLoaded.
        assertEquals(Collections.singletonList("loaded"), calls);
        // A width of 6 matches the PNG drawn at 6x4.
        assertEquals(6, ((Bitmap) bitmaps.get(0)).getWidth());
        // The raw PNG bytes are kept in LocalCache under the image URL.
        assertArrayEquals(png, LocalCache.getCachedFile(base + "/art.png"));
    }

    @Test
    public void appModulePutsTheCacheLoaderAheadOfGlides() {
        // The cast fixes the model type to GlideUrl, matching the declared list type; Glide's
        // registry keeps only loaders whose handles check accepts the model.
        List<ModelLoader<GlideUrl, ?>> pinned = Glide.get(TheChurchApp.getAppContext()).getRegistry()
                .getModelLoaders((GlideUrl) new CacheableGlideUrl(base + "/a", true));
        assertTrue(pinned.get(0) instanceof GlideUrlModelLoader);
        List<ModelLoader<GlideUrl, ?>> plain = Glide.get(TheChurchApp.getAppContext()).getRegistry()
                .getModelLoaders((GlideUrl) new CacheableGlideUrl(base + "/b", false));
        // /b is neither pinned nor cached, so the app's loader is filtered out and Glide's own
        // loader comes first.
        assertFalse(plain.get(0) instanceof GlideUrlModelLoader);
    }
}
