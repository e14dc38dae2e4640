/*
 * A playback service that posts a media-style notification for MediaPlayback's current item and
 * moves itself in and out of the foreground. onStartCommand registers it as a playback listener
 * and calls updateTrackInfo(true). That copies the item's first three texts into fields, rebuilds
 * the notification and calls setForegroundState. The notification builder is thrown away and
 * rebuilt on every refresh, so actions and colour start fresh each time. The three compact actions
 * are rewind, play/pause and fast forward. A Prepared state refreshes the notification only when
 * not casting. An Error state leaves the foreground and stops the service. Task removal and
 * onDestroy pause and detach playback and unregister the listener.
 */
package com.lanmetra.thechurchapp.media

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.view.KeyEvent
import androidx.core.app.NotificationCompat
import com.lanmetra.util.cast.CastManager
import com.lanmetra.thechurchapp.R
import com.lanmetra.thechurchapp.TheChurchApp
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistHandler
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem
import com.lanmetra.util.ActivityNavigator
import com.lanmetra.util.ColorUtil
import com.lanmetra.util.Logger
import com.lanmetra.util.PlaybackState
import java.util.Timer

class MediaPlaybackService : BasePlaybackService(), MediaPlayback.PlaybackListener {

    /**
     * Returned from getServiceBinder so a bound client in the same process can get the service
     * object directly.
     */
    inner class LocalBinder : Binder() {

        val service: MediaPlaybackService = this@MediaPlaybackService

    }

    companion object {
        private const val TAG = "MediaPlaybackService"
        private const val MEDIA_CHANNEL_ID = "sapMediaPlayer"
    }

    /**
     * The same Intent object is reused for every action, so the extra is overwritten each call;
     * the distinct requestCode keeps each PendingIntent separate. Android S and later need a
     * mutability flag; the key event is already in the intent, so it is immutable.
     */
    private fun createKeyEventPendingIntent(onIntent: Intent, keycode: Int, requestCode: Int): PendingIntent {
        onIntent.putExtra(Intent.EXTRA_KEY_EVENT, KeyEvent(KeyEvent.ACTION_DOWN, keycode))
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        val context = TheChurchApp.getAppContext()
        return PendingIntent.getBroadcast(context, requestCode, onIntent, flags)
    }

    private var notificationManager: NotificationManager? = null
    private var notificationBuilder: NotificationCompat.Builder? = null
    /**
     * Set when updateTrackInfo fills in the texts and cleared when leaving the foreground; until
     * it is set, setForegroundState(true) posts nothing.
     */
    private var isNotificationReady = false
    private var titleText: String? = null
    private var subtitleText: String? = null
    private var detailText: String? = null
    /**
     * Drawable for the middle action; reset to NOTIFICATION_PAUSE_ACTION for each new track and
     * changed through setPlayPauseIcon.
     */
    private var playPauseIcon = 0

    private val binder: IBinder = LocalBinder()

    /**
     * Runs a [ProgressTimerTask] every five seconds.
     */
    private var progressTimer: Timer? = null

    override fun getServiceBinder(): IBinder {
        return binder
    }

    fun handleStop() {

        Logger.log(TAG, "onStop")

        // Clears the notification before the timer is cancelled.
        setForegroundState(false)

        // stop the periodic timer
        stopProgressTimer()
    }

    override fun onPlayerStateChanged(playbackState: PlaybackState) {

        if (playbackState == PlaybackState.Prepared) {
            // Example: while casting this passes false, so no text is refreshed and
            // setForegroundState(false) cancels the notification.
            updateTrackInfo(!CastManager.isCasting())

        } else if (playbackState == PlaybackState.Error) {

            // On error the notification goes and the service stops itself.
            handleStop()
            stopSelf()
        }
    }

    override fun onCreate() {

        super.onCreate()

        // Needed before setForegroundState can post or cancel anything.
        notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // start the periodic timer
        startProgressTimer()
    }

    override fun onDestroy() {

        super.onDestroy()

        Logger.log(TAG, "onDestroy")

        MediaPlayback.pauseAndDetach()
        MediaPlayback.removeListener(this)

        setForegroundState(false)

        // stop the periodic timer
        stopProgressTimer()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        Logger.log(TAG, "onStart")

        MediaPlayback.addListener(this)

        updateTrackInfo(true)

        // The system may recreate the service after killing it and call this with a null intent;
        // the intent is not read here.
        return Service.START_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent) {
        super.onTaskRemoved(rootIntent)

        Logger.log(TAG, "onTaskRemoved")

        MediaPlayback.pauseAndDetach()
        MediaPlayback.removeListener(this)

        handleStop()

        // true also removes the notification, which handleStop left posted.
        stopForeground(true)
    }

    /**
     * With no current item the timer is stopped and foreground state is left unchanged; with one,
     * a stopped timer starts again.
     */
    private fun updateTrackInfo(isForeground: Boolean) {

        val item = MediaPlayback.getInstance().getCurrentItem()
        if (item == null) {
            stopProgressTimer()
            return
        }
        if (progressTimer == null) startProgressTimer()

        if (isForeground) {

            // Example: texts ["Title", "Speaker"] give title "Title", subtitle "Speaker" and a
            // null detail.
            val text = item.textArray

            // set the flag that the notification is ready
            isNotificationReady = true

            // build the text for the notification
            titleText = if (text != null && text.isNotEmpty()) text[0] else null
            subtitleText = if (text != null && text.size > 1) text[1] else null
            detailText = if (text != null && text.size > 2) text[2] else null

            // set the initial state of play/pause
            playPauseIcon = MediaPlayback.NOTIFICATION_PAUSE_ACTION

            // make sure we have a notification for the media player
            ensureNotificationBuilder()

            // build the first notification
            rebuildNotification()
        }

        // With isForeground false the texts are left as they were, and the notification is
        // cancelled.
        setForegroundState(isForeground)
    }

    fun setForegroundState(isForeground: Boolean) {

        try {

            if (isForeground) {

                val builder = notificationBuilder

                // Posts nothing until the builder, the manager and the track texts all exist.
                if (builder != null && notificationManager != null && isNotificationReady) {

                    val notification = builder.build()

                    notificationManager?.notify(R.id.audio_service_started, notification)

                    // The service is made foreground only while MediaPlayback reports a
                    // transition. Otherwise stopForeground(false) drops foreground status but
                    // leaves the notification just posted.
                    if (MediaPlayback.getInstance().isTransitioning()) {

                        startForeground(R.id.audio_service_started, notification)

                    } else {

                        stopForeground(false)
                    }
                }

            } else {

                stopForeground(false)

                notificationManager?.cancel(R.id.audio_service_started)
                isNotificationReady = false
            }

        } catch (ex: Exception) {
            // Any failure here is logged at debug level and swallowed; a null message is logged as
            // an empty string.
            Log.d("MediaPlaybackService error", ex.message ?: "")
        }

    }

    private fun ensureNotificationBuilder() {
        if (notificationBuilder != null) {
            return
        }

        val app = TheChurchApp.getAppContext()
        ActivityNavigator.getInstance()

        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // ensure our notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel is created once, at low importance, on Android O and later.
            val channel = nm.getNotificationChannel(MEDIA_CHANNEL_ID)

            if (channel == null) {
                val name = "Media Player"
                val importance = NotificationManager.IMPORTANCE_LOW
                nm.createNotificationChannel(NotificationChannel(MEDIA_CHANNEL_ID, name, importance))
            }
        }

        val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            0
        }

        // Tapping the notification opens the loaded playlist through request code 0.
        val pendingIntent = PendingIntent.getActivity(
                this, 0,
                PlaylistHandler.createHandlerForLoadedPlaylist().getIntent(this),
                pendingIntentFlags)

        // build the notification
        notificationBuilder = NotificationCompat.Builder(app, MEDIA_CHANNEL_ID)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(pendingIntent)
                .setSmallIcon(R.drawable.icon_notification)
                .setShowWhen(false)
                .setOngoing(true)

        // Compact-view indexes 0, 1 and 2 refer to the rewind, play/pause and fast forward
        // actions, in the order rebuildNotification adds them.
        notificationBuilder?.setStyle(androidx.media.app.NotificationCompat.MediaStyle()
                .setMediaSession(MediaPlayback.getInstance().getSessionToken())
                .setShowActionsInCompactView(0, 1, 2))
    }

    private fun startProgressTimer() {
        // Runs immediately and then every 5000 ms, on a new Timer, as a cancelled one can't schedule.
        progressTimer = Timer().apply { scheduleAtFixedRate(ProgressTimerTask(), 0, 5000) }
    }

    private fun stopProgressTimer() {
        // The next item's track info starts a new timer.
        progressTimer?.cancel()
        // Clearing the field lets updateTrackInfo see that a new timer is needed.
        progressTimer = null
    }

    private fun rebuildNotification() {

        // set the builder to null so we have to rebuild it
        notificationBuilder = null

        // ensure the builder
        ensureNotificationBuilder()

        val builder = notificationBuilder
        // The method returns early if the builder is still missing.
        builder ?: return

        builder.setTicker(titleText)

        val rewindActionIcon = R.drawable.button_notification_rewind_15
        val fastforwardActionIcon = R.drawable.button_notification_fastforward_15

        // Overrides the builder's ongoing default: the notification can only be swiped away while
        // no transition is running.
        builder.setOngoing(MediaPlayback.getInstance().isTransitioning())

        builder.setContentTitle(titleText)
        builder.setContentText(subtitleText)

        builder.setSubText(detailText)
        builder.setLargeIcon(MediaPlayback.getInstance().albumArt)

        val context = TheChurchApp.getAppContext()

        // An explicit component sends every action to MediaIntentReceiver rather than to any
        // media-button receiver.
        val intent = Intent(Intent.ACTION_MEDIA_BUTTON)
        val name = ComponentName(context, MediaIntentReceiver::class.java)
        intent.component = name

        val stopPendingIntent = createKeyEventPendingIntent(intent, KeyEvent.KEYCODE_MEDIA_STOP, 4)
        // Swiping the notification away sends a stop key event; request codes 1 to 4 keep the four
        // PendingIntents distinct.
        builder.setDeleteIntent(stopPendingIntent)

        // rewind
        val rewindPendingIntent = createKeyEventPendingIntent(intent, KeyEvent.KEYCODE_MEDIA_PREVIOUS, 1)
        builder.addAction(rewindActionIcon, null, rewindPendingIntent)

        // play/pause
        val playPausePendingIntent = createKeyEventPendingIntent(intent, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 2)
        builder.addAction(playPauseIcon, null, playPausePendingIntent)

        // fast forward
        val nextPendingIntent = createKeyEventPendingIntent(intent, KeyEvent.KEYCODE_MEDIA_NEXT, 3)
        builder.addAction(fastforwardActionIcon, null, nextPendingIntent)

        // check for the color for the notification
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // get the hex color
            val hex = MediaPlayback.getInstance().getActiveColorHex()

            // parse the color
            val color = if (hex != null) ColorUtil.parseColorOrDefault(hex) else 0

            // check for a valid color
            if (color != 0 && ColorUtil.isContrasting(color, Color.WHITE)) {
                // Colour is applied only when a hex value parses to non-zero and contrasts with
                // white; otherwise the default look stays.
                builder.setColor(color)
                builder.setColorized(true)
            }
        }
    }

    fun setPlayPauseIcon(playPauseIcon: Int) {
        this.playPauseIcon = playPauseIcon

        // A rebuild is needed because actions cannot be edited on the existing builder.
        refreshNotification()
    }

    fun refreshNotification() {

        rebuildNotification()

        // After the rebuild, foreground is re-entered unless casting, in which case the
        // notification is cancelled.
        setForegroundState(!CastManager.isCasting())
    }

    /**
     * No work is needed for buffering, deletion, position, seek or scan events.
     */
    override fun onBufferedChanged(percentage: Int) {}

    override fun onLocalAudioItemDeleted(item: PlaylistItem, instance: MediaPlayback) {}

    override fun onPositionChanged(item: PlaylistItem, position: Int, duration: Int) {}

    override fun onSeekComplete(instance: MediaPlayback) {}

    override fun onScan(instance: MediaPlayback) {}
}
