/*
 * Holds one playable entry: its texts, its MediaSet of encodings, where it was left, and its
 * download state, with bindable getters for data binding. The active media item is chosen lazily
 * from MediaPlayback's video mode and cached until resetActiveMediaItem. Duration, casting and the
 * near-end check all read through it. getIdentifier falls back to the media URLs and keys the
 * saved state. saveState stores the item as JSON in the playlist preferences, and getSavedState
 * parses a separate copy back.
 */
package com.lanmetra.thechurchapp.handlers.playlist;

import android.content.SharedPreferences;
import android.util.Log;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.PlayTrackingData;
import com.lanmetra.thechurchapp.dataObjects.MediaSet;
import com.lanmetra.thechurchapp.media.MediaPlayback;
import com.lanmetra.util.ConnectivityUtil;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.TimeFormatUtil;
import com.lanmetra.util.cast.CastManager;

import java.net.URL;

/**
 * One entry of a playlist: its texts, its media encodings, where it was left, and its download.
 * The active media item is the video item in video mode and the audio item otherwise.
 */
public class PlaylistItem extends BaseObservable {

    private static final String TAG = "PlaylistItem";

    /**
     * isDownloadComplete trusts DOWNLOAD_COMPLETE only when the file also exists, and
     * clearOfflineData returns the item to ONLINE_FILE.
     */
    public enum DownloadState {
        UNKNOWN,
        ONLINE_FILE,
        DOWNLOAD_PENDING,
        DOWNLOAD_IN_PROGRESS,
        DOWNLOAD_COMPLETE
    }

    @Expose
    public String title;
    @Expose
    public String subtitle;
    @Expose
    public String detail;
    @Expose
    public String identifier;
    @Expose
    public String albumArtUrl;
    @Expose
    public String colorHex;
    @Expose
    public MediaSet media;
    @Expose
    public PlayTrackingData playTrackingData;
    /**
     * Compared directly with getDurationMsec, so it is in the same milliseconds. cast clamps a
     * negative value to 0.
     */
    @Expose
    public int lastPlayedPosition;
    @Expose
    public String downloadedFilePath;
    @Expose
    public JsonElement broadcast;
    @Expose
    public DownloadState downloadState = DownloadState.UNKNOWN;
    /** Saved apart from the item, as XML, through PlaylistLibrary. */
    public SharingData sharingData;

    /**
     * transient, so Gson skips it. A copy read back from saved state chooses its active item
     * again.
     */
    private transient MediaSet.MediaItem activeMediaItem;

    /** Title, subtitle and detail, in that order. */
    public String[] getTextArray() {
        return new String[]{title, subtitle, detail};
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getIdentifier() {
        if (identifier != null) {
            return identifier;
        }
        // The fallback order is the explicit identifier, then the audio URL, then the video URL,
        // otherwise null. An item with none of these gets the saved-state key
        // "playlist_item_null".
        String url = getAudioUrlString();
        if (url == null && getVideoMediaItem() != null && getVideoMediaItem().url != null) {
            url = getVideoMediaItem().url.toString();
        }
        return url;
    }

    public String getAlbumArtSource() {
        return albumArtUrl;
    }

    public String getActiveColorHex() {
        return colorHex;
    }

    // region media

    public MediaSet.MediaItem getAudioMediaItem() {
        return media != null ? media.getAudioMediaItem() : null;
    }

    public MediaSet.MediaItem getVideoMediaItem() {
        return media != null ? media.getVideoMediaItem() : null;
    }

    public URL getAudioUrl() {
        return media != null ? media.getAudioUrl() : null;
    }

    public String getAudioUrlString() {
        URL url = getAudioUrl();
        return url != null ? url.toString() : null;
    }

    public MediaSet.MediaItem getActiveMediaItem() {
        if (activeMediaItem == null) {
            // If MediaPlayback has not been created yet, the item counts as audio mode. The choice
            // is cached, so a later mode change needs resetActiveMediaItem.
            boolean isVideoMode = MediaPlayback.isInstanceCreated() && MediaPlayback.getInstance().isVideoMode;
            activeMediaItem = isVideoMode ? getVideoMediaItem() : getAudioMediaItem();
        }
        return activeMediaItem;
    }

    /** Chooses the active item again on the next call, after the mode or the preferred encoding changed. */
    public void resetActiveMediaItem() {
        activeMediaItem = null;
    }

    public String getActiveMediaItemUrlString() {
        MediaSet.MediaItem item = getActiveMediaItem();
        return item != null && item.url != null ? item.url.toString() : null;
    }

    public MediaSet.MediaFormat getActiveMediaItemFormat() {
        MediaSet.MediaItem item = getActiveMediaItem();
        return item != null ? item.format : null;
    }

    @Bindable
    public int getDurationMsec() {
        MediaSet.MediaItem item = getActiveMediaItem();
        // duration is multiplied by 1000 and truncated, so a duration of 12.5 gives 12500. No
        // active item gives 0.
        return item != null ? (int) (item.duration * 1000) : 0;
    }

    /** True in the last 5% of a known duration. */
    public boolean isNearEnd() {
        int duration = getDurationMsec();
        // With 600000 ms, the item is near its end from position 570000 on. A duration of 0 is
        // never near its end.
        return duration > 0 && lastPlayedPosition >= duration * 0.95;
    }

    public boolean matches(PlaylistItem other) {
        // The same object, or any item whose getIdentifier is equal, counts as a match. Two
        // separately parsed copies of one item therefore match.
        return other != null && (other == this || TimeFormatUtil.equalsNullable(getIdentifier(), other.getIdentifier()));
    }

    /** Plays the active media on the cast device from the last played position. */
    public void cast() {
        MediaSet.MediaFormat format = getActiveMediaItemFormat();
        String contentType;
        // The content type is chosen from the active format. Every other format, including a null
        // one, is sent as video/mp4.
        if (format == MediaSet.MediaFormat.M3U8) {
            contentType = "application/x-mpegurl";
        } else if (format == MediaSet.MediaFormat.MP3) {
            contentType = "audio/mpeg";
        } else if (format == MediaSet.MediaFormat.M4A || format == MediaSet.MediaFormat.AUDIO) {
            contentType = "audio/mp4";
        } else {
            contentType = "video/mp4";
        }
        CastManager.castMedia(getActiveMediaItemUrlString(), contentType, title, subtitle, albumArtUrl, Math.max(lastPlayedPosition, 0));
    }

    // endregion

    // region download

    @Bindable
    public boolean isDownloadable() {
        // Only the audio item decides this, even in video mode.
        MediaSet.MediaItem item = getAudioMediaItem();
        return item != null && item.isDownloadable();
    }

    @Bindable
    public boolean isDownloadComplete() {
        // Requires both the state and the file. A completed download whose file has been deleted
        // reports false.
        return downloadState == DownloadState.DOWNLOAD_COMPLETE && ConnectivityUtil.fileExists(downloadedFilePath);
    }

    /** The downloaded audio file's path. */
    public String getAudioSource() {
        return downloadedFilePath;
    }

    /** Forgets the downloaded file, so the item plays from its URL again. */
    public void clearOfflineData() {
        downloadedFilePath = null;
        downloadState = DownloadState.ONLINE_FILE;
        // The cached choice is cleared so the active item is picked fresh after going back online.
        resetActiveMediaItem();
    }

    // endregion

    // region saved state

    public String getSavedStateKey() {
        return "playlist_item_" + getIdentifier();
    }

    /** The copy saved by saveState(), or null. */
    public PlaylistItem getSavedState() {
        String json = TheChurchApp.getPlaylistPreferences().getString(getSavedStateKey(), null);
        if (json == null) {
            return null;
        }
        try {
            // Parses a new instance with PlaylistUtil.createGson(). Malformed JSON throws a
            // RuntimeException from Gson, which is logged here and turned into null.
            return PlaylistUtil.createGson().fromJson(json, PlaylistItem.class);
        } catch (RuntimeException e) {
            Log.e(TAG, "bad saved state for " + getSavedStateKey(), e);
            return null;
        }
    }

    public void saveState() {
        SharedPreferences.Editor editor = TheChurchApp.getPlaylistPreferences().edit();
        // Serialized with the playlist Gson builder. commit() writes synchronously on the calling
        // thread.
        editor.putString(getSavedStateKey(), PlaylistUtil.getGsonBuilderForPlaylist().create().toJson(this));
        editor.commit();
    }

    // endregion
}
