/*
 * Checks that AsyncDataUploader sends all metrics queued for one URL in a single POST and keeps
 * them queued until the server answers with success. A JDK HttpServer on a free loopback port
 * records each request as "METHOD body" and answers with the status held in the status field. The
 * test changes that field between transmits to turn a failure into a success.
 */
package com.lanmetra.thechurchapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanmetra.thechurchapp.dataObjects.MetricData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AsyncDataUploaderTest {

    /**
     * The server's handler threads append to this list while the test thread reads it, so a
     * thread-safe list is used.
     */
    private final List<String> posts = new CopyOnWriteArrayList<>();
    /**
     * The value is volatile because it is written on the test thread and read on the server's
     * threads. It starts at 500, so the first transmit fails.
     */
    private volatile int status = 500;
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when building url.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/metrics", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = exchange.getRequestBody();
            // The body is read byte by byte until end of stream, so the whole payload is recorded.
            for (int b; (b = in.read()) != -1; ) body.write(b);
            posts.add(exchange.getRequestMethod() + " " + body.toString(StandardCharsets.UTF_8.name()));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/metrics";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static MetricData metric(String action) {
        MetricData metric = new MetricData();
        metric.type = "notification_event";
        metric.action = action;
        return metric;
    }

    /**
     * Waits a fixed 100 rounds of 10 ms, about one second, instead of polling. This also lets the
     * last call show that no extra POST was made.
     */
    private void transmitAndWait(int expectedPosts) throws InterruptedException {
        AsyncDataUploader.transmitQueuedItems();
        // the answer reaches the uploader on the main thread
        for (int i = 0; i < 100; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expectedPosts, posts.size());
    }

    @Test
    public void metricsForOneUrlGoInOnePostAndStayQueuedUntilSent() throws Exception {
        AsyncDataUploader uploader = AsyncDataUploader.getInstance();
        // A metric without a URL is refused and never sent.
        assertFalse(uploader.queueMetric(metric("received"), null));
        assertTrue(uploader.queueMetric(metric("received"), url));
        assertTrue(uploader.queueMetric(metric("opened"), url));

        // the server fails: the post stays queued and goes again with the next transmit
        transmitAndWait(1);
        status = 200;
        transmitAndWait(2);
        // The retry body is identical to the failed one, with the same metrics in the same order.
        assertEquals(posts.get(0), posts.get(1));
        assertTrue(posts.get(1), posts.get(1).startsWith("POST {\"metrics\":[{\"type\":\"notification_event\",\"action\":\"received\""));
        assertTrue(posts.get(1), posts.get(1).contains("\"action\":\"opened\""));

        // sent: nothing is left to transmit
        transmitAndWait(2);
    }
}
