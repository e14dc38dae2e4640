package com.lanmetra.thechurchapp.handlers.notes;

import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;

/** The user's notes ("notes"): a table feed whose rows open "note" handlers. */
public class NoteListHandler extends TableHandler
{
	/**
	 * Kept apart from TableHandler's fragment, so this handler always gets a NoteListFragment
	 * until resetFragment.
	 */
	private HandlerFragment fragment;

	@Override
	public HandlerFragment getFragment()
	{
		if (fragment == null) {
			fragment = new NoteListFragment(this);
		}
		return fragment;
	}

	@Override
	public void resetFragment()
	{
		fragment = null;
	}
}
