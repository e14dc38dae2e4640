package com.lanmetra.thechurchapp.media;

import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;

import java.util.HashMap;

/**
 * The player's state as a plain map for the React side's "MediaPlaybackStateChanged" event (the
 * PlayerOverlay component): the same properties the now-playing layouts bind, plus the state
 * name and the current item's identifier and titles (absent when there is no current item).
 */
public final class MediaPlaybackStateSerializer {

    private MediaPlaybackStateSerializer() {
    }

    /**
     * A new map on each call, with values read at that moment. With no current item the identifier
     * and title keys are absent, not null, so readers check for presence.
     */
    public static HashMap<String, Object> createStateMap() {
        final MediaPlayback playback = MediaPlayback.getInstance();
        final HashMap<String, Object> map = new HashMap<>();
        // The state is sent as its enum constant's name.
        map.put("state", playback.getState().name());
        map.put("isPlaying", playback.isPlaying());
        map.put("isBuffering", playback.isBuffering());
        map.put("isVideoMode", playback.isVideoMode);
        map.put("isLiveStream", playback.isLiveStream());
        map.put("isInPictureInPicture", playback.isInPictureInPicture());
        map.put("canSeek", playback.canSeek());
        map.put("position", playback.getPosition());
        map.put("durationMs", playback.getDurationMs());
        map.put("playbackSpeed", playback.getPlaybackSpeed());
        map.put("currentIndex", playback.getCurrentIndex());
        map.put("playlistSize", playback.getPlaylistSize());
        map.put("albumArtUrl", playback.getAlbumArtUrl());
        final PlaylistItem item = playback.getCurrentItem();
        if (item != null) {
            map.put("identifier", item.getIdentifier());
            map.put("title", item.title);
            map.put("subtitle", item.getSubtitle());
        }
        return map;
    }
}
