/*
 * Returns a new ShortcutInfo.Builder for the given context and shortcut id each call, which
 * callers fill in and build; ShortcutInfo needs API 25 or higher.
 */
package com.lanmetra.thechurchapp.handlers.notification;

import android.content.Context;
import android.content.pm.ShortcutInfo;

public abstract class ShortcutBuilders
{
    public static ShortcutInfo.Builder createShortcutBuilder(Context context,
                                                             String id)
    {
        return new ShortcutInfo.Builder(context, id);
    }
}
