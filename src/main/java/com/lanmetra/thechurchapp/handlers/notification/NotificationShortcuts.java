/*
 * Abstract holder whose only method, initialize, does nothing when called.
 */
package com.lanmetra.thechurchapp.handlers.notification;

public abstract class NotificationShortcuts
{
    // Nothing to initialize.
    public static void initialize()
    {
    }
}
