/*
 * Checks the playlist serializers: a JSON round trip of one fully set item, playlist comparison,
 * the null and malformed cases, and restoring from the older XML form. The item helper builds a
 * titled item with one MP3 entry and is shared with the library test.
 */
package com.lanmetra.thechurchapp.handlers.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.lanmetra.thechurchapp.dataObjects.MediaSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistUtilTest {

    /**
     * Package-private so PlaylistLibraryTest in the same package can build items; the URL must be
     * well formed or new URL throws.
     */
    static PlaylistItem item(String title, String audioUrl) throws Exception {
        PlaylistItem item = new PlaylistItem();
        item.title = title;
        item.media = new MediaSet();
        item.media.addItem(new URL(audioUrl), MediaSet.MediaFormat.MP3);
        return item;
    }

    @Test
    public void jsonRoundTrip() throws Exception {
        PlaylistItem item = item("Sermon", "http://127.0.0.1/a.mp3");
        // The format is given as a string here and comes back below as MediaFormat.M3U8.
        item.media.addItem(new URL("http://127.0.0.1/v.m3u8"), "m3u8");
        item.lastPlayedPosition = 42000;
        item.downloadState = PlaylistItem.DownloadState.DOWNLOAD_COMPLETE;
        item.broadcast = JsonParser.parseString("{\"status\":\"live\"}");

        // Serialized and parsed back in one step, so each field asserted below has survived both
        // directions.
        List<PlaylistItem> restored = PlaylistUtil.playlistFromJson(PlaylistUtil.playlistToJson(Arrays.asList(item)));

        PlaylistItem copy = restored.get(0);
        assertEquals("Sermon", copy.title);
        assertEquals(42000, copy.lastPlayedPosition);
        assertEquals(PlaylistItem.DownloadState.DOWNLOAD_COMPLETE, copy.downloadState);
        assertEquals("live", copy.broadcast.getAsJsonObject().get("status").getAsString());
        assertEquals("http://127.0.0.1/a.mp3", copy.getAudioUrlString());
        assertEquals(MediaSet.MediaFormat.M3U8, copy.getVideoMediaItem().format);
        // Comparison goes by content: the restored copy matches the original, while an item that
        // differs only by its audio URL does not.
        assertTrue(PlaylistUtil.comparePlaylist(restored, Arrays.asList(item)));
        assertFalse(PlaylistUtil.comparePlaylist(restored, Arrays.asList(item("Sermon", "http://127.0.0.1/b.mp3"))));
        // Null serializes as an empty JSON array, and unparsable text restores to null rather than
        // throwing.
        assertEquals("[]", PlaylistUtil.playlistToJson(null));
        assertNull(PlaylistUtil.playlistFromJson("{not a playlist"));
    }

    @Test
    public void legacyXmlRestore() {
        // Two items: the first has an escaped ampersand, a subtitle, a position, a state and two
        // media entries; the second has only a title.
        String xml = "<playlist><item><title>Old &amp; gold</title><subtitle>Week 1</subtitle>"
                + "<lastPlayedPosition>1500</lastPlayedPosition><downloadState>ONLINE_FILE</downloadState>"
                + "<media url=\"http://127.0.0.1/o.m4a\" format=\"m4a\" duration=\"60\"/>"
                + "<media url=\"http://127.0.0.1/o.mp3\" format=\"mp3\"/></item>"
                + "<item><title>Second</title></item></playlist>";

        ArrayList<PlaylistItem> playlist = PlaylistUtil.deserializePlaylistFromLegacyXML(xml);

        assertEquals(2, playlist.size());
        PlaylistItem first = playlist.get(0);
        assertEquals("Old & gold", first.title);
        // The subtitle is the second entry of the item's text array.
        assertEquals("Week 1", first.getTextArray()[1]);
        assertEquals(1500, first.lastPlayedPosition);
        assertEquals(PlaylistItem.DownloadState.ONLINE_FILE, first.downloadState);
        // MP3 ranks above M4A for audio.
        assertEquals("http://127.0.0.1/o.mp3", first.getAudioUrlString());
        // An item without media has no audio item.
        assertNull(playlist.get(1).getAudioMediaItem());
        // Truncated XML yields null instead of a partial list.
        assertNull(PlaylistUtil.deserializePlaylistFromLegacyXML("<playlist><item>"));
    }
}
