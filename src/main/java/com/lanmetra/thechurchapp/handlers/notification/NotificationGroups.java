/*
 * Abstract class left empty, with no members or state.
 */
package com.lanmetra.thechurchapp.handlers.notification;

public abstract class NotificationGroups
{
}
