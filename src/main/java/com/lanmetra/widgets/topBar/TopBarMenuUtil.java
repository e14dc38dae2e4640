package com.lanmetra.widgets.topBar;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.media.MediaPlayback;

import java.lang.ref.WeakReference;

/**
 * The top bar's own menu items: the chat button while chat messages are unread, and the now-playing
 * button while a media session is active.
 */
public final class TopBarMenuUtil {
    /**
     * Weak, so this static field doesn't keep a closed activity in memory.
     */
    private static WeakReference<Activity> menuActivity = new WeakReference<>(null);

    private TopBarMenuUtil() {
    }

    /**
     * Runs on both create and prepare of the options menu, so the items added before are replaced.
     */
    public static void addMenuItems(Menu menu, Activity activity) {
        // The activity that built a menu last gets the refreshes.
        menuActivity = new WeakReference<>(activity);
        // Removing an id that isn't there does nothing, so running this again never duplicates
        // items.
        menu.removeItem(R.id.menuitem_chat);
        menu.removeItem(R.id.nowPlayingButton);

        int unread = ChatBadge.getBadgeNumber();
        if (unread > 0) {
            // The unread count is formatted into the title.
            MenuItem chat = menu.add(Menu.NONE, R.id.menuitem_chat, Menu.NONE, activity.getString(R.string.menuitem_chat, unread));
            chat.setIcon(R.drawable.menu_chat);
            chat.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        // getInstance is only reached once an instance exists.
        if (MediaPlayback.isInstanceCreated() && MediaPlayback.getInstance().isActiveSession()) {
            MenuItem nowPlaying = menu.add(Menu.NONE, R.id.nowPlayingButton, Menu.NONE, R.string.menuitem_now_playing);
            nowPlaying.setIcon(R.drawable.menu_now_playing);
            nowPlaying.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    /**
     * Rebuilds the menu of the activity that showed it last; callable from any thread.
     */
    public static void refreshMenu() {
        // Menus must be changed on the main thread, hence the post.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Activity activity = menuActivity.get();
                // A cleared or finishing activity is left alone.
                if (activity != null && !activity.isFinishing()) {
                    activity.invalidateOptionsMenu();
                }
            }
        });
    }
}
