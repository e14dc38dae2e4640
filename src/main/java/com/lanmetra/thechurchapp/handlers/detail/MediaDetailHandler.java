package com.lanmetra.thechurchapp.handlers.detail;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.dataObjects.MediaSet;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.util.DeviceUtil;

import java.net.URL;
import java.util.ArrayList;

/**
 * A detail feed with the media it plays: besides the detail fields, {@code media} (the encodings,
 * as a playlist item's), up to three {@code extraSubtitles}, and {@code hasMedia}. The screen
 * plays it as a playlist of this one item.
 */
public class MediaDetailHandler extends DetailHandler {

    @Expose
    public MediaSet media;
    @Expose
    public String[] extraSubtitles;
    @Expose
    public boolean hasMedia;

    private PlaylistItem playlistItem;
    private ArrayList<PlaylistItem> playlist;

    public MediaDetailHandler() {
        super();
        // This runs after super(), so it replaces the type the parent set.
        type = HandlerType.MediaDetail;
    }

    @Override
    public HandlerFragment getFragment() {
        if (fragment == null) {
            // One fragment per handler until resetFragment drops it.
            fragment = new MediaDetailFragment(this);
        }
        return fragment;
    }

    @Override
    public void resetFragment() {
        fragment = null;
    }

    @Override
    public void clearData() {
        super.clearData();
        media = null;
        extraSubtitles = null;
    }

    /** Builds the playlist item of the feed's texts, artwork, media and share data. */
    public void initializePlaylist() {
        // Call this after the feed is read. Until then getPlaylistItem and getPlaylist are null,
        // and hasAudio and hasVideo are false. Each call replaces the item and the list.
        PlaylistItem item = new PlaylistItem();
        item.identifier = identifier;
        item.title = title;
        item.subtitle = subtitle;
        item.detail = getExtraSubtitle(0);
        URL art = getImageUrl(true, DeviceUtil.getScreenWidth());
        item.albumArtUrl = art != null ? art.toString() : null;
        item.media = media;
        // Share data is attached only when the feed has an action sheet.
        item.sharingData = hasActionSheetData() ? sharingData : null;
        playlistItem = item;
        playlist = new ArrayList<>();
        playlist.add(item);
    }

    public PlaylistItem getPlaylistItem() {
        return playlistItem;
    }

    public ArrayList<PlaylistItem> getPlaylist() {
        return playlist;
    }

    public boolean hasAudio() {
        return playlistItem != null && playlistItem.getAudioMediaItem() != null;
    }

    public boolean hasVideo() {
        return playlistItem != null && playlistItem.getVideoMediaItem() != null;
    }

    /** The extra subtitle at the index, or null. */
    public String getExtraSubtitle(int index) {
        // The index must not be negative: a negative one passes the length check and throws.
        return extraSubtitles != null && index < extraSubtitles.length ? extraSubtitles[index] : null;
    }

    /** The feed's image for the width: square, or 16:9 like the poster. */
    public URL getImageUrl(boolean square, int width) {
        // For 16:9, height is width × 0.5625: 1080 gives 607.5, rounded to 608. Square uses the
        // width as the height.
        return images != null ? images.getOptimalUrl(width, square ? width : Math.round(width * 0.5625f), null) : null;
    }
}
