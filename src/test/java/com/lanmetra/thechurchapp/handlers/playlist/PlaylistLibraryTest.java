/*
 * Exercises the playlist library's download, lookup, delete and cleanup against a local server
 * that returns a short body for paths under /ok and a 404 for everything else. Each test starts
 * downloads and waits for them through awaitDownload, which listens to the library and pumps the
 * main looper. It then checks the item's state, its file, the saved sharing data and the library's
 * item list. The library is reached through static methods, so the second test deletes the item it
 * leaves pending.
 */
package com.lanmetra.thechurchapp.handlers.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.util.SharingData;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistLibraryTest {

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Paths beginning with /ok succeed; others, such as /gone.mp3, get a 404.
            boolean found = exchange.getRequestURI().getPath().startsWith("/ok");
            byte[] body = "ID3 audio".getBytes();
            // A length of -1 sends the 404 with no body at all.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        // Built without a trailing slash; the tests append paths that start with a slash.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Waits for the download's last update (in progress, then complete or pending again). */
    private static void awaitDownload(PlaylistItem item) throws InterruptedException {
        // Records states only for this exact instance, compared by identity rather than equality,
        // so updates for other items are ignored.
        List<PlaylistItem.DownloadState> states = new ArrayList<>();
        PlaylistLibrary.Listener listener = new PlaylistLibrary.Listener() {
            @Override
            public void onItemUpdated(PlaylistItem updated) {
                if (updated == item) {
                    states.add(updated.downloadState);
                }
            }

            @Override
            public void onLibraryChanged() {
            }
        };
        PlaylistLibrary.addListener(listener);
        // Up to 300 rounds of 10 ms, about 3 seconds. Each round idles the main looper so updates
        // queued there are delivered, and the loop ends early once two states are seen. If none
        // arrive, states.get(0) below throws.
        for (int i = 0; i < 300 && states.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Removed before asserting, so a failed assertion does not leave the listener registered
        // in the static library.
        PlaylistLibrary.removeListener(listener);
        assertEquals(PlaylistItem.DownloadState.DOWNLOAD_IN_PROGRESS, states.get(0));
    }

    @Test
    public void downloadKeepsItemAndDeleteRemovesIt() throws Exception {
        PlaylistItem item = PlaylistUtilTest.item("Talk", base + "/ok/talk.mp3");
        item.sharingData = new SharingData("Listen", "http://127.0.0.1/talk", null);

        // True for a new download; a second item with the same title and URL is refused as a
        // duplicate.
        assertTrue(PlaylistLibrary.downloadItem(item));
        assertFalse(PlaylistLibrary.downloadItem(PlaylistUtilTest.item("Talk", base + "/ok/talk.mp3")));
        awaitDownload(item);
        assertEquals(PlaylistItem.DownloadState.DOWNLOAD_COMPLETE, item.downloadState);

        assertTrue(item.isDownloadComplete());
        assertTrue(item.getAudioSource().endsWith(".mp3"));
        assertEquals("ID3 audio", new String(Files.readAllBytes(new File(item.getAudioSource()).toPath())));
        // Looking up an equal but new item returns the stored instance.
        assertSame(item, PlaylistLibrary.getItem(PlaylistUtilTest.item("Talk", base + "/ok/talk.mp3")));
        // Saved as SharingData XML (android.util.Xml, which parses it back, needs Expat, absent here).
        String sharingKey = PlaylistLibrary.getSharingDataKey(item);
        assertTrue(TheChurchApp.getPlaylistPreferences().getString(sharingKey, "").contains("<defaultBody>Listen</defaultBody>"));

        // Captured while the item still points at its downloaded file, since deletion resets its
        // state to ONLINE_FILE.
        File file = new File(item.getAudioSource());
        PlaylistLibrary.deleteItem(item);

        assertFalse(file.exists());
        assertFalse(PlaylistLibrary.getItems().contains(item));
        assertEquals(PlaylistItem.DownloadState.ONLINE_FILE, item.downloadState);
        // Deleting also drops the item's saved sharing data.
        assertNull(PlaylistLibrary.getSavedSharingData(sharingKey));
    }

    @Test
    public void failedDownloadStaysPendingAndMissingFilesAreDropped() throws Exception {
        PlaylistItem failing = PlaylistUtilTest.item("Missing", base + "/gone.mp3");
        assertTrue(PlaylistLibrary.downloadItem(failing));
        awaitDownload(failing);
        // A 404 puts the item back to pending rather than removing it from the library.
        assertEquals(PlaylistItem.DownloadState.DOWNLOAD_PENDING, failing.downloadState);
        assertTrue(PlaylistLibrary.getItems().contains(failing));

        PlaylistItem lost = PlaylistUtilTest.item("Lost", base + "/ok/lost.mp3");
        assertTrue(PlaylistLibrary.downloadItem(lost));
        awaitDownload(lost);
        // The file is removed outside the library, so the check below sees a completed item with
        // no file.
        assertTrue(new File(lost.getAudioSource()).delete());

        // Drops the completed item whose file is gone and keeps the pending one.
        PlaylistLibrary.checkAndMigrateMediaDownloads(org.robolectric.RuntimeEnvironment.getApplication());

        assertFalse(PlaylistLibrary.getItems().contains(lost));
        assertNotNull(PlaylistLibrary.getItem(failing));
        // Removes the pending item from the static library so it does not carry into other tests.
        PlaylistLibrary.deleteItem(failing);
    }
}
