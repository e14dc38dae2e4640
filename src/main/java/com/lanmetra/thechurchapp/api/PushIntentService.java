/*
 * Handles incoming Firebase push messages and new registration tokens. A message with a "sendbird"
 * data entry becomes a chat notification whose single action is a ChatHandler command, and it also
 * updates the chat badge; this path returns before the metric, duplicate and silent handling.
 * Other messages build an optional action from the "actions" extra and queue a "received" metric
 * when an id is present. They are dropped when their collapse key repeats the one saved in shared
 * preferences. A silent push then only runs a navigation action on the main thread, while any
 * other push builds a NotificationHandler from the extras and passes it to
 * NavigationHandler.navigate.
 */
package com.lanmetra.thechurchapp.api;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.dataObjects.MetricData;
import com.lanmetra.thechurchapp.handlers.chat.ChatHandler;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandler;
import com.lanmetra.thechurchapp.handlers.notification.NotificationHandler;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.PushUtil;
import com.lanmetra.util.ConnectivityUtil;
import com.lanmetra.util.StringUtils;
import com.lanmetra.widgets.topBar.ChatBadge;

import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

/**
 * Receives push messages and turns them into notifications or actions.
 */
public class PushIntentService extends FirebaseMessagingService {
    public PushIntentService () {
        Log.d("PushIntentService", "Starting push intent service");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Intent intent = remoteMessage.toIntent();

        // Messages whose intent has no extras are ignored entirely.
        if (!intent.getExtras().isEmpty()) {
            // Handle the sendbird message differently
            String sendbirdData = remoteMessage.getData().get("sendbird");
            if (sendbirdData != null) {
                ReactNativeHandler sendbirdHandler = new ChatHandler();

                JsonObject command = new JsonObject();
                command.add("name", new JsonPrimitive("handle_notification"));
                command.add("sendbird", new JsonPrimitive(sendbirdData));
                // The ChatHandler command carries the raw sendbird JSON string unchanged and asks
                // for login before it is handled.
                command.add("require_login", new JsonPrimitive(true));

                sendbirdHandler.setModuleCommand(command);

                final NotificationHandler notification = new NotificationHandler();
                notification.body = remoteMessage.getData().get("message");
                notification.actions = Arrays.asList(new ActionHandler[]{sendbirdHandler});

                // Any JSON failure in this block skips the remaining steps and the badge update,
                // but the notification below is still shown with whatever fields were set before
                // the failure.
                try {
                    JSONObject sendbird = new JSONObject(sendbirdData);
                    JSONObject channel = sendbird.has("channel") ? sendbird.getJSONObject("channel") : null;
                    JSONObject sender = sendbird.has("sender") ? sendbird.getJSONObject("sender") : null;
                    String chatTitle = StringUtils.optString(channel, "name");
                    // When there is no sender, the chat title stands in as the sender name and a
                    // template artwork URL stands in as the image.
                    String senderName = sender != null ? StringUtils.optString(sender, "name") : chatTitle;
                    String senderImageName = sender != null ? StringUtils.optString(sender, "profile_url") : "https://artwork.example/images/cdn/{app_key}/{width}/{height}/ios/circle.png";
                    notification.conversationSenderName = senderName;
                    if (StringUtils.isNotEmpty(senderImageName)) {
                        // The placeholders are filled in here, so
                        // ".../cdn/{app_key}/{width}/{height}/ios/circle.png" becomes
                        // ".../cdn/<ROOT_APP_KEY>/256/256/ios/circle.png"; {name} and {ext} only
                        // change sender URLs that contain them.
                        senderImageName = senderImageName.replace("{app_key}", ApiConfig.ROOT_APP_KEY).replace("{width}", String.valueOf(256)).replace("{height}", String.valueOf(256)).replace("{name}", "image").replace("{ext}", "png");
                        ImageSet images = new ImageSet();
                        URL senderImageUrl = ConnectivityUtil.toUrl(senderImageName);
                        // The image is added only when toUrl returns a URL; otherwise the
                        // notification gets an empty ImageSet.
                        if (senderImageUrl != null) {
                            images.addItem(senderImageUrl, 256, null);
                        }
                        notification.images = images;
                    }

                    notification.conversationId = StringUtils.optString(channel, "channel_url");
                    notification.conversationMessage = StringUtils.optString(sendbird, "message");
                    notification.conversationName = chatTitle;

                    // if the chat doesn't have a name then use a default message
                    if (notification.conversationName == null) {
                        notification.conversationName = "Message";
                    }

                    // attempt to overwrite the title, however if it doesn't exist, the title should be the chat name
                    notification.title =  StringUtils.optString(sendbird, "push_title");
                    if (notification.title == null) {
                        notification.title = notification.conversationName;
                    }

                    // For direct chats, the sender's name replaces both the push_title and the
                    // chat name, and the raw chat message replaces the body taken from the
                    // "message" data entry.
                    if ("direct".equals(StringUtils.optString(channel, "custom_type"))) {
                        notification.title = notification.conversationSenderName;
                        notification.conversationName = notification.conversationSenderName;
                        notification.body = notification.conversationMessage;
                    }

                    // if it's an announcement override the user details and the message
                    if ("ADMM".equals(StringUtils.optString(sendbird, "type"))) {
                        notification.conversationSenderName = "Announcement";
                        notification.body = String.format("Announcement: %s", notification.conversationMessage);
                    }

                    // getInt throws when the key is missing or not numeric, which lands in the
                    // catch below.
                    int unreadMessageCount = sendbird.getInt("unread_message_count");
                    ChatBadge.updateBadgeNumber(unreadMessageCount);
                } catch (Exception ex) {
                    Log.d("PushIntentService", "Unable to update badge number");
                }

                NavigationHandler.navigate(notification, TheChurchApp.getAppContext());

                return;
            }

            // parseBoolean returns true only for "true", ignoring case; a missing or different
            // value means the push is not silent.
            boolean isSilent = Boolean.parseBoolean(intent.getStringExtra("silent"));
            String identifier = intent.getStringExtra("id");
            String metricsUrl = intent.getStringExtra("metrics_url");
            String subtype = intent.getStringExtra("subtype");
            String actionString = null;

            if (intent.hasExtra("actions")) {
                actionString = intent.getStringExtra("actions");
            }

            ActionHandler action = null;
            try {
                // A missing or malformed actions string leaves action null, and the push continues
                // without an action.
                action = ActionHandler.CreateHandler(actionString);
            } catch (Exception ex) {
                // We didn't have enough data to create an action.
                // Just set the action to null.
            }

            String analyticsContext = null;

            // Only silent pushes feed the action's command into the metric context and into the
            // collapse key below. Silent pushes that share a collapse key but carry different
            // commands are therefore not treated as duplicates.
            if (action != null && isSilent) {
                analyticsContext = action.command;
            }

            // Report that the notification was received.
            if (StringUtils.isNotEmpty(identifier)) {
                MetricData metric = new MetricData();
                metric.type = "notification_event";
                metric.subtype = subtype;
                metric.action = "received";
                metric.context = analyticsContext;
                metric.id = identifier;
                // The queued metric is sent right away only when queueMetric returns true and the
                // push is silent; otherwise it waits for a later transmission.
                if (AsyncDataUploader.getInstance().queueMetric(metric, metricsUrl) && isSilent) {
                    AsyncDataUploader.transmitQueuedItems();
                }
            }

            // Prevent duplicate notifications: store the previous collapse key in shared prefs
            // and check to see if the in-coming collapse key matches it. If it does, we won't
            // show the notification.
            SharedPreferences prefs = TheChurchApp.getDefaultPreferences();

            String prevCollapseKey = prefs.getString("prevPushCollapseKey", null);
            String incomingCollapseKey = intent.getStringExtra("collapse_key");

            if (incomingCollapseKey != null && analyticsContext != null) {
                // For example, the collapse key "news" with the command "refresh" becomes
                // "news_refresh".
                incomingCollapseKey = String.format("%s_%s", incomingCollapseKey, analyticsContext);
            }

            // Only the single most recent key is compared, so a repeat that arrives after a
            // different message is shown again. A raw collapse_key of "do_not_collapse" is never
            // dropped.
            if (incomingCollapseKey != null && incomingCollapseKey.equals(prevCollapseKey)) {
                if (!"do_not_collapse".equals(intent.getStringExtra("collapse_key"))) {
                    // we did this notification already.. bail.
                    return;
                }
            }

            SharedPreferences.Editor prefsEditor = prefs.edit();
            // A null key is stored as well, so after a push without a collapse key, the next keyed
            // push cannot match an older one.
            prefsEditor.putString("prevPushCollapseKey", incomingCollapseKey);
            prefsEditor.commit();


            // Silent pushes never show a notification. They run only a NavigationHandler action,
            // and any other kind of action is dropped after the metric and collapse-key steps
            // above.
            if (isSilent) {
                // don't create a notification... just fire off the event
                if (action instanceof NavigationHandler) {
                    final ActionHandler navigation = action;

                    // onMessageReceived runs off the main thread, so the navigation is posted to
                    // the main looper.
                    Handler mainHandler = new Handler(TheChurchApp.getAppContext().getMainLooper());

                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            NavigationHandler.navigate((NavigationHandler)navigation, TheChurchApp.getAppContext());
                        }
                    };

                    mainHandler.post(myRunnable);
                }

                return;
            }

            // Create the notification and rock it out!
            String message = intent.getStringExtra("msg");
            // The body falls back from "msg" to "message" to "default", and it stays null when
            // none of them is present.
            if (message == null) {
                message = intent.getStringExtra("message");
            }

            if (message == null) {
                message = intent.getStringExtra("default");
            }

            String title = intent.getStringExtra("title");

            final NotificationHandler notification = new NotificationHandler();
            notification.identifier = identifier;
            notification.metricsUrl = metricsUrl;
            notification.subtype = subtype;
            notification.title = title;
            notification.subtitle =  intent.getStringExtra("subtitle");
            notification.body = message;
            // The notification has no actions list when no action could be built.
            notification.actions = (action != null ? Arrays.asList(new ActionHandler[] {action}) : null);
            String attachmentImageUrl = intent.getStringExtra("attachment_image_url");
            // The attachment image is handled like the chat sender image: a single entry at width
            // 256, added only when the URL converts.
            if (attachmentImageUrl != null) {
                ImageSet images = new ImageSet();
                URL imageUrl = ConnectivityUtil.toUrl(attachmentImageUrl);
                if (imageUrl != null) {
                    images.addItem(imageUrl, 256, null);
                }
                notification.images = images;
            }

            NavigationHandler.navigate(notification, TheChurchApp.getAppContext());
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.d("PushIntentService", String.format("%s started", "PushIntentService"));

        // Registration uses the current application instance, and it happens only when push is
        // enabled for that instance.
        if (PushUtil.isPushEnabled(ApplicationInstance.getCurrentInstance())) {
            PushUtil.registerDevice(ApplicationInstance.getCurrentInstance());
        }
    }
}
