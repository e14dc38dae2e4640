/*
 * Checks that MediaPlaybackService, once started with a loaded item, posts a foreground
 * notification with the item's title and subtitle. It also checks that the notification's
 * play/pause action follows the player. The service is created by hand and its binder registered
 * with the shadow application, so a newly created MediaPlayback singleton binds to it. The order
 * matters: register the binder, reset the singleton, then idle the main looper so the binding
 * completes before the playlist loads.
 */
package com.lanmetra.thechurchapp.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.dataObjects.MediaSet;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MediaPlaybackServiceTest {

    @Test
    public void startedServiceShowsTheItemInAForegroundNotificationWhosePlayPauseFollowsThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<MediaPlaybackService> controller = Robolectric.buildService(MediaPlaybackService.class);
        MediaPlaybackService service = controller.create().get();
        // Any bindService call for this component now receives this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlaybackService.class), service.onBind(null));
        // a new player, which binds to this service (the one of earlier tests is bound to none)
        Field instance = MediaPlayback.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Clears the private static singleton through reflection so getInstance builds a fresh
        // player.
        instance.set(null, null);
        MediaPlayback player = MediaPlayback.getInstance();
        // Runs pending main-thread work so the new player's binding to the service is delivered.
        shadowOf(Looper.getMainLooper()).idle();

        PlaylistItem item = new PlaylistItem();
        item.title = "Sermon";
        item.subtitle = "Advent";
        item.media = new MediaSet();
        item.media.addItem(new URL("http://127.0.0.1:9/sermon.mp3"), MediaSet.MediaFormat.MP3);
        player.loadPlaylist(Collections.singletonList(item), 0, false);
        // Delivers a start command with flags 0 and start id 1; the notification is read right
        // after it.
        controller.startCommand(0, 1);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(R.id.audio_service_started);
        assertEquals("Sermon", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Advent", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The second action is the play/pause toggle; while the player counts as playing, its icon
        // is the pause action.
        assertEquals(MediaPlayback.NOTIFICATION_PAUSE_ACTION, shown.actions[1].getIcon().getResId());
        // preparing counts as playing: the service is in the foreground
        assertSame(shown, shadowOf(service).getLastForegroundNotification());

        // a pause while preparing cancels it, and the notification offers play
        MediaPlayback.pauseAndDetach();
        shown = shadowOf(manager).getNotification(R.id.audio_service_started);
        assertEquals(MediaPlayback.NOTIFICATION_PLAY_ACTION, shown.actions[1].getIcon().getResId());

        // the system restarts the sticky service with no intent
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 2));
    }
}
