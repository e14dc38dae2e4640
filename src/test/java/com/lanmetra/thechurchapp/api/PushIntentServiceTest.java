/*
 * Hands RemoteMessage objects to PushIntentService.onMessageReceived, as Firebase would. It checks
 * the notifications posted, the metrics the content server collects, and the handlers or
 * activities the pushes start. A ContentServer on ApiConfig.CONTENT_SERVER_PORT serves
 * stubs/content and records metric posts. Notification and metric work finishes off the test
 * thread, so the tests settle before they assert. setUp empties the shared pendingHandlers list
 * because the first test reads its last element.
 */
package com.lanmetra.thechurchapp.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.lanmetra.contentserver.ContentServer;
import com.lanmetra.thechurchapp.SplashActivity;
import com.lanmetra.thechurchapp.StartTest;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.inbox.InboxActivity;
import com.lanmetra.thechurchapp.handlers.inbox.InboxHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.util.List;

/** Push messages handed to the messaging service as Firebase would hand them. */
@RunWith(RobolectricTestRunner.class)
public class PushIntentServiceTest {

    /**
     * A JSON array holding one inbox action whose URL sits under ApiConfig.BASE_URL, so the
     * content server started in setUp serves it.
     */
    private static final String INBOX = "[{\"handler\":\"inbox\",\"url\":\"" + ApiConfig.BASE_URL + "inbox/inbox.json\"}]";
    private ContentServer server;
    private PushIntentService service;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        server = new ContentServer(Paths.get("stubs/content"), ApiConfig.CONTENT_SERVER_PORT).start();
        // setupService builds the service and runs its onCreate, so onMessageReceived can be
        // called on it directly.
        service = Robolectric.setupService(PushIntentService.class);
        notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        TheChurchApp.pendingHandlers.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPushIsNotifiedAndItsTapOpensItsHandler() {
        service.onMessageReceived(message("c1").addData("title", "Christmas Eve").addData("message", "Services at 4 and 6")
                .addData("id", "n1").addData("metrics_url", ApiConfig.BASE_URL + "metrics").addData("actions", INBOX).build());
        // The test waits for both the notification and at least one metric, since they arrive
        // separately.
        StartTest.settle(() -> shadowOf(notifications).size() == 1 && server.getMetrics().size() >= 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Christmas Eve", notification.extras.getString(NotificationCompat.EXTRA_TITLE));
        // The message body is shown through the big-text style, so the test reads EXTRA_BIG_TEXT
        // rather than the plain text.
        assertEquals("Services at 4 and 6", notification.extras.getCharSequence(NotificationCompat.EXTRA_BIG_TEXT).toString());

        // the tap starts the splash screen, which sends the "opened" metric and queues the push's handler
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // other apps that see the notification can't change what the tap opens
        assertTrue(notification.contentIntent.isImmutable());
        // Tapping the notification leads to SplashActivity, not straight to the inbox. The splash
        // screen records the open and queues the handler.
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        Robolectric.buildActivity(SplashActivity.class, tap).setup();
        StartTest.settle(() -> String.join("", server.getMetrics()).contains("opened"));
        String metrics = String.join("", server.getMetrics());
        assertTrue(metrics, metrics.contains("received") && metrics.contains("displayed") && metrics.contains("opened"));
        // Running the splash screen must not send "received" a second time. count("x received y",
        // "received") gives 1.
        assertEquals(1, count(metrics, "received"));
        // The test checks the last element because the splash screen's own start-up could queue
        // other handlers first.
        assertTrue(TheChurchApp.pendingHandlers.get(TheChurchApp.pendingHandlers.size() - 1) instanceof InboxHandler);
    }

    @Test
    public void collapseKeysDropRepeatsAndSilentPushesRunTheirAction() {
        // Both messages use collapse key c2, so the second is dropped. The two do_not_collapse
        // messages are both shown, which makes 1 + 2 = 3 notifications.
        service.onMessageReceived(message("c2").addData("message", "one").build());
        service.onMessageReceived(message("c2").addData("message", "again").build());
        service.onMessageReceived(message("do_not_collapse").addData("message", "two").build());
        service.onMessageReceived(message("do_not_collapse").addData("message", "three").build());
        StartTest.settle(() -> shadowOf(notifications).size() == 3);
        assertEquals(3, shadowOf(notifications).size());
        // a message without data (notification-only) is taken without a throw, and shows nothing
        service.onMessageReceived(message(null).build());

        // A silent push posts nothing and opens its action at once. Draining the looper lets
        // InboxActivity start.
        service.onMessageReceived(message(null).addData("silent", "true").addData("actions", INBOX).build());
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InboxActivity.class.getName(), started.getComponent().getClassName());
        // The silent push and the data-less message leave the notification count at 3.
        assertEquals(3, shadowOf(notifications).size());
        // opting out of collapsing holds for a silent push too, whose key takes its command
        String refresh = "[{\"handler\":\"inbox\",\"command\":\"refresh\",\"url\":\"" + ApiConfig.BASE_URL + "inbox/inbox.json\"}]";
        service.onMessageReceived(message("do_not_collapse").addData("silent", "true").addData("actions", refresh).build());
        // The same silent push sent twice with do_not_collapse runs both times, so two activity
        // starts are queued.
        service.onMessageReceived(message("do_not_collapse").addData("silent", "true").addData("actions", refresh).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The second start shows that the repeated push was not dropped.
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aChatPushIsAConversationNotification() {
        // The chat payload gives the channel name and URL, the sender, the message text and an
        // unread count.
        String sendbird = "{\"channel\":{\"name\":\"Youth\",\"channel_url\":\"ch1\"},\"sender\":{\"name\":\"Ana\"},"
                + "\"message\":\"See you tonight\",\"unread_message_count\":2}";
        // The payload arrives as a string under the "sendbird" data key, beside the plain
        // "message" text.
        service.onMessageReceived(message(null).addData("message", "Ana: See you tonight").addData("sendbird", sendbird).build());
        StartTest.settle(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // A MessagingStyle can be pulled from the notification only when it was built as a
        // conversation.
        NotificationCompat.MessagingStyle style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(notification);
        assertNotNull(style);
        assertEquals("See you tonight", style.getMessages().get(0).getText().toString());
        // The notification's shortcut id is the channel URL, ch1.
        assertEquals("ch1", notification.getShortcutId());
    }

    private static RemoteMessage.Builder message(String collapseKey) {
        // The builder needs a recipient address. When the key is null no collapse key is set,
        // which is the case the tests use for a push without one.
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com");
        return collapseKey != null ? builder.setCollapseKey(collapseKey) : builder;
    }

    private static int count(String text, String word) {
        // A limit of -1 keeps trailing empty parts, so a word at the very end still counts. "a
        // received b received" splits into 3 parts, giving 2.
        return text.split(word, -1).length - 1;
    }
}
