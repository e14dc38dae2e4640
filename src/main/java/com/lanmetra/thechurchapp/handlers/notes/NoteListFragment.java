/*
 * Shows the notes table with the inbox row layout through one NoteListAdapter, kept for the life
 * of the fragment. The first setup creates the adapter from the TableHandler. Later setups push
 * the handler's current header and rows into the existing adapter, and the adapter is dropped when
 * the fragment is destroyed.
 */
package com.lanmetra.thechurchapp.handlers.notes;

import android.annotation.SuppressLint;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.table.TableFragment;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;
import com.lanmetra.util.images.FragmentImageLoader;

/** The notes list: a long press selects notes, the action mode deletes them. */
public class NoteListFragment extends TableFragment
{
	private NoteListAdapter adapter;

	public NoteListFragment()
	{
		super();
	}

	@SuppressLint("ValidFragment")
	public NoteListFragment(NavigationHandler handler)
	{
		super(handler);
	}

	@Override
	public int getRowLayoutResourceId()
	{
		return R.layout.inbox_row;
	}

	@Override
	protected void setupTableRowAdapter()
	{
		TableHandler tableHandler = (TableHandler) handler;
		// Before the rows have loaded, no adapter is created or attached.
		if (tableHandler.tableRows == null) return;
		if (adapter != null) {
			adapter.setHeader(tableHandler.header);
			adapter.setItems(tableHandler.tableRows, true);
		} else {
			// On creation the adapter takes the header and rows from tableHandler itself, so no
			// separate setItems call is needed here.
			adapter = new NoteListAdapter(getActivity(), this, FragmentImageLoader.with(this), getRowLayoutResourceId(), tableHandler);
		}
		setRecyclerViewAdapter(adapter);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Dropping the adapter makes the next setup build a new one tied to the current activity.
		adapter = null;
	}
}
