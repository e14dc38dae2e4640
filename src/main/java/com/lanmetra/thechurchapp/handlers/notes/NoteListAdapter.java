/*
 * Gives the notes list long-press multi-selection, highlights selected rows and deletes them in
 * bulk. A long click flips the row's flag in the inherited selectionStates list, which is indexed
 * by adapter position. The first selection opens an action mode whose callback shows the selected
 * count and a delete menu item. Clearing the last selection, or closing the action mode, calls
 * exitEditMode. Deletion queues a DELETE upload for each selected row, removes the row at once,
 * starts a NoteDeleteTask for note rows, then flushes the upload queue and shows a toast. setItems
 * resets the flags whenever the row count changes.
 */
package com.lanmetra.thechurchapp.handlers.notes;

import android.content.Context;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.api.AsyncDataUploader;
import com.lanmetra.thechurchapp.handlers.inbox.InboxAdapter;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.widgets.FadingTextView;

import java.util.ArrayList;
import java.util.List;


import com.lanmetra.util.images.ImageLoader;

public class NoteListAdapter extends InboxAdapter implements View.OnLongClickListener
{
    public NoteListAdapter(Context context, View.OnClickListener clickListener, ImageLoader imageLoader, int layoutResId, TableHandler tableHandler)
    {
        super(context, clickListener, imageLoader, layoutResId, tableHandler);
        // One selection flag per row has to exist from the start, because updateRowBackground and
        // toggleSelection read the flags by position.
        resetSelectionStates(tableHandler.tableRows.size());
    }

    /**
     * Sets the selected colour on the row container or clears it, so a recycled view never keeps
     * another row's highlight; a row not found in the adapter counts as unselected.
     */
    private void updateRowBackground(View rowView, TableRow tableRow)
    {
        View container = rowView.findViewById(R.id.row_container);
        int rowPosition = getPosition(tableRow);
        // The position check runs before selectionStates.get, so a missing row (position -1) is
        // never used as an index.
        boolean selected = rowPosition >= 0 && selectionStates.get(rowPosition);
        if(container != null)
        {
            // Background resource 0 removes the highlight instead of setting a colour.
            container.setBackgroundResource(selected ? R.color.note_list_item_background_selected : 0);
        }
    }

    /**
     * Deletes every selected row: it sends a server DELETE through the upload queue, removes the
     * row locally without waiting for the server, and for note rows also runs a NoteDeleteTask
     * that is given the same upload item.
     */
    public void deleteSelected()
    {
        ArrayList<TableRow> selectedRows = new ArrayList<>();
        // All selected rows are collected before any removal, so removeItem cannot shift the
        // positions still to be read; walking from the last position puts the rows in descending
        // order.
        for(int i = selectionStates.size() - 1; i >= 0; i--)
        {
            if(selectionStates.get(i))
            {
                TableRow tableRow = (TableRow) getItem(i);
                selectedRows.add(tableRow);
            }
        }

        for(TableRow selectedRow : selectedRows)
        {
            AsyncDataUploader.UploadItem uploadItem = new AsyncDataUploader.UploadItem();
            uploadItem.authProviderId = selectedRow.getHandler().authProviderId;
            uploadItem.feedSource = selectedRow.getHandler().getFeedSource();
            uploadItem.method = "DELETE";
            // Note rows are deleted by their sapId; any other handler falls back to its feed
            // source as the item id.
            uploadItem.itemId = selectedRow.getHandler() instanceof NoteHandler ?
                                ((NoteHandler) selectedRow.getHandler()).sapId :
                                uploadItem.feedSource;
            uploadItem.transmitNow = true;
            AsyncDataUploader.getInstance().queueItem(uploadItem);

            removeItem(selectedRow);

            if (selectedRow.getHandler() instanceof NoteHandler)
            {
                NoteDeleteTask deleteTask = new NoteDeleteTask((NoteHandler) selectedRow.getHandler(), uploadItem);
                deleteTask.start();
            }
        }
        // Called once after the loop, so every queued DELETE is sent together.
        AsyncDataUploader.transmitQueuedItems();

        Resources res = getContext().getResources();
        int selectedCount = selectedRows.size();
        String toastString = null;
        // Zero selected gives no toast; one uses the singular string; for example three selected
        // formats notes_delete_multiple with 3.
        if(selectedCount == 1) toastString = res.getString(R.string.notes_delete_one);
        else if(selectedCount > 1) toastString = String.format(res.getString(R.string.notes_delete_multiple), selectedCount);
        if(toastString != null) Toast.makeText(getContext(), toastString, Toast.LENGTH_SHORT).show();
    }

    /**
     * Flips the selection of the row whose tag is its TableRow, repaints its background, and
     * opens, refreshes or leaves the action mode to match the new count.
     */
    public void toggleSelection(View rowView)
    {
        if(rowView != null && rowView.getTag() != null)
        {
            TableRow tableRow = (TableRow) rowView.getTag();
            int rowPosition = getPosition(tableRow);
            // Skips tags whose row is no longer in the adapter or lies beyond the flag list, which
            // can happen while a list change is still being applied.
            if(rowPosition >= 0 && rowPosition < selectionStates.size())
            {
                selectionStates.set(rowPosition, !selectionStates.get(rowPosition));
                updateRowBackground(rowView, tableRow);

                if(getSelectedCount() > 0)
                {
                    //still in edit mode
                    if(actionMode == null && getContext() instanceof FragmentHostActivity)
                    {
                        // The action mode can only be started from a FragmentHostActivity; after
                        // it opens, later toggles invalidate it, which calls onPrepareActionMode
                        // and updates the count in the title.
                        ActionModeCallback actionModeCallback = new ActionModeCallback(this);
                        actionMode = ((FragmentHostActivity) getContext()).beginActionMode(actionModeCallback);
                    }
                    else if(actionMode != null)
                    {
                        actionMode.invalidate();
                    }
                }
                else
                {
                    // Deselecting the last row leaves edit mode.
                    exitEditMode();
                }
            }
        }
    }

    @Override
    protected void bindItemView(int position, View convertView, Object item)
    {
        super.bindItemView(position, convertView, item);
        // Views are recycled, so the long-click listener is attached on every bind.
        convertView.setOnLongClickListener(this);

        if(!(item instanceof TableRow)) return;
        TableRow tableRow = (TableRow) item;

        // The background is worked out again on every bind because the recycled view may still
        // show another row's highlight.
        updateRowBackground(convertView, tableRow);

        // STYLE THE TEXT VIEWS WITH THE APPROPRIATE STYLE VALUES
        TextView nameView = (TextView) convertView.findViewById(R.id.row_name);
        if(nameView != null)
        {
            ViewUtils.applyStyle(nameView, R.style.NoteListRowTitle);
            nameView.setSingleLine();
        }

        TextView altView = (TextView) convertView.findViewById(R.id.row_alt);
        if(altView != null)
        {
            ViewUtils.applyStyle(altView, R.style.NoteListRowAlt);
            // Alt text may use 3 lines, or only 2 when the row also shows a name and a date; for
            // example, a row with no date gets 3.
            int maxLines = StringUtils.isNotEmpty(tableRow.getName()) && tableRow.getDate() != null ? 2 : 3;
            altView.setSingleLine(false);
            altView.setMaxLines(maxLines);
        }

        ViewUtils.applyStyle(convertView.findViewById(R.id.row_date), R.style.NoteListRowDate);
    }

    @Override
    public boolean onLongClick(View v)
    {
        toggleSelection(v);
        // Returning true consumes the long press, so the normal click does not also fire after it.
        return true;
    }

    @Override
    protected int getThumbnailWidth()
    {
        return getDimensionPixelSize(R.dimen.notes_row_thumbnail_width);
    }

    @Override
    protected int getThumbnailHeight()
    {
        return getDimensionPixelSize(R.dimen.notes_row_thumbnail_width);
    }

    /**
     * Drives the edit-mode action bar: a custom title with the selected count, and a menu whose
     * delete item calls deleteSelected on the adapter.
     */
    private class ActionModeCallback implements ActionMode.Callback
    {
        private NoteListAdapter adapter;

        public ActionModeCallback(NoteListAdapter adapter)
        {
            this.adapter = adapter;
        }

        private void updateTitle(ActionMode mode)
        {
            // The custom view is set in onCreateActionMode; the null check covers a mode that has
            // none.
            FadingTextView fadingTextView = (FadingTextView) mode.getCustomView();
            if(fadingTextView != null)
            {
                // With two rows selected, the title reads "2 Selected".
                String title = String.format("%d Selected", adapter.getSelectedCount());
                fadingTextView.setText(title);
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // Closing the action mode, for example with back, also clears edit mode in the
            // adapter.
            adapter.exitEditMode();
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            // The fading title view is installed before the first updateTitle, so that call finds
            // a custom view to write to.
            FadingTextView fadingTextView = (FadingTextView) ViewUtils.inflate(R.layout.actionbar_fading_title, null, getContext());
            mode.setCustomView(fadingTextView);
            MenuInflater menuInflater = mode.getMenuInflater();
            menuInflater.inflate(R.menu.note_list_editmode, menu);
            updateTitle(mode);
            // Returning true lets the action mode start.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {
            updateTitle(mode);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            if(item.getItemId() == R.id.menuitem_delete)
            {
                adapter.deleteSelected();
                return true;
            }
            // Only the delete item is handled here; false leaves other items unhandled.
            return false;
        }
    }

    @Override
    public void setItems(List items, boolean reset)
    {
        // Flags are reset only when the row count changes. For example, going from 5 rows to 4
        // clears every selection and leaves edit mode, while a list of the same size keeps its
        // flags.
        if(items != null && selectionStates.size() != items.size())
        {
            resetSelectionStates(items.size());
            exitEditMode();
        }
        super.setItems(items, reset);
    }
}
