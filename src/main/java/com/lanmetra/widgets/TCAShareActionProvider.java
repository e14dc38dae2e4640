/*
 * A ShareActionProvider that always reports a submenu and never supplies an action view. It adds
 * static helpers that find or inflate the share menu item and give its provider a share intent, a
 * history file name and a listener called when the submenu is prepared. onPrepareSubMenu calls
 * that listener, lets the superclass fill the submenu, then titles nested entries "See All".
 */
package com.lanmetra.widgets;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.view.MenuItemCompat;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.util.SharingData;

public class TCAShareActionProvider extends ShareActionProvider {
    public static interface OnPrepareSubMenuListener {
        public abstract void onSubMenuPrepared();
    }

    private static final int LAYOUT = R.menu.tca_share_action_provider;
    private static final int ID_MENU_ITEM_SHARE = R.id.menuitem_share;

    private OnPrepareSubMenuListener onPreparedSubMenuListener = null;

    public TCAShareActionProvider(Context context) {
        super(context);
    }

    public static void setup(Context context, Menu menu, SharingData sharingData, OnPrepareSubMenuListener onPreparedSubMenuListener) {
        // Returns with the menu unchanged for a null menu or null data, data without content, or a
        // context that is not an AppCompatActivity, whose getMenuInflater is needed below.
        if(menu == null || sharingData == null || !sharingData.hasContent() || !(context instanceof AppCompatActivity)){
            return;
        }

        MenuItem menuItem = menu.findItem(ID_MENU_ITEM_SHARE);

        // The share item is inflated only when missing, so repeated calls on the same menu do not
        // add duplicates.
        if(menuItem == null){
            MenuInflater inflater = ((AppCompatActivity)context).getMenuInflater();
            inflater.inflate(LAYOUT, menu);
            menuItem = menu.findItem(ID_MENU_ITEM_SHARE);
        }

        setupMenuItem(context, menuItem, sharingData, onPreparedSubMenuListener);
    }

    public static void setupMenuItem(Context context, MenuItem menuItem, SharingData sharingData, OnPrepareSubMenuListener onPreparedSubMenuListener) {
        // The item's action provider must be an instance of this class, or the cast throws
        // ClassCastException.
        TCAShareActionProvider actionProvider = (TCAShareActionProvider) MenuItemCompat.getActionProvider(menuItem);

        // The default share item uses share_history.xml, while other items get their id in the
        // name, such as share_history_42.xml for id 42. Each item therefore keeps its own history.
        actionProvider.setShareHistoryFileName(menuItem.getItemId() != ID_MENU_ITEM_SHARE ? String.format("share_history_%d.xml", menuItem.getItemId()) : "share_history.xml");
        actionProvider.setShareIntent(sharingData.toIntent());
        actionProvider.setOnPreparedSubMenuListener(onPreparedSubMenuListener);
        // The action view is cleared before the provider is set again on the item.
        MenuItemCompat.setActionView(menuItem, (View) null);
        MenuItemCompat.setActionProvider(menuItem, actionProvider);
    }

    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        // The listener runs before the superclass fills the submenu.
        if (this.onPreparedSubMenuListener != null) {
            this.onPreparedSubMenuListener.onSubMenuPrepared();
        }
        super.onPrepareSubMenu(subMenu);

        // Title any nested overflow item "See All"
        for (int i = 0; i < subMenu.size(); i++) {
            MenuItem item = subMenu.getItem(i);
            if (item.hasSubMenu()) {
                item.setTitle("See All");
            }
        }
    }

    public void setOnPreparedSubMenuListener(OnPrepareSubMenuListener onPreparedSubMenuListener) {
        this.onPreparedSubMenuListener = onPreparedSubMenuListener;
    }

    /**
     * Always true, so the menu item always opens as a submenu.
     */
    @Override
    public boolean hasSubMenu() {
        return true;
    }

    /**
     * Returning null means the item gets no action view.
     */
    @Override
    public View onCreateActionView() {
        return null;
    }
}
