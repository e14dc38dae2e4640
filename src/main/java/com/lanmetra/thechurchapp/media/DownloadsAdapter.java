/*
 * Lists library downloads as grid cells, with a selection flag per item index. A long press calls
 * toggleSelection, which opens a DeleteMode action mode on the first selection and ends it when
 * none remain. The Delete item calls deleteSelected, which collects the items, ends edit mode and
 * removes them from the library. refreshItems reloads the library and resets the selection when
 * the item count changes.
 */
package com.lanmetra.thechurchapp.media;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.dataObjects.ListDisplayOptions;
import com.lanmetra.thechurchapp.handlers.grid.GridCellAdapter;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistLibrary;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.util.images.ImageLoader;
import com.lanmetra.util.images.ImageRequests;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the downloads screen: each library item's art, title, and subtitle once its download
 * is complete (its download state before). A long press selects rows for deletion in an action
 * mode.
 */
public class DownloadsAdapter extends GridCellAdapter implements View.OnLongClickListener {

    /**
     * Kept so bindItemView can attach it to each cell rather than to the outer row view.
     */
    private final View.OnClickListener clickListener;

    public DownloadsAdapter(Context context, RecyclerView recyclerView, View.OnClickListener listener, ListDisplayOptions options, ImageLoader loader, List<PlaylistItem> items) {
        super(context, recyclerView, listener, options, loader, items, null);
        this.clickListener = listener;
        // Starts with one unselected flag per item.
        resetSelectionStates(items.size());
    }

    public boolean isSelectionMode() {
        // Selection mode is simply having any row selected.
        return getSelectedCount() > 0;
    }

    /** Shows the library's items again, e.g. after a download or a deletion. */
    public void refreshItems() {
        List<PlaylistItem> items = PlaylistLibrary.getItems();
        // A changed count means the flags no longer line up with the items, so the selection is
        // cleared and edit mode closes; with the count unchanged the selection is kept.
        if (selectionStates.size() != items.size()) {
            resetSelectionStates(items.size());
            exitEditMode();
        }
        setItems(items, false);
    }

    public void toggleSelection(View rowView) {
        // The row's tag gives its index; a tag not found or out of range is ignored.
        int position = getPosition(rowView.getTag());
        if (position < 0 || position >= selectionStates.size()) {
            return;
        }
        selectionStates.set(position, !selectionStates.get(position));
        rowView.setSelected(selectionStates.get(position));
        // Example: selecting a first row opens DeleteMode, a second refreshes the title to two,
        // and deselecting both ends edit mode. A new mode opens only when the context is a
        // FragmentHostActivity.
        if (getSelectedCount() == 0) {
            exitEditMode();
        } else if (actionMode == null && getContext() instanceof FragmentHostActivity) {
            actionMode = ((FragmentHostActivity) getContext()).beginActionMode(new DeleteMode());
        } else if (actionMode != null) {
            actionMode.invalidate();
        }
    }

    /** Removes the selected items and their files from the library. */
    public void deleteSelected() {
        // The items are collected before exitEditMode, because that call resets every flag to
        // false.
        List<PlaylistItem> selected = new ArrayList<>();
        for (int i = 0; i < selectionStates.size(); i++) {
            if (selectionStates.get(i)) {
                selected.add((PlaylistItem) getItem(i));
            }
        }
        exitEditMode();
        for (PlaylistItem item : selected) {
            PlaylistLibrary.deleteItem(item);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        toggleSelection(v);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    @Override
    protected void bindItemView(int position, View view, Object item) {
        if (!(item instanceof PlaylistItem)) {
            return;
        }
        PlaylistItem playlistItem = (PlaylistItem) item;
        // The view's first child is the cell that carries the tag and listeners, so
        // toggleSelection receives that cell.
        View cell = ((ViewGroup) view).getChildAt(0);
        cell.setTag(playlistItem);
        cell.setOnClickListener(clickListener);
        cell.setOnLongClickListener(this);
        int index = getPosition(playlistItem);
        // The selected state is looked up by the item's index, with a guard for lists whose length
        // differs from the flags.
        cell.setSelected(index >= 0 && index < selectionStates.size() && selectionStates.get(index));

        ViewUtils.setText(cell, R.id.row_name, playlistItem.title, true);
        // Until the download is complete the subtitle is replaced by the downloading text.
        String state = playlistItem.isDownloadComplete() ? playlistItem.getSubtitle()
                : getContext().getString(R.string.downloads_downloading);
        ViewUtils.setText(cell, R.id.row_alt, state, true);

        ImageView thumbnail = cell.findViewById(R.id.row_thumbnail);
        String art = playlistItem.getAlbumArtSource();
        // Clears any stale art first; items without art keep an empty thumbnail.
        thumbnail.setImageDrawable(null);
        if (art != null) {
            ImageRequests.load(art, imageLoader).override(getThumbnailWidth(), getThumbnailHeight()).into(thumbnail);
        }
    }

    /** The action mode of selected rows: its title counts them, its delete item removes them. */
    private class DeleteMode implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.downloads_editmode, menu);
            // Runs prepare right away so the title shows the count when the mode first appears.
            return onPrepareActionMode(mode, menu);
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            mode.setTitle(getContext().getString(R.string.downloads_selected, getSelectedCount()));
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.menuitem_delete) {
                deleteSelected();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // When the mode closes by other means (for example the back key), this clears the
            // selection; when exitEditMode itself finished it, actionMode is already null, so this
            // does not loop.
            exitEditMode();
        }
    }
}
