/*
 * Turns push or feed data into a system notification. navigate either uses the body it already has
 * or loads the feed. onParseCompleted records a "received" metric for feed items and then builds
 * the notification on a background task. generateNotification optionally loads a large-icon bitmap
 * and makes sure the channel exists. It then builds a SplashActivity launch intent carrying the
 * actions JSON, id and metrics extras, wraps it in a PendingIntent keyed by getRequestHash, and
 * posts it with the same key as notification id. Finally it records a "displayed" metric. Only
 * metricsUrl and subtype are added to the parcel on top of the base handler state.
 */
package com.lanmetra.thechurchapp.handlers.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.SplashActivity;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.AsyncDataUploader;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.dataObjects.MetricData;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.UriTypeAdapter;
import com.lanmetra.util.ActivityNavigator;
import com.lanmetra.util.StringUtils;

import java.util.List;
import java.util.concurrent.Future;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.util.images.FragmentImageLoader;
import com.lanmetra.util.images.GlideRequest;
import com.lanmetra.util.images.ImageRequests;
import com.lanmetra.util.images.CircleTransformation;
import com.lanmetra.util.http.HttpConnectionOptions;

public class NotificationHandler extends NavigationHandler
{
    public static final String TAG = "NotificationHandler";
    /**
     * Channels are looked up by this id, so changing it makes a new channel, and user settings
     * stay with the old one.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "sapPushNotifications";
    private static final String NOTIFICATION_CHANNEL_NAME = "Push Notifications";
    /**
     * Pixel size requested for the large icon; half of it is the circle radius for conversation
     * avatars.
     */
    public static final int IMAGE_SIZE = 256;

    @Expose public String title;
    @Expose public String body;
    @Expose public String subtitle;
    @Expose public ImageSet images;
    @Expose public List<ActionHandler> actions;

    @Expose @SerializedName("metrics_url") public String metricsUrl;
    @Expose public String subtype;

    @Expose public String conversationId;
    @Expose public String conversationName;
    @Expose public String conversationMessage;
    @Expose public String conversationSenderName;

    public static final Parcelable.Creator<NavigationHandler> CREATOR = new NavigationHandlerCreator();

    private String getActionsJsonData()
    {
        if(actions != null && !actions.isEmpty())
        {
            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapterFactory(UriTypeAdapter.FACTORY).create();
            return gson.toJson(actions);
        }
        return null;
    }

    /**
     * Chooses the notification id. A conversation id is used first, so each new message in the
     * same conversation replaces the earlier notification. Next comes 31 plus the identifier's
     * hash. Otherwise the hash is 31*(31+b)+a, from body hash b and actions hash a; for example
     * b=5 and a=0 give 31*36 = 1116.
     */
    private int getRequestHash()
    {
        // use conversationId as the hash, if provided
        // or the object identifier, if provided, otherwise use the body
        // and the actions to build the hash

        if(StringUtils.isNotEmpty(conversationId))
        {
            return StringUtils.safeHashCode(conversationId);
        }

        final int prime = 31;

        int idHash = StringUtils.safeHashCode(identifier);
        // A zero identifier hash falls through to the body-and-actions hash.
        if(idHash != 0) return prime + idHash;

        int hash = 1;
        hash = prime * hash + StringUtils.safeHashCode(body);
        hash = prime * hash + StringUtils.safeHashCode(getActionsJsonData());
        return hash;
    }

    /**
     * Only a non-empty body counts as content; title, subtitle and images alone do not.
     */
    private boolean hasContent()
    {
        return StringUtils.isNotEmpty(body);
    }

    @Override
    public HttpConnectionOptions getHttpURLConnectionOptions(Uri uri)
    {
        HttpConnectionOptions connectionOptions = super.getHttpURLConnectionOptions(uri);
        // Caching is turned off so every fetch of a notification feed goes to the network.
        connectionOptions.useCache = false;
        return connectionOptions;
    }

    @Override
    public void navigate(Context context, int errorMessageId, int flags)
    {
        // With neither a feed nor a body there is nothing to show, so no notification is built.
        if(!StringUtils.isNotEmpty(feedUri) && !hasContent()) return;

        // reset the data state so the data is always refreshed
        dataState = ActionHandler.DataState.NOT_LOADED;

        if(hasContent())
        {
            // A body that is already present skips loading and goes straight to the post-parse
            // step, which posts the notification.
            onParseCompleted();
        }
        else if(StringUtils.isNotEmpty(feedUri))
        {
            loadData();
        }
    }

    @Override
    protected boolean shouldLogFeedLoadError()
    {
        return true;
    }

    @Override
    protected void onParseCompleted()
    {
        // The superclass step runs first so the handler's parsed state is in place before metrics
        // and posting read it.
        super.onParseCompleted();

        // PushIntentService has sent "received" for the pushes it builds; a feed's is sent here
        if(StringUtils.isNotEmpty(identifier) && StringUtils.isNotEmpty(feedUri))
        {
            // record that the notification was received
            MetricData metricData = new MetricData();
            metricData.type = "notification_event";
            metricData.subtype = subtype;
            metricData.action = "received";
            metricData.context = command;
            metricData.id = identifier;
            AsyncDataUploader.getInstance().uploadMetric(metricData, metricsUrl);
        }

        Context appContext = TheChurchApp.getAppContext();
        // The application context is used because posting happens later on a background thread,
        // after any screen that started it may have gone away.
        generateNotificationAsync(appContext);
    }

    /**
     * Runs generateNotification off the main thread, because it waits on a bitmap future. Any
     * exception is logged, so a failure only means no notification appears.
     */
    private void generateNotificationAsync(final Context context)
    {
        AsyncTask<Void, Void, Void> loadImageTask = new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                try
                {
                    generateNotification(context);
                }
                catch(Exception ex)
                {
                    Log.e(TAG, "Failed to generate notification: " + ex.getLocalizedMessage());
                }
                return null;
            }
        };
        loadImageTask.execute();
    }

    private void generateNotification(Context context)
    {
        // Feed data that parsed with an empty body posts nothing.
        if(!hasContent()) return;

        Bitmap largeIcon = null;
        if(images != null)
        {
            String iconUrl = images.getOptimalUrlString(IMAGE_SIZE, IMAGE_SIZE, null);
            try
            {
                GlideRequest<Bitmap> requestBuilder = ImageRequests.createBitmapRequest(iconUrl, FragmentImageLoader.with(context));
                if(conversationId != null)
                {
                    // Conversation avatars are drawn as circles.
                    final float radiusAroundImage = IMAGE_SIZE / 2;
                    final int border = 0;
                    requestBuilder = requestBuilder.transform(new CircleTransformation(context, radiusAroundImage, border));
                }

                Future<Bitmap> bitmapFuture = requestBuilder.submit(IMAGE_SIZE, IMAGE_SIZE);
                // Blocks until the bitmap is ready. A failure is logged and leaves largeIcon null,
                // so the notification is still posted, just without a large icon.
                largeIcon = bitmapFuture.get();
            }
            catch(Exception ex)
            {
                Log.e(TAG, ex.getLocalizedMessage());
            }
        }

        ActivityNavigator.ensureInitialized();

        // Get an instance of the Notification manager, which allows to post notifications to the device.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If we're on oreo or above, we need to create a notification
        // channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // The channel is created only once; later runs find it and keep the importance the
            // user may have changed.
            if(notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID) == null)
            {
                int importance = NotificationManager.IMPORTANCE_HIGH;
                NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, importance);
                notificationManager.createNotificationChannel(channel);
            }
        }

        // This is an ordinary PendingIntent that will launch the activity when the user clicks the expanded notification
        Intent launchIntent = new Intent(context, SplashActivity.class);
        // NEW_TASK is needed to start an activity from a non-activity context such as the
        // application context.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Add the actions data (if any) to the intent
        String actionsJsonData = getActionsJsonData();
        if(actionsJsonData != null)
        {
            launchIntent.putExtra("actions", actionsJsonData);
        }

        // Add the local notification id to the intent
        if(StringUtils.isNotEmpty(identifier))
        {
            launchIntent.putExtra("id", identifier);
        }

        // Add metrics data to the intent
        if(StringUtils.isNotEmpty(metricsUrl))
        {
            launchIntent.putExtra("metrics_url", metricsUrl);
        }

        // Add metrics subtype to the intent
        if(StringUtils.isNotEmpty(subtype))
        {
            launchIntent.putExtra("subtype", subtype);
        }

        // Put the message into a notification and post it.
        // This is an ordinary Notification that will post the notification to the status bar
        String contentTitle = title;
        // The same value is the PendingIntent request code and the notification id, so a repeat of
        // the same conversation, identifier or content replaces the existing notification and its
        // launch extras.
        int requestHash = getRequestHash();
        PendingIntent launchPendingIntent;
        // Android 12 requires an explicit mutability flag; immutable, so no other app can change
        // the extras. ONE_SHOT plus UPDATE_CURRENT refreshes the extras for a reused request code.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
        {
            launchPendingIntent = PendingIntent.getActivity(context, requestHash, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        else
        {
            launchPendingIntent = PendingIntent.getActivity(context, requestHash, launchIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setAutoCancel(true)
                .setContentIntent(launchPendingIntent)
                .setContentText(body)
                .setContentTitle(title)
                .setSubText(subtitle)
                .setSmallIcon(R.drawable.icon_notification)
                .setLargeIcon(largeIcon)
                .setOnlyAlertOnce(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(body)
                        .setBigContentTitle(contentTitle));

        // The ticker repeats the body, and the timestamp is when it was posted.
        builder
                .setTicker(body)
                .setWhen(System.currentTimeMillis());

        // Conversation notifications use the messaging style with a conversation shortcut.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            // Messaging style is used only when the conversation id, name and sender are all
            // present; it replaces the BigTextStyle set above.
            if(conversationId != null && conversationName != null && conversationSenderName != null)
            {

                ConversationShortcut conversationShortcut = new ConversationShortcut(conversationId, conversationName, conversationSenderName, largeIcon);

                // Shortcut intents need an action, so the launch intent is given ACTION_VIEW
                // before it is passed to the shortcut.
                launchIntent.setAction(Intent.ACTION_VIEW);
                final String shortcutID = conversationShortcut.pushShortcut(context, launchIntent);

                builder.setStyle(new NotificationCompat.MessagingStyle(conversationShortcut.getSenderCompat())
                        .addMessage(new NotificationCompat.MessagingStyle.Message(conversationMessage, System.currentTimeMillis(), conversationShortcut.getSenderCompat())));

                // Links the notification to the shortcut id that pushShortcut returned.
                builder.setShortcutId(shortcutID);
            }
        }

        // add the priority for older API versions
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
        {
            //noinspection deprecation
            builder.setPriority(Notification.PRIORITY_HIGH);
        }

        // Post a notification
        notificationManager.notify(requestHash, builder.build());

        // track notification displayed event
        if(StringUtils.isNotEmpty(identifier))
        {
            MetricData metricData = new MetricData();
            metricData.type = "notification_event";
            metricData.subtype = subtype;
            metricData.action = "displayed";
            metricData.id = identifier;
            AsyncDataUploader.getInstance().uploadMetric(metricData, metricsUrl);
        }
    }

    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        // Fields are read in the same order writeToParcel writes them, after the base state; the
        // two methods have to change together.
        metricsUrl = in.readString();
        subtype = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(metricsUrl);
        dest.writeString(subtype);
    }
}
