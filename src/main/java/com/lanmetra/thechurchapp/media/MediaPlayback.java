/*
 * Singleton controller for the app's audio and video playback: one ExoPlayer, a media session, a
 * lock-screen RemoteControlClient, a bound foreground service and a cast path all share a single
 * PlaybackState that nearly every method checks before acting. Loading goes from loadPlaylist or a
 * skip method, which sets playlistIndex, through loadItem and prepareAndPlay; player and cast
 * callbacks then drive onPrepared, play, endSeek and onPlaybackCompleted, which hands over to
 * advanceTrack. A one-second progress runnable, rescheduled only while isPlaying holds, pushes
 * position to listeners, saves state every ten seconds and reports play tracking. getInstance must
 * build the instance and its player before other members are used.
 */
package com.lanmetra.thechurchapp.media;

import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Base64;
import android.util.Log;
import android.view.accessibility.CaptioningManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ControlDispatcher;
import com.google.android.exoplayer2.DefaultControlDispatcher;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.cast.MediaStatus;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.lanmetra.thechurchapp.BR;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.ReactPlatformBridge;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.MediaPreferenceDelegate;
import com.lanmetra.thechurchapp.api.PlayTrackingData;
import com.lanmetra.thechurchapp.dataObjects.MediaSet;
import com.lanmetra.thechurchapp.handlers.common.BaseHandlerTypeAdapter;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistHandler;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistLibrary;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistUtil;
import com.lanmetra.util.ActivityNavigator;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.AudioFocusHelper;
import com.lanmetra.util.BitmapUtil;
import com.lanmetra.util.ConnectivityUtil;
import com.lanmetra.util.images.ImageLoader;
import com.lanmetra.util.PlaybackState;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.TimeFormatUtil;
import com.lanmetra.util.cast.CastCallback;
import com.lanmetra.util.cast.CastListener;
import com.lanmetra.util.cast.CastManager;
import com.lanmetra.widgets.topBar.TopBarMenuUtil;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends BaseObservable so that data-bound views refresh on notifyChange and
 * notifyPropertyChanged; the focus-helper, ExoPlayer and cast interfaces let those three event
 * sources feed the same state machine.
 */
public class MediaPlayback extends BaseObservable implements AudioFocusHelper.PlaybackCallback, AudioFocusHelper.PlaybackControl, Player.EventListener, CastCallback {
    /**
     * The single instance: created lazily by getInstance and set back to null by releasePlayer, so
     * the next getInstance builds a fresh player and media session.
     */
    private static MediaPlayback sInstance;
    /**
     * Drawable ids handed to service.setPlayPauseIcon; the pause icon is sent once playback
     * starts, and the play icon after a pause or a stop.
     */
    public static final int NOTIFICATION_PLAY_ACTION = R.drawable.button_notification_play;
    public static final int NOTIFICATION_PAUSE_ACTION = R.drawable.button_notification_pause;
    /**
     * Uses the same class-plus-hash keys as listeners; unlike listeners it is static, so it
     * outlives releasePlayer and is copied into the new instance's map by initPlayer.
     */
    private static HashMap sPersistentListeners = new HashMap();

    /**
     * Sent as the eventType extra of the local "playbackEvent" broadcast; within this class only
     * onTracksChanged sends one, with CAPTIONS.
     */
    public enum EventType {
        NONE,
        CAPTIONS
    }

    /**
     * Saved by name under AudioPlayerPrefRepeat and restored with valueOf, so renaming a constant
     * makes loadPlayerPrefs throw IllegalArgumentException on existing saved preferences.
     */
    public enum RepeatMode {
        REPEAT_NONE,
        REPEAT_ONE,
        REPEAT_ALL
    }

    /**
     * Callbacks run synchronously by notifyListeners on whichever thread the triggering player,
     * cast or timer event arrives on.
     */
    public interface PlaybackListener {
        void onBufferedChanged(int bufferedPercent);

        void onLocalAudioItemDeleted(PlaylistItem item, MediaPlayback instance);

        void onPlayerStateChanged(PlaybackState state);

        void onPositionChanged(PlaylistItem item, int position, int duration);

        void onScan(MediaPlayback instance);

        void onSeekComplete(MediaPlayback instance);
    }

    /**
     * Wraps one callback so that notifyListeners can replay it against each registered listener.
     */
    abstract class ListenerEvent {
        public abstract void dispatch(PlaybackListener listener);
    }

    /**
     * Filled in by serviceConnection only after bindService completes, so it stays null for a
     * while after bindMediaService; callers check it before calling into it.
     */
    private MediaPlaybackService service;
    private boolean isVideoRequested;
    private RemoteControlClient remoteControlClient;
    /**
     * Created once in initPlayer and released only by releasePlayer; while casting it stays idle
     * and the cast path is used instead.
     */
    private SimpleExoPlayer player;
    private MediaSessionHelper mediaSession;
    /**
     * Built in initPlayer and shared by every media source that createMediaSource builds.
     */
    private DataSource.Factory dataSourceFactory;
    /**
     * Chooses between the cast path and the local player in play, pause, stop, seekTo and position
     * reads.
     */
    private boolean isCasting = false;
    private CastListener castListener = null;
    private boolean isInPip = false;

    /**
     * Changed through setState when listeners must hear of it; stopPlayback, pause(false), endSeek
     * and onCastConnectionChanged also assign it directly to change state without notifying.
     */
    private PlaybackState playbackState = PlaybackState.Idle;
    /**
     * Holds the raw playlist entries; getCurrentItem resolves the entry at playlistIndex through
     * PlaylistLibrary.getItem.
     */
    private List playlist = new ArrayList();
    public boolean isLoading = false;
    private boolean isVideoVisible = false;
    private boolean isSeekable = false;

    /**
     * Set to -1 by setPlaylist for a null or empty list; any value outside the list makes
     * getCurrentItem return null.
     */
    private int playlistIndex = 0;
    private int bufferedPercent = 0;
    /**
     * Duration in milliseconds, or -1 when unknown: the player reported C.TIME_UNSET or stop
     * cleared it.
     */
    private int durationMs = -1;
    /**
     * Counts player errors; reset by play and by setPlaylist with a non-empty list, and once above
     * 3 onPlayerError stops retrying.
     */
    private int errorCount = 0;
    /**
     * Identifier of the item last prepared; refreshCurrentIndex looks it up again after the list
     * is changed elsewhere.
     */
    private String currentIdentifier = null;
    private String currentUrl = null;
    /**
     * State to return to when a seek ends; seekTo records it only on entering Seeking, so a run of
     * seeks keeps the state from before the first.
     */
    private PlaybackState stateBeforeSeek = PlaybackState.Idle;
    private Handler handler = new Handler();
    /**
     * Position in milliseconds to seek to once the item loads; values of 0 or below mean start
     * from the beginning, and endSeek clears it to -1.
     */
    private int resumePosition = -1;
    /**
     * Set when pause arrives during preparation, so that onPrepared stops playback instead of
     * entering Prepared.
     */
    private boolean isPrepareCanceled = false;
    private boolean isServiceBound = false;

    public Bitmap albumArt = null;
    private boolean isBuffering = false;
    private boolean isScanControlsVisible = false;
    private boolean isSpeedControlVisible = false;
    private boolean isPlayerVisible = false;
    private float playbackSpeed = 1.0f;
    /**
     * saveTimeMillis throttles the timer's periodic save, and isSavingState keeps the timer from
     * starting a save while one is running.
     */
    private boolean isSavingState = false;
    private long saveTimeMillis = 0;
    /**
     * Non-zero only while a scan is running; calculateScanAmount grows the step from it and
     * endScan, stop and stopPlayback reset it.
     */
    private long scanStartTime = 0;
    /**
     * Time of the last play-tracking report; prepareAndPlay resets it to 0 so the first timer tick
     * after loading reports at once.
     */
    private long lastPlayTrackedTime = 0;
    /**
     * getPosition reports this while seeking or scanning so bound views show the target instead of
     * the player's old position.
     */
    private int seekTargetPosition = 0;

    // Shuffler
    private ArrayList shuffledIndices;
    /**
     * Index into shuffledIndices; while shuffle is on, the element at this position is the
     * playlistIndex to play.
     */
    private int shuffledPosition;
    private boolean isShuffleEnabled = false;
    private RepeatMode repeatMode = RepeatMode.REPEAT_NONE;

    /**
     * Counts as an active session in isActiveSession even when the state is not, which keeps
     * releasePlayer from releasing the player.
     */
    public boolean isPendingStop = false;
    public boolean isVideoMode = false;
    /**
     * The wish to play: onPrepared starts playback when it is set, and onPlaybackCompleted sets it
     * so the next item starts by itself.
     */
    public boolean isPlayRequested = false;

    /**
     * Keeps service and isServiceBound in step with the binding; releaseService uses
     * isServiceBound to decide whether unbindService is needed.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            service = ((MediaPlaybackService.LocalBinder) binder).getService();
            isServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            service = null;
            isServiceBound = false;
        }
    };

    private AudioFocusHelper audioFocusManager;
    private HashMap listeners;
    private Runnable progressRunnable;
    private ComponentName mediaButtonReceiver;

    /**
     * Private so that getInstance is the only way in; the player is not built here, since
     * getInstance calls initPlayer right after this constructor.
     */
    private MediaPlayback() {
        // Get an instance of the AudioFocusManager
        audioFocusManager = new AudioFocusHelper();
        audioFocusManager.setFocusListener(this);
        audioFocusManager.setPlaybackControl(this);

        // Create our listeners map
        listeners = new HashMap();

        // Update progress task (runs once per second)
        progressRunnable = createProgressUpdater();

        // Initialize media button listener
        mediaButtonReceiver = new ComponentName(TheChurchApp.getAppContext(), MediaIntentReceiver.class);
    }

    /**
     * Loads the current media state.
     * Checks for saved progress, sets the current playback position, and prepares the player (or the cast session).
     */
    private void prepareAndPlay() {
        // Stops any previous media and puts the state to Idle without notifying listeners, so the
        // state check below lets the new load go ahead.
        stopPlayback(false);

        PlaylistItem item = getCurrentItem();

        if (item == null) {
            return;
        }

        // With no URL the item cannot play: the state becomes Error, and the Idle/Stopped check
        // that follows then returns.
        if (getCurrentItem().getActiveMediaItemUrlString() == null) {
            setState(PlaybackState.Error);
            updatePlayingFlag();
        }

        // Any state other than Idle or Stopped means preparation is already under way or failed,
        // so a second preparation is not started.
        if (playbackState != PlaybackState.Idle && playbackState != PlaybackState.Stopped) {
            return;
        }

        // Reset tracking state
        PlaylistItem savedItem = item.getSavedState();

        // Copies tracking data, position and duration from the item's saved copy so that playback
        // resumes where it stopped earlier.
        if (savedItem != null) {
            item.playTrackingData = savedItem.playTrackingData;
            item.lastPlayedPosition = savedItem.lastPlayedPosition;

            if (item.getActiveMediaItem() != null && savedItem.getActiveMediaItem() != null) {
                item.getActiveMediaItem().duration = savedItem.getActiveMediaItem().duration;
            }

            // Start over if the duration is unknown or near the end of the track
            if (item.getDurationMsec() == 0 || item.isNearEnd()) {
                item.lastPlayedPosition = 0;
            }
        }

        // Without a saved copy this keeps the in-memory lastPlayedPosition, which skipPrevious and
        // advanceTrack set to 0.
        resumePosition = item.lastPlayedPosition;
        isBuffering = false;
        lastPlayTrackedTime = 0;
        isVideoRequested = false;
        // Recorded so refreshCurrentIndex can find this item again if the list is reordered.
        currentIdentifier = getCurrentItem().getIdentifier();

        // Advance state
        setState(PlaybackState.Preparing);
        updateVideoFlag();
        loadCurrentUrl();

        // On the cast path play accepts the Preparing state, and startCast hands the item to the
        // receiver; the local player is not prepared.
        if (isCasting) {
            play();
        } else {
            MediaSet.MediaItem activeMediaItem = item.getActiveMediaItem();
            // Example: a duration of 0.4 seconds floors to 0, so tracking data is dropped; a
            // duration above Integer.MAX_VALUE seconds is dropped as well.
            double totalDuration = activeMediaItem != null ? activeMediaItem.duration : 0;

            // Drop play tracking for items without a usable duration
            if (item.playTrackingData != null && (Math.floor(totalDuration) <= 0 || totalDuration > Integer.MAX_VALUE)) {
                item.playTrackingData = null;
            }

            // Verify playback speed
            loadSpeedPref();

            // The seek happens while the state is Preparing, so seekTo records Preparing as
            // stateBeforeSeek and enters Seeking; endSeek later treats it as the initial resume
            // seek.
            boolean needsSeek = resumePosition > 0;

            if (needsSeek) {
                seekTo(resumePosition);
            }

            MediaSource source = createMediaSource();
            // Position reset is turned off when a seek is pending, so preparing does not throw
            // away the resume position just set; the player state is still reset.
            player.prepare(source, !needsSeek, true);

            // The session goes active only on the local path; stopPlayback turns it inactive
            // again.
            if (mediaSession != null && mediaSession.mediaSessionCompat != null) {
                mediaSession.mediaSessionCompat.setActive(true);
            }
        }
    }

    /**
     * Holds the instance only through a weak reference, so the posted runnable does not keep it
     * reachable once nothing else does.
     */
    private Runnable createProgressUpdater() {
        final WeakReference ref = new WeakReference(this);

        return new Runnable() {
            @Override
            public void run() {
                MediaPlayback pb = (MediaPlayback) ref.get();

                if (pb == null) {
                    return;
                }

                // Removing pending copies first means direct calls to run from play, resume and
                // cast paths do not stack several one-second loops.
                pb.handler.removeCallbacks(this);
                // When not playing the runnable does not repost itself, so the loop ends until a
                // play or resume path calls run again.
                if (isPlaying()) {
                    PlaylistItem currentItem = pb.getCurrentItem();

                    if (currentItem != null) {
                        startTrackMediaService();

                        // Inspect media position and update
                        updatePlaybackPosition();

                        // Notify listeners
                        notifyItemPosition(currentItem);

                        // Reset playback speed to 1x for live streams
                        if (pb.getPlaybackSpeed() != 1f && pb.isLiveStream()) {
                            pb.setPlaybackSpeed(1f);
                        }

                        // Update the buffered percent
                        if (pb.player.getBufferedPercentage() != pb.bufferedPercent) {
                            pb.setBufferedPosition(pb.player.getBufferedPercentage());
                        }

                        // Save position every 10 seconds
                        if (!pb.isSavingState && System.currentTimeMillis() > (pb.saveTimeMillis + 10 * 1000)) {
                            Log.d("MediaPlayback", "Saving media playback state at position: " + currentItem.lastPlayedPosition);
                            pb.saveState();
                        }

                        // Report the play position every 5 minutes when playing locally
                        if (!pb.isCasting && System.currentTimeMillis() > (pb.lastPlayTrackedTime + 5 * 60 * 1000)) {
                            pb.trackPlayPosition(currentItem);
                        }
                    }

                    pb.handler.postDelayed(this, 1000);
                }
            }
        };
    }

    /**
     * Used when the receiver is already playing this item: the state follows the receiver, and run
     * restarts the progress loop.
     */
    private void resumePlayback() {
        // Resume in the same state as the cast session
        setState(CastManager.isCastPlaying() ? PlaybackState.Started : PlaybackState.Paused);
        updatePlaybackPosition();
        notifyItemPosition(getInstance().getCurrentItem());
        progressRunnable.run();
    }

    /**
     * Finds the current item by identifier after the list changes; if it is no longer present, the
     * index stays as it was and no change is sent.
     */
    public static void refreshCurrentIndex() {
        if (sInstance == null) {
            return;
        }

        if (sInstance.playlist == null) {
            return;
        }

        int index = -1;

        for (int i = 0; i < sInstance.playlist.size(); i++) {
            PlaylistItem item = (PlaylistItem) sInstance.playlist.get(i);

            if (TimeFormatUtil.equalsNullable(item.getIdentifier(), sInstance.currentIdentifier)) {
                index = i;
                break;
            }
        }

        if (index != -1) {
            sInstance.playlistIndex = index;
            // The shuffled order must put the new index first, or next and previous would follow
            // an order built for the old position.
            sInstance.reshuffle();
            sInstance.notifyPropertyChanged(BR.currentIndex);
        }
    }

    /**
     * Releases everything only when no session is active and the focus helper neither awaits a
     * resume nor holds a focus request; otherwise it saves state if a session is active.
     */
    public static void releasePlayer() {
        if (sInstance == null) {
            return;
        }

        // Release the player when it's not in use
        if (!getInstance().isActiveSession() && !getInstance().audioFocusManager.resumeOnFocus && !getInstance().audioFocusManager.focusRequested) {
            // Saved before the playlist is cleared below, since saveState reads the playlist and
            // current item.
            sInstance.saveState();
            detachCastListener();

            // Release our player service
            sInstance.releaseService();

            Log.d("MediaPlayback", "Releasing Audio Player as the app is closing and it's not in use");
            Log.d("MediaPlayback", "mediaPlayer.release");
            // stop abandons audio focus and stops the player while the listener is still attached,
            // before the player is released.
            sInstance.stop();

            // Remove listener
            sInstance.player.removeListener(sInstance);

            // Release resources
            sInstance.player.release();

            if (sInstance.mediaSession != null) {
                sInstance.mediaSession.setPlayer(null);
                sInstance.mediaSession.mediaSessionCompat.release();
            }

            sInstance.mediaSession = null;

            // Update state
            sInstance.playbackState = PlaybackState.End;

            // Release remaining resources
            sInstance.listeners = null;
            sInstance.dataSourceFactory = null;
            sInstance.albumArt = null;
            // Clears the playlist and sets playlistIndex to -1; the next line then sets it to 0 on
            // the instance about to be dropped.
            sInstance.setPlaylist(null);
            sInstance.playlistIndex = 0;
            sInstance.remoteControlClient = null;
            // Dropped last, because the steps above reach the instance through sInstance and
            // getInstance; a later getInstance builds a new player.
            sInstance = null;
        } else if (getInstance().isActiveSession()) {
            // Ensure media is saved
            sInstance.saveState();
        }
    }

    /**
     * Does nothing when no instance exists, so it never creates one just to detach.
     */
    public static void detachCastListener() {
        if (sInstance == null) {
            return;
        }

        // Unsubscribe from cast callbacks
        if (getInstance().castListener != null) {
            CastManager.unregisterListener(getInstance().castListener);
            getInstance().castListener = null;
        }
    }

    /**
     * The key is the listener's class name plus its hash code, for example "class com.x.Foo"
     * followed by 12345; it must match the key built by addListener.
     */
    public static void removeListener(PlaybackListener listener) {
        if (listener == null) {
            return;
        }

        String key = listener.getClass().toString() + Integer.toString(listener.hashCode());

        // Checks sInstance directly instead of only calling getInstance, so removing a listener
        // never creates the player.
        if (sInstance != null && getInstance().listeners.containsKey(key)) {
            getInstance().listeners.remove(key);
        }

        if (sPersistentListeners.containsKey(key)) {
            sPersistentListeners.remove(key);
        }
    }

    /**
     * Resets buffering and scan data, hides the notification and, for the states listed below,
     * stops the local player and returns to Idle.
     */
    private void stopPlayback(boolean seek) {
        bufferedPercent = 0;
        scanStartTime = 0;

        // Cancel player notification
        hideServiceNotification();

        // Seeking is mapped to Prepared so that the state check below covers it.
        if (playbackState == PlaybackState.Seeking) {
            playbackState = PlaybackState.Prepared;
        }

        // States outside this list, such as End or PlaybackLocationChanged, leave the player and
        // the state untouched.
        if (playbackState == PlaybackState.Idle || playbackState == PlaybackState.Prepared || playbackState == PlaybackState.Preparing || playbackState == PlaybackState.Started || playbackState == PlaybackState.Paused || playbackState == PlaybackState.Stopped || playbackState == PlaybackState.PlaybackCompleted || playbackState == PlaybackState.Error) {
            if (!isCasting) {
                player.stop();
                player.setPlayWhenReady(false);

                if (mediaSession != null && mediaSession.mediaSessionCompat != null) {
                    mediaSession.mediaSessionCompat.setActive(false);
                }
            }

            // With seek true listeners hear about Idle through setState; otherwise the state is
            // changed silently.
            if (seek) {
                setState(PlaybackState.Idle);
            } else {
                playbackState = PlaybackState.Idle;
            }

            updatePlayingFlag();
        }
    }

    /**
     * Picks the URI for the current item; on the cast path the remote URL is kept as it is,
     * because the receiver fetches it.
     */
    private void loadCurrentUrl() {
        currentUrl = getCurrentItem().getActiveMediaItemUrlString();

        if (isCasting) {
            return;
        }

        // Use the downloaded audio file when available
        if (!isVideoMode && getCurrentItem().isDownloadComplete()) {
            currentUrl = getCurrentItem().getAudioSource();
        }

        // If the resource is a bundled asset, reflect the local URL
        AssetFileDescriptor descriptor = ConnectivityUtil.openAssetDescriptor(TheChurchApp.getAppContext(), currentUrl);

        // The descriptor is opened only to test whether the URL names a bundled asset; once that
        // is known it is closed at once.
        if (descriptor != null) {
            currentUrl = ConnectivityUtil.toLocalUri(currentUrl).toString();

            try {
                descriptor.close();
            } catch (Exception ex) {
                // Ignore
            }
        }
    }

    public static boolean isInstanceCreated() {
        return sInstance != null;
    }

    /**
     * Copies the React tracking configuration into a Bundle and starts the TrackMediaProgress
     * service with it, once per progress tick, seek and completion.
     */
    private void startTrackMediaService() {
        Context context = TheChurchApp.getAppContext();

        // Start a background task to track media content consumption
        final Intent serviceInt = new Intent(context, TrackMediaProgress.class);
        final Bundle config = new Bundle();
        final ReadableMap trackingNotificationConfig = TrackingParams.holder.get();

        ReadableMapKeySetIterator iterator = trackingNotificationConfig.keySetIterator();

        while (iterator.hasNextKey()) {
            String mapKey = iterator.nextKey();
            // Only string, boolean and number values are copied; maps, arrays and nulls are
            // skipped, and numbers are read as int, so 2.7 becomes 2.
            ReadableType mapType = trackingNotificationConfig.getType(mapKey);
            if (mapType.equals(ReadableType.String)) {
                config.putString(mapKey, trackingNotificationConfig.getString(mapKey));
            } else if (mapType.equals(ReadableType.Boolean)) {
                config.putBoolean(mapKey, trackingNotificationConfig.getBoolean(mapKey));
            } else if (mapType.equals(ReadableType.Number)) {
                config.putInt(mapKey, trackingNotificationConfig.getInt(mapKey));
            }
        }

        // Set after the copy loop, so it replaces any headlessTask key in the configuration.
        config.putString("headlessTask", "TrackMediaProgress");
        serviceInt.putExtras(config);

        try {
            // startService can throw, for example when the system forbids starting services from
            // the background; the failure is only logged.
            context.startService(serviceInt);
        } catch (Exception exc) {
            Log.d("Unable to start TrackMediaProgress", exc.getMessage());
        }
    }

    private void savePlayerPrefs() {
        SharedPreferences.Editor editor = TheChurchApp.getDefaultPreferences().edit();
        editor.putString("AudioPlayerPrefRepeat", repeatMode.toString());
        editor.putBoolean("AudioPlayerPrefShuffle", isShuffleEnabled);
        // commit writes synchronously on the calling thread, so these preferences are on disk
        // before the method returns.
        editor.commit();
    }

    private void saveSpeedPref() {
        SharedPreferences.Editor editor = TheChurchApp.getDefaultPreferences().edit();
        editor.putFloat("media_playback_speed", playbackSpeed);
        editor.commit();
    }

    /**
     * Builds the player, media session and data sources, then binds the service and loads saved
     * preferences; getInstance calls it once per new instance.
     */
    private void initPlayer() {
        // 1. Create a default TrackSelector
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(TheChurchApp.getAppContext(), videoTrackSelectionFactory);

        // Prefer captions in the system language
        String captionsLanguage = null;

        if (Locale.getDefault() != null) {
            captionsLanguage = Locale.getDefault().getLanguage();
        }

        // The system captioning locale, when set, overrides the default locale chosen above as the
        // preferred text language.
        CaptioningManager captioningManager = (CaptioningManager) TheChurchApp.getAppContext().getSystemService(Context.CAPTIONING_SERVICE);

        if (captioningManager != null && captioningManager.getLocale() != null) {
            captionsLanguage = captioningManager.getLocale().getLanguage();
        }

        if (captionsLanguage != null) {
            trackSelector.setParameters(trackSelector.buildUponParameters().setPreferredTextLanguage(captionsLanguage).build());
        }

        // 2. Create the player
        player = new SimpleExoPlayer.Builder(TheChurchApp.getAppContext()).setTrackSelector(trackSelector).build();
        // Registers this class for ExoPlayer events, the source of onPlayerStateChanged,
        // onPlayerError and the other player callbacks below.
        player.addListener(this);

        MediaSession session = new MediaSession(TheChurchApp.getAppContext(), "media_player");
        MediaSessionCompat sessionCompat = MediaSessionCompat.fromMediaSession(TheChurchApp.getAppContext(), session);
        mediaSession = new MediaSessionHelper(sessionCompat);
        mediaSession.setMetadataProvider(new SessionMetadataProvider());
        mediaSession.setCallback(new SessionCallback());
        mediaSession.addCustomActions(new RewindAction(), new FastForwardAction());
        mediaSession.setPlayer(player);

        String userAgent = Util.getUserAgent(TheChurchApp.getAppContext(), "2B67BG");
        // The two 8000 values are connect and read timeouts in milliseconds, and true allows
        // redirects that switch between http and https.
        HttpDataSource.BaseFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null, 8000, 8000, true);
        httpDataSourceFactory.getDefaultRequestProperties().set("Cache-Control", "no-cache");
        // The default factory serves file, asset and content URIs itself and hands http and https
        // requests to the http factory above.
        dataSourceFactory = new DefaultDataSourceFactory(TheChurchApp.getAppContext(), null, httpDataSourceFactory);
        // Read before refreshCastState, which also registers the cast listener and may resume a
        // cast session already playing this item.
        isCasting = CastManager.isCastConnected();

        // Update cast state
        refreshCastState();

        // Bind the playback service
        bindMediaService();

        // Initialize listeners
        listeners.putAll(sPersistentListeners);

        // Load the player preferences
        loadPlayerPrefs();

        // At startup the playlist is empty, so this only shuffles when a list was already set
        // before initPlayer ran.
        reshuffle();
    }

    /**
     * The artwork loads asynchronously and is added to the lock-screen client once ready; if the
     * client was cleared meanwhile, the bitmap is dropped.
     */
    private void loadAlbumArtForRemoteControl(PlaylistItem item) {
        if (item == null) {
            return;
        }

        String url = item.getAlbumArtSource();

        if (StringUtils.isNotEmpty(url)) {
            // ImageLoader delivers the bitmap through this list
            final ArrayList bitmaps = new ArrayList();

            ImageLoader.load(bitmaps, url, true, new ImageLoader.Callback() {
                @Override
                public void onLoaded(ImageView imageView, boolean animate) {
                    if (bitmaps.size() > 0) {
                        Bitmap bitmap = (Bitmap) bitmaps.get(0);

                        if (remoteControlClient != null) {
                            // editMetadata(false) keeps the title and subtitle already applied and
                            // adds only the artwork.
                            remoteControlClient.editMetadata(false).putBitmap(RemoteControlClient.MetadataEditor.BITMAP_KEY_ARTWORK, BitmapUtil.Converter.convert(bitmap)).apply();
                        }
                    }
                }

                @Override
                public void onFailed(ImageView imageView) {
                    // Do nothing
                }
            });
        }
    }

    /**
     * A null item or an active cast unregisters the lock-screen client and media button receiver;
     * otherwise both are registered and filled with this item's metadata.
     */
    private void updateMediaButtonReceiver(PlaylistItem item) {
        if (isCasting || item == null) {
            if (remoteControlClient != null) {
                setRemoteControlState(PlaybackState.Stopped);

                // Remove media receiver
                AudioManager am = (AudioManager) TheChurchApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
                am.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
                am.unregisterRemoteControlClient(remoteControlClient);

                remoteControlClient = null;
            }

            return;
        }

        AudioManager am = (AudioManager) TheChurchApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        am.registerMediaButtonEventReceiver(mediaButtonReceiver);

        // Update lock screen media item controls
        if (remoteControlClient == null) {
            // build the PendingIntent for the remote control client
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mediaButtonReceiver);

            // From API 31 a PendingIntent must declare its mutability or creating it fails, so
            // FLAG_MUTABLE is added there.
            int permissionFlag = PendingIntent.FLAG_UPDATE_CURRENT;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                permissionFlag = permissionFlag | PendingIntent.FLAG_MUTABLE;
            }
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(TheChurchApp.getAppContext(), 0, mediaButtonIntent, permissionFlag);

            // build the RemoteControlClient
            remoteControlClient = new RemoteControlClient(mediaPendingIntent);

            // register the Remote Control
            am.registerRemoteControlClient(remoteControlClient);
        }

        // The client is non-null at this point, so setRemoteControlState takes its first branch
        // and does not call back into this method.
        setRemoteControlState(PlaybackState.Started);
        remoteControlClient.setTransportControlFlags(RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS | RemoteControlClient.FLAG_KEY_MEDIA_PLAY | RemoteControlClient.FLAG_KEY_MEDIA_PAUSE | RemoteControlClient.FLAG_KEY_MEDIA_STOP | RemoteControlClient.FLAG_KEY_MEDIA_NEXT);

        // Specify the item metadata
        RemoteControlClient.MetadataEditor editor = remoteControlClient.editMetadata(true);

        editor.putString(MediaMetadataRetriever.METADATA_KEY_TITLE, item.title);
        editor.putString(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, item.getSubtitle());

        editor.apply();

        loadAlbumArtForRemoteControl(item);
    }

    /**
     * Maps Started, Paused and Stopped to the lock-screen client's play states; other states are
     * ignored, and nothing is sent while casting.
     */
    private void setRemoteControlState(PlaybackState state) {
        if (!isCasting && remoteControlClient != null) {
            switch (state) {
                case Started: {
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PLAYING);
                    break;
                }
                case Paused: {
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_PAUSED);
                    break;
                }
                case Stopped: {
                    remoteControlClient.setPlaybackState(RemoteControlClient.PLAYSTATE_STOPPED);
                    break;
                }
                default:
                    break;
            }
        } else if (!isCasting && state == PlaybackState.Started) {
            updateMediaButtonReceiver(getCurrentItem());
        }
    }

    /**
     * A null item clears the artwork; otherwise the image loads asynchronously and, once it
     * arrives, the notification and session metadata are refreshed.
     */
    private void loadAlbumArtForNotification(PlaylistItem item) {
        if (item == null) {
            // Nullify album art when no items are playing
            if (service != null) {
                albumArt = null;
                service.refreshNotification();
                updateMediaSessionState();
            }

            return;
        }

        String url = item.getAlbumArtSource();

        if (StringUtils.isNotEmpty(url)) {
            // ImageLoader delivers the bitmap through this list
            final ArrayList bitmaps = new ArrayList();

            ImageLoader.load(bitmaps, url, true, new ImageLoader.Callback() {
                @Override
                public void onLoaded(ImageView imageView, boolean animate) {
                    if (bitmaps.size() > 0) {
                        albumArt = BitmapUtil.Converter.convert((Bitmap) bitmaps.get(0));

                        if (service != null) {
                            service.refreshNotification();
                        }

                        updateMediaSessionState();
                    }
                }

                @Override
                public void onFailed(ImageView imageView) {
                    // Do nothing
                }
            });
        }
    }

    /**
     * States in which the player holds prepared media; canSeek and isLiveStream use it.
     */
    private boolean isActiveState() {
        return playbackState == PlaybackState.Prepared
                || playbackState == PlaybackState.Started
                || playbackState == PlaybackState.Paused
                || playbackState == PlaybackState.Seeking;
    }

    /**
     * Creates and registers the cast listener once per instance, then syncs isCasting with the
     * current connection.
     */
    public static void refreshCastState() {
        if (sInstance != null && CastManager.isCastSupported()) {
            if (getInstance().castListener == null) {
                // Create the cast listener
                getInstance().castListener = new CastListener(getInstance());

                // Subscribe to all cast callbacks
                CastManager.registerListener(getInstance().castListener);
            }

            getInstance().isCasting = CastManager.isCastConnected();

            // Continue playing, if we left off casting
            if (getInstance().isCasting && getInstance().isCastActive()) {
                getInstance().resumePlayback();
            }
        }
    }

    private boolean isCastable() {
        PlaylistItem currentItem = getCurrentItem();
        return currentItem != null && CastManager.isCastCompatible(currentItem.getActiveMediaItemUrlString(), true);
    }

    /**
     * Non-persistent listeners are lost when releasePlayer drops the instance.
     */
    public static void addListener(PlaybackListener listener) {
        addListener(listener, false);
    }

    /**
     * Calling this creates the instance and player if none exist; adding the same listener twice
     * is ignored, since the key is already present.
     */
    public static void addListener(PlaybackListener listener, boolean isPersistent) {
        if (listener == null) {
            return;
        }

        String key = listener.getClass().toString() + Integer.toString(listener.hashCode());

        if (!getInstance().listeners.containsKey(key)) {
            getInstance().listeners.put(key, listener);
        }

        if (isPersistent && !sPersistentListeners.containsKey(key)) {
            sPersistentListeners.put(key, listener);
        }
    }

    /**
     * BIND_AUTO_CREATE starts the service if needed; service is filled in later by
     * serviceConnection, not when this returns.
     */
    private void bindMediaService() {
        if (service == null) {
            Context context = TheChurchApp.getAppContext();
            context.bindService(new Intent(context, MediaPlaybackService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Chooses the ExoPlayer source type from the URL: "a/b.mpd" gives DASH, "live.m3u8" gives HLS,
     * and a URL with no last path segment is treated as progressive.
     */
    private MediaSource createMediaSource() {
        Uri uri = Uri.parse(currentUrl);
        String fileName = uri.getLastPathSegment();
        int contentType;

        // 0 = DASH, 1 = SmoothStreaming, 2 = HLS, C.TYPE_OTHER = other (4 in ExoPlayer 2.14, where 3 is RTSP)
        if (StringUtils.isNotEmpty(fileName)) {
            contentType = Util.inferContentType(fileName);
        } else {
            contentType = C.TYPE_OTHER;
        }

        // A URL without a telling extension still plays as HLS when the item says its format is
        // M3U8.
        if (contentType == C.TYPE_OTHER && getCurrentItem().getActiveMediaItemFormat() == MediaSet.MediaFormat.M3U8) {
            contentType = C.TYPE_HLS;
        }

        // loadCurrentUrl set currentUrl to a file path for downloaded audio, so it is wrapped as a
        // file URI instead of being parsed as a URL.
        if (!isVideoMode && getCurrentItem().isDownloadComplete()) {
            uri = Uri.fromFile(new File(currentUrl));
        }

        switch (contentType) {
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_SS:
                return new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            case C.TYPE_OTHER:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            default:
                // Any type other than the four above, such as RTSP, ends here with an exception.
                throw new IllegalStateException("Unsupported type: " + contentType);
        }
    }

    // Send a command to the service
    private void sendServiceAction(int action) {
        // Only the notification's play/pause icon changes; the command is dropped when the service
        // is not bound.
        if (service != null) {
            service.setPlayPauseIcon(action);
        }
    }

    /**
     * The state becomes Started when the receiver already plays this URL, otherwise Preparing
     * until onCastStatusChanged reports playing.
     */
    private void startCast() {
        getCurrentItem().cast();
        setState(isCastActive() ? PlaybackState.Started : PlaybackState.Preparing);

        progressRunnable.run();
    }

    /**
     * Uses the bound service as the Context to start itself in the foreground; only called once
     * service is known to be set.
     */
    private void startForegroundService() {
        try {
            ContextCompat.startForegroundService(service, new Intent(TheChurchApp.getAppContext(), MediaPlaybackService.class));
        } catch (Exception exc) {
            Log.d("Unable to start MediaPlaybackService", exc.getMessage());
        }
    }

    private void loadPlayerPrefs() {
        SharedPreferences preferences = TheChurchApp.getDefaultPreferences();

        // valueOf throws IllegalArgumentException if the stored name matches no RepeatMode
        // constant.
        repeatMode = RepeatMode.valueOf(preferences.getString("AudioPlayerPrefRepeat", "REPEAT_NONE"));
        isShuffleEnabled = preferences.getBoolean("AudioPlayerPrefShuffle", false);
    }

    /**
     * With no bound service, rebinds and retries play after 100 ms; play returns here, so the
     * retry repeats every 100 ms until the binding arrives.
     */
    private void startAudioPlayback() {
        if (service == null) {
            // Restart the service if the media player lost its binding to our service
            releaseService();
            bindMediaService();
            final WeakReference ref = new WeakReference(this);
            Handler handler = new Handler();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ref.get() != null) {
                        ((MediaPlayback) ref.get()).play();
                    }
                }
            }, 100);
        } else {
            Log.d("MediaPlayback", "mediaPlayer.start (from state = " + playbackState + ")");

            // setPlayWhenReady(true) starts playback as soon as the player is ready; isPlaying
            // reads this flag back on the local path.
            player.setPlayWhenReady(true);
            setState(PlaybackState.Started);

            // Start the service
            startForegroundService();

            // Update remote control state
            setRemoteControlState(PlaybackState.Started);

            // Update our service notification
            sendServiceAction(NOTIFICATION_PAUSE_ACTION);

            // Fast forward to last known position
            if (resumePosition > 0) {
                seekTo(resumePosition);
            }

            // Update the UI
            progressRunnable.run();
        }
    }

    private void loadSpeedPref() {
        setPlaybackSpeed(TheChurchApp.getDefaultPreferences().getFloat("media_playback_speed", 1f));
    }

    /**
     * The first call of a scan records its start time; example: 1000 ms at once, 1000 + 2000 × 1.5
     * = 4000 ms after two seconds, and the 10000 ms cap from six seconds on.
     */
    private int calculateScanAmount() {
        if (!isScanning()) {
            scanStartTime = new Date().getTime();
        }

        // Scan amount grows with the scan time, up to 10 seconds
        int scanAmount = 1000 + (int) ((new Date().getTime() - scanStartTime) * 1.5);
        return Math.min(scanAmount, 10 * 1000);
    }

    /**
     * Copies the current position and duration into the item and informs listeners; the progress
     * loop and resumePlayback call it.
     */
    private void notifyItemPosition(final PlaylistItem item) {
        if (item != null && item.getActiveMediaItem() != null) {
            final int seekPosition = getPosition();
            final int duration = getDurationMs();

            // Update MediaItem durations
            for (MediaSet.MediaItem mediaItem : item.media) {
                // Durations are stored in seconds on every encoding of the item, so 90500 ms
                // becomes 90.5.
                mediaItem.duration = duration / (float) 1000;
            }

            // Save last played position
            item.lastPlayedPosition = seekPosition;

            // Notify playback listeners
            notifyListeners(new ListenerEvent() {
                @Override
                public void dispatch(PlaybackListener listener) {
                    listener.onPositionChanged(item, seekPosition, duration);
                }
            });
        }
    }

    /**
     * The first call builds the instance and its player; the Handler field binds to the calling
     * thread's Looper, so that thread must have one.
     */
    public static MediaPlayback getInstance() {
        if (sInstance == null) {
            // Create the mediaPlayer instance if it hasn't been created already
            sInstance = new MediaPlayback();

            // Configure player settings
            sInstance.initPlayer();
        }

        return sInstance;
    }

    /**
     * Listeners receive getBufferedPercent, which reports 100 while casting whatever value is
     * stored here.
     */
    private void setBufferedPosition(int percent) {
        this.bufferedPercent = percent;

        notifyListeners(new ListenerEvent() {
            @Override
            public void dispatch(PlaybackListener listener) {
                listener.onBufferedChanged(getBufferedPercent());
            }
        });
    }

    /**
     * Ends the item: sends a last tracking report, saves state, then either closes the player or
     * advances, depending on repeat mode and what remains.
     */
    private void onPlaybackCompleted() {
        // Set so that the next item's onPrepared starts playback without a user request.
        isPlayRequested = true;
        PlaylistItem item = getCurrentItem();

        if (item != null && !isCasting) {
            PlayTrackingData playTrackingData = item.playTrackingData;

            if (playTrackingData != null) {
                // The final position is reported and the data dropped, so the item's next play
                // creates fresh tracking data.
                playTrackingData.trackPlayPosition(item.lastPlayedPosition);
                item.playTrackingData = null;
            }
        }

        setState(PlaybackState.PlaybackCompleted);
        updatePlayingFlag();
        loadAlbumArtForNotification(null);
        saveState();
        startTrackMediaService();

        // Only REPEAT_NONE with no next item closes the player; REPEAT_ONE, REPEAT_ALL or a
        // remaining item go to advanceTrack.
        if (!hasNextItem() && repeatMode == RepeatMode.REPEAT_NONE) {
            // Nothing left to play: close the player
            isPendingStop = false;
            updateMediaButtonReceiver(null);
            stopAndReset();
            setPlaylist(null);
            TopBarMenuUtil.refreshMenu();
            hideServiceNotification();

            if (TheChurchApp.getCurrentActivity() instanceof MediaActivity) {
                TheChurchApp.getCurrentActivity().finish();
            }
        } else {
            advanceTrack();
        }
    }

    /**
     * Reached from STATE_READY while preparing, or from cast status; a pending cancel stops
     * playback instead of moving on to Prepared.
     */
    private void onPrepared() {
        Log.d("MediaPlayback", "onPrepared.  Media is ready for playback!");
        updatePlaybackPosition();

        if (isPrepareCanceled) {
            Log.d("MediaPlayback", "Prepare has been canceled");
            stop();
            isPrepareCanceled = false;
            return;
        }

        setState(PlaybackState.Prepared);

        if (isPlayRequested) {
            play();
        }

        updateVideoFlag();
    }

    /**
     * Creates tracking data on first use, reports the current position and records the time for
     * the five-minute interval.
     */
    private void trackPlayPosition(PlaylistItem item) {
        if (item.playTrackingData == null) {
            item.playTrackingData = new PlayTrackingData(item);
        }

        item.playTrackingData.trackPlayPosition(item.lastPlayedPosition);
        lastPlayTrackedTime = System.currentTimeMillis();
    }

    /**
     * Saves the playlist as Base64 JSON, the index, the video mode and the error count under keys
     * prefixed with the app key.
     */
    private void saveState() {
        isSavingState = true;

        saveTimeMillis = System.currentTimeMillis();

        // Outside an active session, the saved list is empty and the saved index is -1, so no
        // playlist is restored later.
        boolean hasPlaylistItems = isActiveSession() && playlist.size() > 0;

        // NOTE: save empty playlist
        if (playlist.size() > 0 || hasTooManyErrors()) {
            PlaylistItem currentItem = getCurrentItem();

            // Save playlist progress for the current item
            if (currentItem != null && hasPlaylistItems) {
                currentItem.saveState();
            }

            String appKey = ApplicationInstance.getCurrentInstance().getAppKey();
            String encodedPlaylist = Base64.encodeToString(PlaylistUtil.playlistToJson(hasPlaylistItems ? playlist : null).getBytes(), Base64.DEFAULT);

            SharedPreferences.Editor editor = TheChurchApp.getDefaultPreferences().edit();
            int currentIndex = hasPlaylistItems ? playlistIndex : -1;

            editor.putInt(String.format("%s_now_playing_audio_track_index", appKey), currentIndex);
            editor.putBoolean(String.format("%s_media_playback_saved_state_requests_video", appKey), isVideoMode);
            editor.putString(String.format("%s_now_playing_playlist", appKey), encodedPlaylist);
            editor.putInt("AudioPlayerErrorCount", errorCount);
            editor.commit();

            // Save sharing data
            if (currentItem != null) {
                PlaylistLibrary.saveSharingData("SharingDataAudioPlayer", currentItem.sharingData);
            }
        }

        isSavingState = false;
    }

    /**
     * Pauses with notification and a save, then starts the tracking service so that the pause
     * position is reported.
     */
    public static void pauseAndDetach() {
        if (sInstance != null) {
            sInstance.pause(true);

            sInstance.startTrackMediaService();
        }
    }

    /**
     * In playable states it pauses the player or the cast; while preparing or seeking it cancels
     * the pending start instead.
     */
    private void pause(boolean notify) {
        if (playbackState == PlaybackState.Started || playbackState == PlaybackState.Paused || (playbackState == PlaybackState.Prepared && isCasting)) {
            isPlayRequested = false;

            if (isCasting) {
                CastManager.pauseCast();
            } else {
                player.setPlayWhenReady(false);
            }

            // notify true announces Paused and saves progress; notify false changes the state
            // silently with no save.
            if (notify) {
                setState(PlaybackState.Paused);
                stateBeforeSeek = playbackState;

                // Save play progress
                saveState();
            } else {
                // Update the state, internally
                playbackState = PlaybackState.Paused;
            }

            updateVideoFlag();

            // Update remote control state
            setRemoteControlState(PlaybackState.Paused);

            // Update our service notification
            sendServiceAction(NOTIFICATION_PLAY_ACTION);
        } else if (isPreparingOrSeeking()) {
            // Cancel the transition
            isPrepareCanceled = true;
            isPlayRequested = false;

            // On the cast path no player STATE_READY arrives, so onPrepared is called here to act
            // on the cancel flag.
            if (isCasting) {
                onPrepared();
            }

            // Update remote control state
            setRemoteControlState(PlaybackState.Paused);

            // Update our service notification
            sendServiceAction(NOTIFICATION_PLAY_ACTION);
        }
    }

    /**
     * Stops the service and unbinds it; isServiceBound guards unbindService, which must not be
     * called for a connection that is not bound.
     */
    private void releaseService() {
        if (service != null) {
            service.handleStop();
            service.stopSelf();
        }

        if (isServiceBound) {
            TheChurchApp.getAppContext().unbindService(sInstance.serviceConnection);
            isServiceBound = false;
        }

        // Clears the lock-screen client and media button receiver along with the service.
        updateMediaButtonReceiver(null);
    }

    /**
     * Prepares side effects for the current item, such as storage permission, mode fallback,
     * sharing data, lock screen and artwork, then starts preparation.
     */
    private void loadItem() {
        PlaylistItem item = getCurrentItem();

        if (item == null) {
            return;
        }

        // Files under that shared storage path need the storage permission; without it the request
        // is made and loading stops, so loadItem has to be called again after it is granted.
        if (item.downloadedFilePath != null && item.downloadedFilePath.contains("/Android/data/lanmetra/media/") && !TheChurchApp.isPermissionGranted("android.permission.WRITE_EXTERNAL_STORAGE")) {
            TheChurchApp.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            return;
        }

        // Switch modes when the requested media is not available
        if (getCurrentItem().getActiveMediaItem() == null) {
            isVideoMode = !isVideoMode;
        }

        // Ensure sharing data
        if (item.sharingData == null && item.downloadedFilePath != null) {
            item.sharingData = PlaylistLibrary.getSavedSharingData(PlaylistLibrary.getSharingDataKey(item));
        }

        // When a cast receiver already plays this item and no play was requested, loading is
        // skipped so the remote session is left as it is.
        boolean hasLoadedItem = !isCasting || !isCastActive() || isPlayRequested;

        if (hasLoadedItem) {
            // Update the media button receiver
            updateMediaButtonReceiver(item);

            // Load album art for notification
            loadAlbumArtForNotification(item);

            prepareAndPlay();
        }
    }

    /**
     * Recomputes isBuffering from the player, or from the cast state while casting; bound views
     * are notified only when the value changes.
     */
    private void updatePlayingFlag() {
        boolean wasBuffering = isBuffering;

        if (playbackState != PlaybackState.Error && playbackState != PlaybackState.PlaybackCompleted && playbackState != PlaybackState.Stopped) {
            if (isReady()) {
                isBuffering = player.getPlaybackState() == Player.STATE_BUFFERING;
            } else {
                isBuffering = CastManager.getCastPlaybackState() == MediaStatus.PLAYER_STATE_BUFFERING;
            }
        } else {
            isBuffering = false;
        }

        if (wasBuffering != isBuffering) {
            notifyChange();
        }
    }

    /**
     * Refreshes the duration and the seekable flag; the media session and bound views are updated
     * only when either one changes.
     */
    private void updatePlaybackPosition() {
        int oldDuration = durationMs;

        if (isCasting) {
            if (isCastActive()) {
                // While casting another URL, the previous duration is kept.
                durationMs = CastManager.getCastDuration();
            }
        } else {
            long duration = player.getDuration();
            durationMs = duration == C.TIME_UNSET ? -1 : (int) duration;
        }

        PlaylistItem item = getCurrentItem();

        // Once the duration first becomes known for an item with no stored duration, its saved
        // position is used as the resume position.
        if (item.getDurationMsec() <= 0 && durationMs > 0) {
            // Load stored resume position when the item finishes loading
            PlaylistItem saved = item.getSavedState();

            if (saved != null) {
                resumePosition = saved.lastPlayedPosition;
            }
        }

        // Update seek bar controls
        boolean oldSeekableNow = isSeekable;
        boolean newSeekableNow = isSeekableNow();
        isSeekable = newSeekableNow;

        if (oldDuration != durationMs || oldSeekableNow != newSeekableNow) {
            updateMediaSessionState();
            notifyChange();
        }
    }

    /**
     * Does nothing after releasePlayer sets listeners to null; the HashMap gives no fixed calling
     * order.
     */
    private void notifyListeners(ListenerEvent event) {
        if (listeners != null) {
            Iterator iterator = listeners.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                event.dispatch((PlaybackListener) entry.getValue());
            }
        }
    }

    /**
     * Sent on every track change so that views can check whether caption tracks are now available.
     */
    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Notify captions availability
        Intent intent = new Intent("playbackEvent");
        intent.putExtra("eventType", EventType.CAPTIONS);
        LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).sendBroadcast(intent);
    }

    public int getPlaylistSize() {
        return playlist != null ? playlist.size() : 0;
    }

    /**
     * Example: indices [0,1,2,3] with current index 2 become, say, [2,3,0,1] with position 0;
     * Integer.valueOf makes remove drop the value 2, not the element at index 2.
     */
    public void reshuffle() {
        if (playlist.size() > 1 && playlistIndex >= 0 && isShuffleEnabled) {
            // Move the current item to the front of the shuffled order
            shuffledIndices.remove(Integer.valueOf(playlistIndex));
            Collections.shuffle(shuffledIndices);
            shuffledIndices.add(0, playlistIndex);

            shuffledPosition = 0;
        }
    }

    public boolean isVideoRequested() {
        return isVideoRequested;
    }

    /**
     * STATE_READY ends a pending preparation through onPrepared; STATE_ENDED completes the item
     * once, since the PlaybackCompleted check stops a second completion.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        if (state == Player.STATE_BUFFERING) {
            updatePlayingFlag();
        } else if (state == Player.STATE_READY) {
            if (isPreparingOrSeeking()) {
                onPrepared();
            }

            updatePlayingFlag();
        } else if (state == Player.STATE_ENDED && playbackState != PlaybackState.PlaybackCompleted) {
            onPlaybackCompleted();
        }
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    /**
     * Returns 0 when no application instance exists or nothing was saved.
     */
    public int getSavedTrackIndex() {
        ApplicationInstance instance = ApplicationInstance.getCurrentInstance();

        if (instance == null) {
            return 0;
        }

        return TheChurchApp.getDefaultPreferences().getInt(String.format("%s_now_playing_audio_track_index", instance.getAppKey()), 0);
    }

    /**
     * Returns the saved playlist from the last time the playback was started.
     */
    public ArrayList getSavedPlaylist() {
        ApplicationInstance instance = ApplicationInstance.getCurrentInstance();

        if (instance == null) {
            return null;
        }

        String playlistString = TheChurchApp.getDefaultPreferences().getString(String.format("%s_now_playing_playlist", instance.getAppKey()), null);
        ArrayList playlist = null;

        if (playlistString != null) {
            // decode the string
            String playlistXml = new String(Base64.decode(playlistString, Base64.DEFAULT));

            // check if the playlist is xml
            if (StringUtils.isXml(playlistXml)) {
                playlist = PlaylistUtil.deserializePlaylistFromLegacyXML(playlistXml);
            } else {
                playlist = PlaylistUtil.playlistFromJson(playlistXml);
            }
        }

        return playlist;
    }

    /**
     * Reads one item saved as JSON in the playlist preferences; a parse failure is logged and
     * gives null.
     */
    public PlaylistItem getSavedItem(String key) {
        SharedPreferences preferences = TheChurchApp.getPlaylistPreferences();
        PlaylistItem playlistItem = null;
        String playlistJson = preferences.getString(key, null);

        if (playlistJson != null) {
            Gson gson = PlaylistUtil.getGsonBuilderForPlaylist().registerTypeAdapterFactory(BaseHandlerTypeAdapter.FACTORY).create();

            try {
                playlistItem = gson.fromJson(playlistJson, PlaylistItem.class);
            } catch (Exception ex) {
                Log.e("MediaPlayback", "Error: " + ex.toString());
            }
        }

        return playlistItem;
    }

    public boolean getSavedVideoFlag() {
        ApplicationInstance instance = ApplicationInstance.getCurrentInstance();

        if (instance == null) {
            return false;
        }

        return TheChurchApp.getDefaultPreferences().getBoolean(String.format("%s_media_playback_saved_state_requests_video", instance.getAppKey()), false);
    }

    /**
     * Null or empty keys are ignored; a missing key causes no write.
     */
    public void clearSavedItem(String key) {
        if (!StringUtils.isNotEmpty(key)) {
            return;
        }

        SharedPreferences preferences = TheChurchApp.getPlaylistPreferences();

        if (preferences.contains(key)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    public SharingData getSharingData() {
        PlaylistItem item = getCurrentItem();
        return item != null ? item.sharingData : null;
    }

    /**
     * Unlike stop, this goes to Idle with a notification and does not abandon audio focus.
     */
    public void stopAndReset() {
        stopPlayback(true);
    }

    @Bindable
    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public PlaybackState getState() {
        return playbackState;
    }

    /**
     * isTransitioning includes Started, so a call while already playing, preparing or seeking does
     * nothing; otherwise it resumes if possible or loads the item.
     */
    public void startOrLoad() {
        // Prevent playback from restarting mid-transition
        if (isTransitioning()) {
            return;
        }

        if (canResume()) {
            play();
        } else {
            loadItem();
        }
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    }

    /**
     * Example without shuffle: 3 items and index 2 give false; with shuffle the test uses
     * shuffledPosition instead of the index.
     */
    public boolean hasNextItem() {
        return (isShuffleEnabled && playlist.size() > shuffledPosition + 1) || (!isShuffleEnabled && playlist.size() > playlistIndex + 1);
    }

    public boolean hasPreviousItem() {
        return (isShuffleEnabled && shuffledPosition > 0) || (!isShuffleEnabled && playlistIndex > 0);
    }

    public boolean hasSavedPlaylist() {
        List list = getSavedPlaylist();
        return list != null && list.size() > 0;
    }

    /**
     * Buffered position 0 means nothing to scan into, so it returns early.
     */
    public void seekBy(boolean reverse) {
        if (getBufferedPosition() <= 0) {
            return;
        }

        // Calculate scan amount
        final int amount = calculateScanAmount();
        final int seekPosition = getPosition();
        final int bufferedPosition = getBufferedPosition();

        Log.i("MediaPlayback", "amount=" + amount + ", position=" + seekPosition + ", reverse=" + reverse);

        int seekTarget;

        // Seek backwards
        if (reverse) {
            seekTarget = Math.max(seekPosition - amount, 0);
        } else {
            seekTarget = Math.min(seekPosition + amount, bufferedPosition);
        }

        // Example: at 5000 ms with a 4000 ms step and 8000 ms buffered, forward gives min(9000,
        // 8000) = 8000, which is not below 8000, so the scan ends.
        if (seekTarget > 0 && seekTarget < bufferedPosition) {
            seekTo(seekTarget);
        } else {
            endScan();
        }

        // Notify listeners
        notifyListeners(new ListenerEvent() {
            @Override
            public void dispatch(PlaybackListener listener) {
                listener.onScan(MediaPlayback.this);
            }
        });
    }

    public void updateMediaSessionState() {
        if (mediaSession != null) {
            mediaSession.refreshState();
        }
    }

    /**
     * Starts playback, then seeks to the duration so the item completes; an unknown duration
     * becomes Integer.MAX_VALUE as the seek target.
     */
    public void skipToEnd() {
        // Seek to the end so the item counts as consumed
        play();
        int endPosition = getDurationMs();

        if (endPosition <= 0) {
            endPosition = Integer.MAX_VALUE;
        }

        seekTo(endPosition);
    }

    /**
     * Error and Stopped count as active, while Idle, PlaybackCompleted and End do not unless
     * isPendingStop is set.
     */
    public boolean isActiveSession() {
        return playbackState == PlaybackState.Error || playbackState == PlaybackState.Seeking || playbackState == PlaybackState.Prepared || playbackState == PlaybackState.Preparing || playbackState == PlaybackState.Paused || playbackState == PlaybackState.Started || playbackState == PlaybackState.Stopped || isPendingStop;
    }

    /**
     * Negative positions are ignored; seeks are accepted only in the states listed below, and the
     * cast receiver or the player performs them.
     */
    public void seekTo(int position) {
        if (position < 0) {
            return;
        }

        if (playbackState == PlaybackState.Prepared || playbackState == PlaybackState.Preparing || playbackState == PlaybackState.Started || playbackState == PlaybackState.Paused || playbackState == PlaybackState.PlaybackCompleted || playbackState == PlaybackState.Seeking) {
            // Only the first seek of a series records stateBeforeSeek and starts tracking; further
            // seeks just move the target.
            if (playbackState != PlaybackState.Seeking) {
                stateBeforeSeek = playbackState;
                setState(PlaybackState.Seeking);

                // Start tracking
                startTrackMediaService();
            }

            updateVideoFlag();
            seekTargetPosition = position;

            if (isCasting) {
                CastManager.seekCast(position);
            } else {
                Log.d("MediaPlayback", "mediaPlayer.seekTo: " + Integer.toString(position));

                player.seekTo(position);
            }
            // Bound views reread getPosition, which now returns seekTargetPosition.
            notifyPropertyChanged(BR.position);
        }
    }

    /**
     * Logs the cause, counts the error and retries by reloading the item; example: the first three
     * errors retry, and the fourth (count 4, above 3) shows a toast and stays in Error.
     */
    @Override
    public void onPlayerError(ExoPlaybackException error) {
        String errorMessage;

        switch (error.type) {
            case ExoPlaybackException.TYPE_SOURCE:
                errorMessage = error.getSourceException().getMessage();
                break;
            case ExoPlaybackException.TYPE_RENDERER:
                errorMessage = error.getRendererException().getMessage();
                break;
            case ExoPlaybackException.TYPE_UNEXPECTED:
                errorMessage = error.getUnexpectedException().getMessage();
                break;
            default:
                errorMessage = "";
                break;
        }

        Log.e("MediaPlayback", "A media player error has occurred.\n\tError: " + Integer.toString(error.type) + "\n\tReason: " + errorMessage);
        errorCount++;

        setState(PlaybackState.Error);

        updatePlayingFlag();

        if (hasTooManyErrors()) {
            ActivityNavigator.showToast(TheChurchApp.getAppContext().getResources().getString(R.string.error_default_title));
        } else {
            // Reset the playback
            stopAndReset();
            loadItem();
        }
    }

    public boolean isBoundToService() {
        return isServiceBound;
    }

    public void setScanControlsVisible(boolean visible) {
        isScanControlsVisible = visible;
        notifyChange();
    }

    /**
     * Determines if switching between the audio and video versions of the current item is possible
     */
    public boolean canToggleAudioVideo() {
        PlaylistItem item = getCurrentItem();

        if (item == null || item.getAudioMediaItem() == null || item.getVideoMediaItem() == null) {
            return false;
        }

        return getInstance().isReady() || CastManager.hasCastSession(MediaStatus.PLAYER_STATE_IDLE);
    }

    /** True when the current item has a video encoding. */
    public boolean hasVideo() {
        PlaylistItem item = getCurrentItem();
        return item != null && item.getVideoMediaItem() != null;
    }

    public void setSpeedControlVisible(boolean visible) {
        isSpeedControlVisible = visible;
        notifyChange();
    }

    public boolean isBuffering() {
        return isBuffering;
    }

    public void setPlayerVisible(boolean visible) {
        isPlayerVisible = visible;
        notifyChange();
    }

    public boolean isVideoAvailable() {
        PlaylistItem item = getInstance().getCurrentItem();
        MediaSet.MediaItem mediaItem = item != null ? item.getActiveMediaItem() : null;

        return mediaItem != null && mediaItem.isDownloadable() && (item != null && item.getAudioUrl() != null) && (item.getAudioUrl() == mediaItem.url);
    }

    /**
     * Compares only while a session is active or a saved playlist exists.
     */
    public boolean isCurrentItem(PlaylistItem item) {
        return (isActiveSession() || hasSavedPlaylist()) && item != null && item.matches(getCurrentItem());
    }

    /**
     * Started counts as transitioning, so startOrLoad and updateVideoFlag treat a playing item the
     * same as one preparing or seeking.
     */
    public boolean isTransitioning() {
        return playbackState == PlaybackState.Seeking || playbackState == PlaybackState.Preparing || playbackState == PlaybackState.Started;
    }

    /**
     * The item's broadcast JSON decides when present: status "live" gives true, and any other
     * value or a malformed object gives false without asking the player.
     */
    @Bindable
    public boolean isLiveStream() {
        PlaylistItem item = getCurrentItem();

        if (item != null) {
            JsonElement broadcast = item.broadcast;

            if (broadcast != null) {
                String status = null;

                try {
                    status = broadcast.getAsJsonObject().get("status").getAsJsonPrimitive().getAsString();
                } catch (Exception ignore) {
                }

                return "live".equals(status);
            }
        }

        return isActiveState() && player != null && player.isCurrentWindowLive();
    }

    public void setInPictureInPicture(boolean inPip) {
        boolean wasInPip = isInPip;
        isInPip = inPip;

        if (wasInPip != inPip) {
            notifyPropertyChanged(BR.inPictureInPicture);
        }
    }

    /**
     * The list is stored by reference, not copied; the shuffled order starts as 0..n-1 in order
     * and is only mixed by a later reshuffle.
     */
    public void setPlaylist(List items) {
        if (items == playlist) {
            return;
        }

        playlist = new ArrayList();

        if (items == null || items.isEmpty()) {
            playlistIndex = -1;
            shuffledPosition = -1;
        } else {
            playlist = items;
            errorCount = 0;
            playlistIndex = 0;
            shuffledPosition = 0;

            // Setup shuffled list
            shuffledIndices = new ArrayList(playlist.size());
            for (int i = 0; i < playlist.size(); i++) {
                shuffledIndices.add(i);
            }
        }
    }

    /**
     * Focus-helper requests are mapped to startOrLoad, pauseAndDetach or stop; other states are
     * ignored.
     */
    @Override
    public void onPlaybackStateRequested(PlaybackState state) {
        switch (state) {
            case Started:
                getInstance().startOrLoad();
                break;
            case Paused:
                pauseAndDetach();
                break;
            case Stopped:
                stop();
                break;
            default:
                break;
        }
    }

    /**
     * True only when the cast receiver is playing the current item's URL.
     */
    public boolean isCastActive() {
        PlaylistItem currentItem = getCurrentItem();
        return currentItem != null && CastManager.isCastingUrl(currentItem.getActiveMediaItemUrlString());
    }

    /**
     * Rewrites only the position of an item already saved under the key; unsaved items and empty
     * keys are ignored.
     */
    public void savePosition(String savedStateKey, int position) {
        if (!StringUtils.isNotEmpty(savedStateKey)) {
            return;
        }

        PlaylistItem item = getSavedItem(savedStateKey);

        if (item != null) {
            item.lastPlayedPosition = position;

            SharedPreferences.Editor editor = TheChurchApp.getPlaylistPreferences().edit();
            editor.putString(savedStateKey, PlaylistUtil.getGsonBuilderForPlaylist().create().toJson(item));
            editor.commit();
        }
    }

    // True when playing locally (not casting)
    @Override
    public boolean isReady() {
        return !isCasting;
    }

    @Bindable
    public boolean isInPictureInPicture() {
        return isInPip;
    }

    /**
     * When the item has no saved state yet, one is saved first so there is something to update.
     */
    public void saveItemPosition(PlaylistItem item, int position) {
        if (item == null) {
            return;
        }

        PlaylistItem savedState = item.getSavedState();

        if (savedState == null) {
            item.saveState();
            savedState = item.getSavedState();
        }

        if (savedState == null) {
            return;
        }

        savedState.lastPlayedPosition = position;

        SharedPreferences.Editor editor = TheChurchApp.getPlaylistPreferences().edit();
        String json = PlaylistUtil.getGsonBuilderForPlaylist().create().toJson(savedState);
        editor.putString(item.getSavedStateKey(), json);
        editor.commit();
    }

    @Override
    public boolean isCastAvailable() {
        return isCastable();
    }

    public boolean canEnterPip() {
        // Require at least Android API level 28
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && isVideoMode;
    }

    /**
     * Enabling moves the current index to the front of a new random order; disabling leaves the
     * old order, which hasNextItem no longer reads.
     */
    public void setShuffle(boolean shuffleEnabled) {
        // Check for state change
        if (isShuffleEnabled == shuffleEnabled) {
            return;
        }

        isShuffleEnabled = shuffleEnabled;
        reshuffle();
        savePlayerPrefs();
    }

    @Override
    public void onCastPlayRequested() {
        play();
    }

    /**
     * States in which play can continue the loaded item without preparing it again.
     */
    public boolean canResume() {
        return playbackState == PlaybackState.Prepared || playbackState == PlaybackState.Started || playbackState == PlaybackState.Paused || playbackState == PlaybackState.PlaybackCompleted;
    }

    /**
     * Pitch stays at 1; saving is skipped for live streams, so the 1x the progress loop forces on
     * them does not replace the user's stored speed.
     */
    public void setPlaybackSpeed(float playbackSpeed) {
        if (this.playbackSpeed != playbackSpeed) {
            this.playbackSpeed = playbackSpeed;

            // Save the playback speed; a live stream's 1x is not the user's choice
            if (!isLiveStream()) saveSpeedPref();

            // Apply playback speed directly to the media player
            getPlayer().setPlaybackParameters(new PlaybackParameters(playbackSpeed, 1f));

            // Notify playback speed configuration change
            notifyPropertyChanged(BR.playbackSpeed);
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    /**
     * Clears everything and, when the media screen is on top, closes it too.
     */
    public void closePlayer() {
        isPendingStop = false;
        stop();
        stopAndReset();
        setPlaylist(null);
        hideServiceNotification();

        if (TheChurchApp.getCurrentActivity() instanceof MediaActivity) {
            TheChurchApp.getCurrentActivity().finish();
        }
    }

    /**
     * Example: a resume seek during preparation sets Seeking with stateBeforeSeek Preparing, which
     * still counts as preparing.
     */
    public boolean isPreparingOrSeeking() {
        return playbackState == PlaybackState.Preparing || (playbackState == PlaybackState.Seeking && stateBeforeSeek == PlaybackState.Preparing);
    }

    /**
     * Repeating the current state does nothing; otherwise listeners hear first, then bound views
     * refresh.
     */
    public void setState(PlaybackState state) {
        if (playbackState == state) {
            return;
        }

        Log.d("MediaPlayback", "Notifying listeners of state change: " + playbackState + "-->" + state);
        playbackState = state;

        // Notify listeners
        notifyListeners(new ListenerEvent() {
            @Override
            public void dispatch(PlaybackListener listener) {
                listener.onPlayerStateChanged(state);
            }
        });

        // Notify property change
        notifyChange();
    }

    public void hideServiceNotification() {
        if (service != null) {
            service.setForegroundState(false);
        }
    }

    public boolean isScanning() {
        return scanStartTime != 0;
    }

    public void setVideoRequested(boolean isVideoRequested) {
        this.isVideoRequested = isVideoRequested;
        notifyChange();
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    /**
     * Clearing scanStartTime first makes endSeek treat this as a normal seek end, updating
     * position and state.
     */
    public void endScan() {
        Log.d("MediaPlayback", "endScan");
        scanStartTime = 0;
        endSeek();
    }

    /**
     * Example: a 60000 ms item gives 60.0, which is not above 60, so it is not seekable; 61000 ms
     * is. Live streams also need the player's window to be seekable.
     */
    public boolean isSeekableNow() {
        return (playbackState == PlaybackState.Prepared || playbackState == PlaybackState.Started || playbackState == PlaybackState.Paused || playbackState == PlaybackState.PlaybackCompleted || playbackState == PlaybackState.Seeking) && ((float) durationMs / 1000) > 60.0f && (!isLiveStream() || (player != null && player.isCurrentWindowSeekable()));
    }

    public void openPlaylist(Context context) {
        PlaylistHandler handler = PlaylistHandler.createHandlerForLoadedPlaylist();
        handler.navigate(context);
    }

    /**
     * The position jump that follows a local seek ends the seek.
     */
    @Override
    public void onPositionDiscontinuity(int reason) {
        if (getState() == PlaybackState.Seeking) {
            endSeek();
        }
    }

    public MediaPlaybackService getService() {
        return service;
    }

    public boolean isDownloaded() {
        PlaylistItem item = getInstance().getCurrentItem();
        return item != null && item.isDownloadComplete();
    }

    /**
     * Example: a 200000 ms item with 25 percent buffered gives 50000; an unknown duration of -1
     * gives a value of 0 or below, so seekBy returns.
     */
    public int getBufferedPosition() {
        double percent = getBufferedPercent() / 100.0;

        return (int) (getDurationMs() * percent);
    }

    public boolean isShuffleEnabled() {
        return isShuffleEnabled;
    }

    /**
     * Starts only from Prepared, Paused or PlaybackCompleted, or from Preparing while casting;
     * playback then goes to the cast or the local path.
     */
    public void play() {
        // Allow for playback to start if we're in Preparing but ready to cast
        if (playbackState != PlaybackState.Prepared && playbackState != PlaybackState.Paused && playbackState != PlaybackState.PlaybackCompleted && !(playbackState == PlaybackState.Preparing && isCasting)) {
            Log.d("MediaPlayback", "Could not start from state = " + playbackState);
            return;
        }

        errorCount = 0;
        audioFocusManager.requestFocus();
        isPlayRequested = true;

        if (isCasting) {
            startCast();
        } else {
            startAudioPlayback();
        }

        updateVideoFlag();
    }

    /**
     * While casting, true only when Started and the receiver plays this item; locally it follows
     * playWhenReady, so Prepared with a pending start counts as playing.
     */
    @Bindable
    public boolean isPlaying() {
        if (playbackState == PlaybackState.Stopped) {
            return false;
        }

        if (playbackState == PlaybackState.Idle || playbackState == PlaybackState.Prepared || playbackState == PlaybackState.Started || playbackState == PlaybackState.Paused || playbackState == PlaybackState.PlaybackCompleted) {
            if (isCasting) {
                return playbackState == PlaybackState.Started && isCastActive();
            }

            return player.getPlayWhenReady();
        }

        return false;
    }

    public int getBufferedPercent() {
        return isCasting ? 100 : bufferedPercent;
    }

    /**
     * True when seekable and either a broadcast item or media is loaded in the player; live
     * streams never count.
     */
    public boolean canSeek() {
        boolean seekable = !isLiveStream() && isSeekableNow();
        PlaylistItem item = getCurrentItem();

        return seekable && (item != null && item.broadcast != null || isActiveState());
    }

    /**
     * Events for items that cannot be cast are ignored; an idle status with reason finished
     * completes the item.
     */
    @Override
    public void onCastStatusChanged(int status, boolean isIdleStatus) {
        if (!isCastable()) {
            return;
        }

        switch (status) {
            case MediaStatus.PLAYER_STATE_IDLE: {
                if (isIdleStatus && CastManager.getCastSession() != null && CastManager.getCastSession().getIdleReason() == MediaStatus.IDLE_REASON_FINISHED) {
                    // Playback is complete
                    onPlaybackCompleted();
                }

                break;
            }
            case MediaStatus.PLAYER_STATE_PLAYING:
            case MediaStatus.PLAYER_STATE_BUFFERING: {
                // A pending preparation ends here; if the user did not ask to play, the receiver
                // is paused right away.
                if (playbackState == PlaybackState.Preparing) {
                    onPrepared();

                    if (!isPlayRequested) {
                        pauseAndDetach();
                    }
                } else if (playbackState == PlaybackState.Seeking) {
                    endSeek();
                } else if (playbackState != PlaybackState.Started) {
                    setState(PlaybackState.Started);
                    progressRunnable.run();
                }

                updatePlayingFlag();
                break;
            }
            case MediaStatus.PLAYER_STATE_PAUSED: {
                if (playbackState == PlaybackState.Seeking) {
                    endSeek();
                } else if (playbackState != PlaybackState.Paused) {
                    setState(PlaybackState.Paused);
                }

                updatePlayingFlag();
                break;
            }
            default:
                break;
        }
    }

    public String getActiveColorHex() {
        PlaylistItem item = getCurrentItem();
        if (item == null) {
            return null;
        }

        return item.getActiveColorHex();
    }

    /**
     * Example: three errors still allow a retry, and the fourth makes this true.
     */
    public boolean hasTooManyErrors() {
        return errorCount > 3;
    }

    @Bindable
    public String getAlbumArtUrl() {
        PlaylistItem item = getCurrentItem();
        if (item == null) {
            return null;
        }

        return item.getAlbumArtSource();
    }

    /**
     * Returns the library's version of the entry, which may be a different object from the one
     * stored in the playlist.
     */
    @Bindable
    public PlaylistItem getCurrentItem() {
        if (playlistIndex >= 0 && playlistIndex < playlist.size()) {
            return PlaylistLibrary.getItem((PlaylistItem) playlist.get(playlistIndex));
        }

        return null;
    }

    /**
     * Starts a list at an index in audio or video mode; an empty new list reloads the current one
     * in the current mode, and two empty lists do nothing.
     */
    public void loadPlaylist(List list, int index, boolean videoMode) {
        if (!StringUtils.isNotEmpty(list) && !StringUtils.isNotEmpty(playlist)) {
            return;
        }

        if (getCurrentItem() != null) {
            saveState();
        }

        // Reload the current playlist when no new one is given
        if (!StringUtils.isNotEmpty(list)) {
            list = playlist;
            videoMode = isVideoMode;
        }

        for (PlaylistItem item : (List<PlaylistItem>) list) {
            item.resetActiveMediaItem();

            if (item.media != null) {
                final WeakReference ref = new WeakReference(this);

                // Each item's media set prefers local files only while this instance exists and is
                // not casting; the weak reference keeps items from holding the player.
                item.media.preferenceDelegate = new MediaPreferenceDelegate() {
                    @Override
                    public boolean prefersLocalMedia(MediaSet set) {
                        return ref.get() != null && ((MediaPlayback) ref.get()).isReady();
                    }
                };
            }

            if (item.downloadState == PlaylistItem.DownloadState.UNKNOWN) {
                item.downloadState = PlaylistItem.DownloadState.ONLINE_FILE;
            }
        }

        boolean isSameItem = false;
        // The index is clamped into the list: example, index 7 in 3 items gives 2 and index -1
        // gives 0.
        int startIndex = Math.min(Math.max(index, 0), list.size() - 1);

        // An equal list is kept as it is and not replaced; only the same mode and index count as
        // continuing the current item.
        if (PlaylistUtil.comparePlaylist(playlist, list)) {
            if (isVideoMode == videoMode && playlistIndex == startIndex) {
                isSameItem = true;
            }
        } else {
            setPlaylist(list);
        }

        isVideoMode = videoMode;

        if (isSameItem) {
            // The saved position of the requested item is copied to the current one so that
            // startOrLoad resumes from it.
            PlaylistItem savedState = ((PlaylistItem) list.get(startIndex)).getSavedState();

            if (savedState != null) {
                saveItemPosition(getCurrentItem(), savedState.lastPlayedPosition);
            }

            startOrLoad();
        } else {
            stop();
            playlistIndex = startIndex;

            reshuffle();

            loadItem();
        }
    }

    /**
     * Only the media activity can enter PiP; other contexts, such as the application, are ignored.
     */
    public void enterPip(Context context) {
        // The context can also be the application instance, which prevents PiP usage
        if (context instanceof MediaActivity && canEnterPip() && !isInPictureInPicture()) {
            PictureInPictureParams params = PictureInPictureHelper.newPictureInPictureParamsBuilder().build();
            ((MediaActivity) context).enterPictureInPictureMode(params);
        }
    }

    /**
     * While seeking or scanning the target is returned; Preparing, Error and other states give 0.
     */
    @Bindable
    public int getPosition() {
        if (playbackState == PlaybackState.Seeking || isScanning()) {
            return seekTargetPosition;
        }

        if (playbackState == PlaybackState.Idle || playbackState == PlaybackState.Prepared || playbackState == PlaybackState.Started || playbackState == PlaybackState.Paused || playbackState == PlaybackState.Stopped || playbackState == PlaybackState.PlaybackCompleted) {
            return isCasting ? CastManager.getCastPosition() : (int) player.getCurrentPosition();
        }

        return 0;
    }

    /**
     * Abandons focus and stops the player; Preparing is accepted only while casting, and
     * PlaybackLocationChanged is included so a move to or from a cast device can stop.
     */
    public void stop() {
        if (playbackState == PlaybackState.Started || playbackState == PlaybackState.PlaybackCompleted || playbackState == PlaybackState.PlaybackLocationChanged || playbackState == PlaybackState.Paused || playbackState == PlaybackState.Prepared || playbackState == PlaybackState.Stopped || (playbackState == PlaybackState.Preparing && isCasting)) {
            audioFocusManager.abandonFocus();

            if (!isCasting) {
                player.stop();
            }

            setState(PlaybackState.Stopped);
            updatePlayingFlag();
            // Cleared after updatePlayingFlag, so the progress values start fresh for the next
            // load.
            bufferedPercent = 0;
            durationMs = -1;
            scanStartTime = 0;

            // Update remote control state
            setRemoteControlState(PlaybackState.Stopped);

            // Update our service notification
            sendServiceAction(NOTIFICATION_PLAY_ACTION);
        }
    }

    @Bindable
    public int getDurationMs() {
        return durationMs;
    }

    /**
     * When the deleted file is the one playing locally in audio mode, playback stops; listeners
     * are told about any deleted item either way.
     */
    public void onItemDeleted(final PlaylistItem item) {
        PlaylistItem currentItem = getCurrentItem();

        if (item.matches(currentItem)) {
            if (currentUrl != null && currentUrl.equals(item.downloadedFilePath) && !isCasting && !isVideoMode) {
                stop();

                // Compares the raw list entry with the library's resolved item: when they differ
                // only the entry's offline data is cleared, otherwise playback resets and the
                // playlist empties.
                boolean deletedCurrentItem = playlist.get(playlistIndex) != currentItem;
                if (!deletedCurrentItem) {
                    stopAndReset();
                }

                // Save state
                saveState();

                if (deletedCurrentItem) {
                    // Reset PlaylistItem state that references a local file
                    ((PlaylistItem) playlist.get(playlistIndex)).clearOfflineData();
                } else {
                    setPlaylist(null);
                }

                // Refresh the top menu
                TopBarMenuUtil.refreshMenu();
            }
        }

        notifyListeners(new ListenerEvent() {
            @Override
            public void dispatch(PlaybackListener listener) {
                listener.onLocalAudioItemDeleted(item, MediaPlayback.this);
            }
        });
    }

    /**
     * Reloads the same list and index with the mode flipped; since the mode differs, loadPlaylist
     * does not count it as the same item and loads it fresh.
     */
    public void toggleAudioVideo() {
        // Track event
        Map trackNotificationData = new HashMap() {{
        }};

        ReactPlatformBridge.Companion.sendEvent(TheChurchApp.getAppContext(), "toggleAudioVideoSwitch", trackNotificationData);

        // Toggle video mode
        loadPlaylist(playlist, playlistIndex, !isVideoMode);
    }

    /**
     * Ignored while preparing or seeking; a playing item with unknown duration, such as a stream,
     * is stopped instead of paused.
     */
    public void togglePlayPause() {
        if (isPreparingOrSeeking()) {
            return;
        }

        if (isPlaying()) {
            trackEvent("pause");

            // Stop the player if the duration is unknown
            if (getDurationMs() < 0) {
                stop();
            } else {
                pauseAndDetach();
            }
        } else {
            trackEvent("play");

            if (canResume()) {
                play();
            } else {
                loadItem();
            }
        }
    }

    /**
     * Cast errors do not retry the way player errors do; the state goes to Error and playback
     * resets.
     */
    @Override
    public void onCastError() {
        setState(PlaybackState.Error);
        updatePlayingFlag();
        stopAndReset();
    }

    /**
     * Cycles NONE, ALL, ONE and back to NONE, saving each change.
     */
    public void cycleRepeatMode() {
        if (repeatMode == RepeatMode.REPEAT_NONE) {
            repeatMode = RepeatMode.REPEAT_ALL;
        } else if (repeatMode == RepeatMode.REPEAT_ALL) {
            repeatMode = RepeatMode.REPEAT_ONE;
        } else {
            repeatMode = RepeatMode.REPEAT_NONE;
        }

        // Save repeat state
        savePlayerPrefs();
    }

    @Override
    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    public boolean isScanControlsVisible() {
        return isScanControlsVisible;
    }

    // Playback tracking
    public void trackEvent(String action) {
        if (isCasting) {
            return;
        }

        PlaylistItem item = getCurrentItem();
        long position = getPosition();

        if (item != null && item.playTrackingData != null) {
            item.playTrackingData.trackEvent(action, position);
        }
    }

    public boolean isPlaybackActive() {
        return isTransitioning();
    }

    public boolean isSpeedControlVisible() {
        return isSpeedControlVisible;
    }

    public boolean isPlayerVisible() {
        return isPlayerVisible;
    }

    /**
     * Settles the state after a seek; scans are skipped here and finish through endScan, which
     * clears scanStartTime first.
     */
    public void endSeek() {
        if (!isScanning()) {
            // A resume position is applied when seeking right after loading
            boolean isInitialSeek = resumePosition > 0 && (stateBeforeSeek == PlaybackState.Preparing || stateBeforeSeek == PlaybackState.Prepared || stateBeforeSeek == PlaybackState.Idle);

            PlaylistItem item = getCurrentItem();

            if (item != null) {
                item.lastPlayedPosition = isInitialSeek ? resumePosition : getPosition();
            }

            resumePosition = -1;

            // A seek that began during preparation is left alone here; the state stays Seeking
            // until onPrepared moves it on.
            if (playbackState == PlaybackState.Seeking && !isPreparingOrSeeking()) {
                if (stateBeforeSeek != playbackState && (stateBeforeSeek == PlaybackState.Started || isInitialSeek)) {
                    Log.d("MediaPlayback", "Seek complete! Restarting.");
                    // Set silently to Paused because play accepts only Prepared, Paused or
                    // PlaybackCompleted, not Seeking.
                    playbackState = PlaybackState.Paused;

                    if (isInitialSeek && !isPlayRequested) {
                        if (isPlaying()) {
                            pauseAndDetach();
                        }
                    } else {
                        play();
                    }
                } else if (stateBeforeSeek != PlaybackState.Idle) {
                    playbackState = stateBeforeSeek;
                }

                startTrackMediaService();
            }
        }

        updateVideoFlag();

        notifyListeners(new ListenerEvent() {
            @Override
            public void dispatch(PlaybackListener listener) {
                listener.onSeekComplete(MediaPlayback.this);
            }
        });
    }

    /**
     * Jumps 15 seconds ahead; no upper limit is applied here.
     */
    public void fastForward() {
        if (getCurrentItem() == null) {
            return;
        }

        seekTo(getPosition() + 15000);
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s\n\tPlaylist Count: %d\n\tCurrent Item Index: %d\n\tCurrent Item Duration: %d\n\tCurrent Item Position: %d\n\tBuffered Percent: %d\n\tState: %s",
                "MediaPlayback", Integer.valueOf(playlist.size()), Integer.valueOf(playlistIndex), Integer.valueOf(durationMs),
                Integer.valueOf(getPosition()), Integer.valueOf(bufferedPercent), playbackState.toString());
    }

    public boolean isVideoVisible() {
        return isVideoVisible;
    }

    /**
     * Jumps 15 seconds back, clamped at 0.
     */
    public void rewind() {
        if (getCurrentItem() == null) {
            return;
        }

        seekTo(Math.max(0, getPosition() - 15000));
    }

    /**
     * Connecting to a receiver that already plays this item resumes from it; otherwise local
     * playback stops and the item reloads on the new path.
     */
    @Override
    public void onCastConnectionChanged(boolean isConnected) {
        if (isConnected && isCastActive()) {
            isCasting = isConnected;
            resumePlayback();
            return;
        }

        // Stop local playback when the playback location changes
        if (canResume() && isCasting != isConnected) {
            // Remembers whether the item was playing so that loading on the new path starts it
            // again.
            isPlayRequested = isPlaying();
            playbackState = PlaybackState.PlaybackLocationChanged;

            stop();
        }

        isCasting = isConnected;

        if (getCurrentItem() != null) {
            getCurrentItem().resetActiveMediaItem();
        }

        // After connecting, the item is reloaded only if it was playing; after disconnecting it
        // always reloads for local playback.
        if (!isConnected || isPlayRequested) {
            loadItem();
        }
    }

    public MediaSessionHelper getMediaSession() {
        return mediaSession;
    }

    public MediaSessionCompat.Token getSessionToken() {
        MediaSessionCompat mediaSessionCompat = this.mediaSession != null ? this.mediaSession.mediaSessionCompat : null;
        return mediaSessionCompat != null ? mediaSessionCompat.getSessionToken() : null;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Same index or an index past the end is ignored; in shuffle mode the position within the
     * shuffled order is looked up.
     */
    public void skipToIndex(int index) {
        if (playlist != null && index != playlistIndex && index < getPlaylistSize()) {
            stop();
            playlistIndex = index;
            notifyPropertyChanged(BR.currentIndex);

            if (isShuffleEnabled) {
                shuffledPosition = shuffledIndices.indexOf(index);
            }

            loadItem();
        }
    }

    public List getPlaylist() {
        return playlist;
    }

    /**
     * REPEAT_ONE reloads the current index, a next item moves one step on, REPEAT_ALL wraps to the
     * start, and otherwise nothing loads.
     */
    public void advanceTrack() {
        boolean canAdvanceTrack = this.repeatMode == RepeatMode.REPEAT_ONE;

        if (this.repeatMode == RepeatMode.REPEAT_ONE) {
            stop();
        } else if (hasNextItem()) {
            stop();
            // Both counters step together; in shuffle mode playlistIndex is then overwritten from
            // shuffledIndices below.
            shuffledPosition++;
            playlistIndex++;
            canAdvanceTrack = true;
        } else if (repeatMode == RepeatMode.REPEAT_ALL) {
            stop();
            shuffledPosition = 0;
            playlistIndex = 0;
            canAdvanceTrack = true;
        }

        if (canAdvanceTrack) {
            // Example: shuffled order [2,0,3,1] at position 1 gives playlistIndex 0.
            if (isShuffleEnabled) {
                playlistIndex = (int) shuffledIndices.get(shuffledPosition);
            }

            PlaylistItem item = getCurrentItem();
            if (item != null) {
                // Only the in-memory position is cleared; prepareAndPlay still takes it from the
                // item's saved state when one exists.
                item.lastPlayedPosition = 0;
            }
            loadItem();
        }
    }

    /**
     * Determine the current video state and update the UI
     */
    public void updateVideoFlag() {
        boolean lastVideoVisible = isVideoVisible;

        isVideoVisible = TheChurchApp.getCurrentActivity() instanceof MediaActivity && !isCasting && isVideoMode && isTransitioning();

        if (isVideoVisible != lastVideoVisible && TheChurchApp.getCurrentActivity() instanceof MediaActivity) {
            ((MediaActivity) TheChurchApp.getCurrentActivity()).setVideoVisible(isVideoVisible);
        }
    }

    @Bindable
    public int getCurrentIndex() {
        return playlistIndex;
    }

    /**
     * Stops, moves one step back in list or shuffled order, and loads that item.
     */
    public void skipPrevious() {
        if (hasPreviousItem()) {
            // First stop our track
            stop();

            // Change our track index
            if (isShuffleEnabled) {
                shuffledPosition--;
                playlistIndex = (int) shuffledIndices.get(shuffledPosition);
            } else {
                playlistIndex--;
            }

            // Reset the last played position
            getCurrentItem().lastPlayedPosition = 0;

            loadItem();
        }
    }

    /**
     * Builds session metadata from this class instead of from the player; the duration is set only
     * when seekable, and the media id is the item's audio URL.
     */
    private static class SessionMetadataProvider implements MediaSessionHelper.MetadataProvider {
        @Override
        public MediaMetadataCompat getMetadata(Player player) {
            if (player.getCurrentTimeline().isEmpty()) {
                return null;
            }

            MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
            if (getInstance().isSeekableNow()) {
                metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, getInstance().getDurationMs());
            }

            Bitmap art = getInstance().albumArt;

            if (art != null) {
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, art);
                metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, art);
            }

            PlaylistItem item = getInstance().getCurrentItem();

            if (item != null) {
                if (item.title != null) {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, item.title);
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, item.title);
                }

                String subtitle = item.getSubtitle();

                if (subtitle != null) {
                    metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, subtitle);
                }

                metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, item.getAudioUrlString());
            }

            return metadataBuilder.build();
        }
    }

    /**
     * Sends session seek and play/pause commands through this class, so that they pass the same
     * state checks as the app's own controls; true marks them handled.
     */
    private static class SessionCallback extends DefaultControlDispatcher {
        @Override
        public boolean dispatchSeekTo(Player player, int windowIndex, long positionMs) {
            getInstance().seekTo((int) positionMs);
            return true;
        }

        @Override
        public boolean dispatchSetPlayWhenReady(Player player, boolean playWhenReady) {
            if (playWhenReady != getInstance().isPlaying()) {
                getInstance().togglePlayPause();
            }
            return true;
        }
    }

    /**
     * Session action that jumps back 15 seconds through rewind.
     */
    private static class RewindAction implements MediaSessionHelper.CustomActionProvider {
        @Override
        public PlaybackStateCompat.CustomAction createCustomAction(Player player) {
            return new PlaybackStateCompat.CustomAction.Builder("custom_action_rewind", "Rewind", R.drawable.button_playback_custom_action_rewind_15).build();
        }

        @Override
        public void onCustomAction(Player player, ControlDispatcher controlDispatcher, String action, Bundle extras) {
            getInstance().rewind();
        }
    }

    /**
     * Session action that jumps ahead 15 seconds through fastForward.
     */
    private static class FastForwardAction implements MediaSessionHelper.CustomActionProvider {
        @Override
        public PlaybackStateCompat.CustomAction createCustomAction(Player player) {
            return new PlaybackStateCompat.CustomAction.Builder("custom_action_fast_forward", "Fast forward", R.drawable.button_playback_custom_action_fastforward_15).build();
        }

        @Override
        public void onCustomAction(Player player, ControlDispatcher controlDispatcher, String action, Bundle extras) {
            getInstance().fastForward();
        }
    }
}
