/*
 * Looks up the shared CastContext once and answers playback queries and commands against the
 * connected session's RemoteMediaClient. Queries and commands reach the session only through
 * getCastSession or getCurrentSession. With no context or no connected session, queries return
 * fixed defaults (false, null, 0, or -1 for duration) and commands do nothing. A listener is added
 * to the session manager and attached to the current session at once, so a session that is already
 * running is followed too.
 */
package com.lanmetra.util.cast;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.images.WebImage;
import com.lanmetra.thechurchapp.TheChurchApp;

/**
 * The app's Google Cast session, over the cast framework. Without Google Play services (or without
 * the framework's options provider) cast is unavailable: isCastSupported() is false and every
 * query answers "not casting".
 */
public class CastManager {

    private static final String TAG = "CastManager";

    /**
     * Stays null for the life of the process when the single lookup found no Play services or
     * threw.
     */
    private static CastContext castContext;
    private static boolean isInitialized = false;

    private static CastContext getCastContext() {
        if (!isInitialized) {
            // The flag is set before the attempt, so a failed lookup is not retried on later
            // calls.
            isInitialized = true;
            Context context = TheChurchApp.getAppContext();
            try {
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                    castContext = CastContext.getSharedInstance(context);
                } else {
                    Log.i(TAG, "Google Play services are not available: cast is unavailable");
                }
            } catch (RuntimeException e) {
                // Any RuntimeException from the lookup only logs and leaves castContext null,
                // which turns cast off rather than crashing the caller.
                Log.w(TAG, "cast is unavailable: " + e);
            }
        }
        return castContext;
    }

    private static CastSession getCurrentSession() {
        CastContext context = getCastContext();
        return context != null ? context.getSessionManager().getCurrentCastSession() : null;
    }

    /** The remote player of the connected session, or null. */
    public static RemoteMediaClient getCastSession() {
        CastSession session = getCurrentSession();
        // A session that exists but is not yet, or no longer, connected counts as none, so callers
        // get null until it connects.
        return session != null && session.isConnected() ? session.getRemoteMediaClient() : null;
    }

    public static boolean isCastSupported() {
        return getCastContext() != null;
    }

    public static boolean isCastConnected() {
        CastSession session = getCurrentSession();
        return session != null && session.isConnected();
    }

    public static boolean isCasting() {
        // Being connected counts as casting, even before any media is loaded.
        return isCastConnected();
    }

    public static String getDeviceName() {
        CastSession session = getCurrentSession();
        return session != null && session.getCastDevice() != null ? session.getCastDevice().getFriendlyName() : null;
    }

    /** A cast device fetches the media itself, so only http(s) URLs qualify; with requireSession a session must be connected too. */
    public static boolean isCastCompatible(String url, boolean requireSession) {
        boolean isRemote = url != null && (url.startsWith("http://") || url.startsWith("https://"));
        return isRemote && (!requireSession || isCastConnected());
    }

    /** True when the remote player holds the media of this URL. */
    public static boolean isCastingUrl(String url) {
        RemoteMediaClient client = getCastSession();
        MediaInfo info = client != null ? client.getMediaInfo() : null;
        // The comparison is with the loaded item's content id, which castMedia sets to the URL. It
        // must match exactly, so the same media under another URL string does not count.
        return url != null && info != null && url.equals(info.getContentId());
    }

    /** True when a session is connected and its remote player is in the given MediaStatus.PLAYER_STATE_*. */
    public static boolean hasCastSession(int playerState) {
        RemoteMediaClient client = getCastSession();
        return client != null && client.getPlayerState() == playerState;
    }

    public static boolean isCastPlaying() {
        RemoteMediaClient client = getCastSession();
        return client != null && client.isPlaying();
    }

    public static int getCastPlaybackState() {
        RemoteMediaClient client = getCastSession();
        // 0, which is MediaStatus.PLAYER_STATE_UNKNOWN, when not connected.
        return client != null ? client.getPlayerState() : 0;
    }

    public static int getCastDuration() {
        RemoteMediaClient client = getCastSession();
        // Milliseconds narrowed to int; -1 marks "no session" so it differs from a zero-length
        // stream.
        return client != null ? (int) client.getStreamDuration() : -1;
    }

    public static int getCastPosition() {
        RemoteMediaClient client = getCastSession();
        // Milliseconds narrowed to int; 0 when not connected.
        return client != null ? (int) client.getApproximateStreamPosition() : 0;
    }

    public static void pauseCast() {
        RemoteMediaClient client = getCastSession();
        if (client != null) {
            client.pause();
        }
    }

    public static void seekCast(int positionMs) {
        RemoteMediaClient client = getCastSession();
        if (client != null) {
            client.seek(positionMs);
        }
    }

    /** Loads the media on the remote player and starts it at the position. */
    public static void castMedia(String url, String contentType, String title, String subtitle, String imageUrl, long positionMs) {
        RemoteMediaClient client = getCastSession();
        // Without a connected session or a URL, the call does nothing and reports nothing.
        if (client == null || url == null) {
            return;
        }
        // Generic media type; title, subtitle and image are added only when given.
        MediaMetadata metadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
        if (title != null) {
            metadata.putString(MediaMetadata.KEY_TITLE, title);
        }
        if (subtitle != null) {
            metadata.putString(MediaMetadata.KEY_SUBTITLE, subtitle);
        }
        if (imageUrl != null) {
            metadata.addImage(new WebImage(Uri.parse(imageUrl)));
        }
        // The URL becomes the content id that the device fetches and that isCastingUrl compares
        // against.
        MediaInfo info = new MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType(contentType)
                .setMetadata(metadata)
                .build();
        // Autoplay with a start time resumes at positionMs, e.g. 90000 continues remotely at 1:30.
        // The returned PendingResult is not checked here.
        client.load(new MediaLoadRequestData.Builder().setMediaInfo(info).setAutoplay(true).setCurrentTime(positionMs).build());
    }

    public static void registerListener(CastListener listener) {
        CastContext context = getCastContext();
        if (context != null) {
            // Attaching right after adding the listener picks up a session already running,
            // without waiting for a session callback.
            context.getSessionManager().addSessionManagerListener(listener, CastSession.class);
            listener.attach(getCurrentSession());
        }
    }

    public static void unregisterListener(CastListener listener) {
        CastContext context = getCastContext();
        if (context != null) {
            context.getSessionManager().removeSessionManagerListener(listener, CastSession.class);
            // Detaching also unregisters the remote-player callback; removing the session listener
            // alone would leave status updates flowing.
            listener.attach(null);
        }
    }
}
