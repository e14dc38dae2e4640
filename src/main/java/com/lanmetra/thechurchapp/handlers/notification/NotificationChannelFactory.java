package com.lanmetra.thechurchapp.handlers.notification;

import android.app.NotificationChannel;

/**
 * Returns a fresh notification channel (API 26 and up) on each call.
 */
public abstract class NotificationChannelFactory
{
    public static NotificationChannel create(String id, CharSequence name, int importance)
    {
        return new NotificationChannel(id, name, importance);
    }
}
