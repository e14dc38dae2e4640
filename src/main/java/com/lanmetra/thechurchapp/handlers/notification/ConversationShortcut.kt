package com.lanmetra.thechurchapp.handlers.notification

import android.app.Person
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import androidx.core.graphics.drawable.IconCompat

/**
 * Builds the sender once for both the platform Person and the androidx Person, sharing one name
 * and optional avatar.
 */
class ConversationShortcut(id: String, name: String, senderName: String, senderAvatar: Bitmap?) {

    /** The id for this shortcut. */
    private val shortcutId: String

    /** The displayed name for this shortcut. */
    private val shortcutName: String

    /** The [Person] to be used as the sender of this conversation notification shortcut.  */
    private val sender: Person

    /** The compat person to be used as the sender of this conversation notification shortcut.  */
    val senderCompat: androidx.core.app.Person

    init {
        this.shortcutId = id
        this.shortcutName = name
        // A null avatar gives a sender without an icon.
        this.sender = PersonBuilders.newPersonBuilder()
            .setName(senderName)
            .setIcon(if (senderAvatar != null) Icon.createWithBitmap(senderAvatar) else null)
            .build()
        this.senderCompat = androidx.core.app.Person.Builder()
            .setName(senderName)
            .setIcon(if (senderAvatar != null) IconCompat.createWithBitmap(senderAvatar) else null)
            .build()
    }

    /**
     * Publishes a shortcut for this conversation.
     *
     * @param context The application context.
     * @param target  An [Intent] to handle the shortcut.
     * @return The id of the shortcut that was pushed.
     */
    fun pushShortcut(context: Context, target: Intent): String {
        // Called on every push, so shortcut setup is done before the first builder is made.
        NotificationShortcuts.initialize()

        // Long-lived with a Person, so the shortcut can back a conversation notification.
        val builder = ShortcutBuilders.createShortcutBuilder(context, shortcutId)
            .setLongLived(true)
            .setIntent(target)
            .setPerson(sender)
            .setShortLabel(shortcutName)

        // The sender's avatar doubles as the shortcut icon; without an avatar the shortcut icon is
        // left unset.
        val shortcutIcon = sender.icon
        if (shortcutIcon != null) {
            builder.setIcon(shortcutIcon)
        }

        val shortcut = builder.build()

        val manager = context.getSystemService(Context.SHORTCUT_SERVICE) as ShortcutManager
        // Pushing again with the same id updates the existing dynamic shortcut.
        manager.pushDynamicShortcut(shortcut)
        return shortcut.id
    }
}
