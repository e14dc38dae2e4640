/*
 * Checks how MediaPlayback picks and prepares a media source, when it starts progress tracking and
 * how it handles media-button key events. The tests share the MediaPlayback singleton, so each one
 * loads its own playlist first. The third argument of loadPlaylist selects video when true and
 * audio when false. With true the video URL is prepared; with false the MP3 URL or a finished
 * download's file is prepared.
 */
package com.lanmetra.thechurchapp.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.bridge.Arguments;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.util.MimeTypes;
import com.lanmetra.thechurchapp.dataObjects.MediaSet;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.util.PlaybackState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackTest {

    /**
     * Builds an item offering both modes: an MP3 audio URL plus a video URL in the given format
     * string.
     */
    private static PlaylistItem item(String audio, String video, String videoFormat) throws Exception {
        PlaylistItem item = new PlaylistItem();
        item.title = "Sermon";
        item.media = new MediaSet();
        item.media.addItem(new URL(audio), MediaSet.MediaFormat.MP3);
        item.media.addItem(new URL(video), videoFormat);
        return item;
    }

    /**
     * Returns what the player actually prepared for its current item.
     */
    private static MediaItem.PlaybackProperties prepared(MediaPlayback playback) {
        return playback.getPlayer().getCurrentMediaItem().playbackProperties;
    }

    @Test
    public void preparesTheSourceOfTheItemsEncoding() throws Exception {
        MediaPlayback playback = MediaPlayback.getInstance();
        // The HLS video URL has no extension, so its type must come from the declared "m3u8"
        // format.
        PlaylistItem hls = item("http://127.0.0.1:9/a.mp3", "http://127.0.0.1:9/live/stream", "m3u8");
        // The DASH item is declared "mp4" but its URL ends in .mpd, and the expected type is MPD,
        // so here the extension decides.
        PlaylistItem dash = item("http://127.0.0.1:9/b.mp3", "http://127.0.0.1:9/b.mpd", "mp4");

        playback.loadPlaylist(Arrays.asList(hls, dash), 0, true);
        assertEquals(PlaybackState.Preparing, playback.getState());
        // No extension, but the item's format is M3U8.
        assertEquals(MimeTypes.APPLICATION_M3U8, prepared(playback).mimeType);

        playback.skipToIndex(1);
        assertEquals(MimeTypes.APPLICATION_MPD, prepared(playback).mimeType);

        // In audio mode at index 1 the plain MP3 URL is prepared with no explicit MIME type,
        // leaving the player to infer it.
        playback.loadPlaylist(Arrays.asList(hls, dash), 1, false);
        assertNull(prepared(playback).mimeType);
        assertEquals("http://127.0.0.1:9/b.mp3", prepared(playback).uri.toString());

        // A finished download plays from its file in audio mode.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "my talk.mp3");
        Files.write(file.toPath(), new byte[]{1});
        dash.downloadState = PlaylistItem.DownloadState.DOWNLOAD_COMPLETE;
        dash.downloadedFilePath = file.getPath();
        playback.loadPlaylist(Arrays.asList(hls, dash), 0, false);
        playback.skipToIndex(1);
        assertEquals(file.getPath(), prepared(playback).uri.getPath());
    }

    @Test
    public void pausingStartsTheProgressTrackingTaskWithTheTrackingParams() throws Exception {
        Bundle params = new Bundle();
        params.putString("trackingUrl", "http://localhost:8765/track");
        // The tracking parameters go into the shared holder before loading so the pause can
        // forward them.
        TrackingParams.holder.set(Arguments.fromBundle(params));
        MediaPlayback.getInstance().loadPlaylist(Arrays.asList(item("http://127.0.0.1:9/a.mp3", "http://127.0.0.1:9/a.mp4", "mp4")), 0, true);

        MediaPlayback.pauseAndDetach();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Other services, such as the playback service, may have started first, so it skips
        // intents until the tracking service's intent appears.
        while (started != null && !TrackMediaProgress.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        // The tracking service is asked to run the "TrackMediaProgress" headless task and gets the
        // tracking URL as an extra.
        assertEquals("TrackMediaProgress", started.getStringExtra("headlessTask"));
        assertEquals("http://localhost:8765/track", started.getStringExtra("trackingUrl"));
    }

    @Test
    public void mediaButtonsActWhenPressedDown() throws Exception {
        MediaPlayback playback = MediaPlayback.getInstance();
        playback.loadPlaylist(Arrays.asList(item("http://127.0.0.1:9/c.mp3", "http://127.0.0.1:9/c.mp4", "mp4")), 0, false);
        // Key-up comes first and must be ignored, leaving the state at Preparing; only the
        // following key-down acts, moving to Seeking.
        for (int action : new int[]{KeyEvent.ACTION_UP, KeyEvent.ACTION_DOWN}) {
            new MediaIntentReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_MEDIA_NEXT)));
            // the next key seeks 15 s ahead
            assertEquals(action == KeyEvent.ACTION_UP ? PlaybackState.Preparing : PlaybackState.Seeking, playback.getState());
        }
    }
}
