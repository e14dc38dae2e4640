package com.lanmetra.thechurchapp.api;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.util.Analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * The play tracking of one playlist item: how far it was played and the play/pause events, sent to
 * the app's analytics. It is saved with the item, so a resumed item keeps its play count.
 */
public class PlayTrackingData {

    @Expose
    public String identifier;
    @Expose
    public String title;
    /** Furthest position reported so far, in ms. */
    @Expose
    public int maxPositionMs;
    @Expose
    public int durationMs;

    /**
     * The duration is taken once, when the tracking is created.
     */
    public PlayTrackingData(PlaylistItem item) {
        identifier = item.getIdentifier();
        title = item.title;
        durationMs = item.getDurationMsec();
    }

    public void trackPlayPosition(int positionMs) {
        // Never moves back: a report at 30000 ms and then 10000 ms (a seek back) sends position_ms
        // 10000 with max_position_ms 30000.
        maxPositionMs = Math.max(maxPositionMs, positionMs);
        Map<String, Object> params = createParams(positionMs);
        params.put("max_position_ms", maxPositionMs);
        Analytics.logEvent("media_play_position", params);
    }

    public void trackEvent(String action, long positionMs) {
        // The event is named after the action, e.g. "pause" logs "media_pause".
        Analytics.logEvent("media_" + action, createParams(positionMs));
    }

    private Map<String, Object> createParams(long positionMs) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", identifier);
        params.put("title", title);
        // Holds the position given; the furthest one is added only by trackPlayPosition.
        params.put("position_ms", positionMs);
        params.put("duration_ms", durationMs);
        return params;
    }
}
