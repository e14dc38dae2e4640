/*
 * Shows a settings handler's rows in a list with the settings row layout, keeping one adapter
 * across content reloads. A row tap flips its switch through the adapter when the switch is
 * enabled, or opens the row's handler on navigation rows; the handler saves every value whenever
 * the screen pauses.
 */
package com.lanmetra.thechurchapp.handlers.settings;

import android.annotation.SuppressLint;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.handlers.common.HandlerListFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

/**
 * The settings list: a tap on a switch row flips its switch, a tap on a navigation row opens its
 * handler. The values are kept when the screen pauses.
 */
public class SettingsFragment extends HandlerListFragment
{
	private SettingsAdapter adapter;

	public SettingsFragment()
	{
		super();
	}

	@SuppressLint("ValidFragment")
	public SettingsFragment(NavigationHandler handler)
	{
		super(handler);
	}

	@Override
	public int getRowLayoutResourceId()
	{
		return R.layout.settings_row;
	}

	@Override
	public void initializeContent()
	{
		super.initializeContent();
		SettingsHandler settingsHandler = (SettingsHandler) handler;
		// Without parsed rows nothing is set, and an adapter from an earlier load stays as it was.
		if (settingsHandler.tableRows == null) return;
		if (adapter != null) {
			// A reload passes the new header and rows to the existing adapter instead of building
			// another.
			adapter.setHeader(settingsHandler.header);
			adapter.setItems(settingsHandler.tableRows);
		} else {
			adapter = new SettingsAdapter(getActivity(), this, getRowLayoutResourceId(), settingsHandler);
		}
		setRecyclerViewAdapter(adapter);
	}

	@Override
	public void onClick(View rowView)
	{
		// A row view carries its SettingsRow as its tag; other views, or clicks canClickItem
		// refuses, are ignored.
		if (!canClickItem(rowView) || !(rowView.getTag() instanceof SettingsRow)) return;
		SettingsRow row = (SettingsRow) rowView.getTag();
		SwitchCompat toggle = rowView.findViewById(R.id.toggle_switch);
		if (toggle != null) {
			if (toggle.isEnabled()) {
				adapter.setToggleChecked(rowView, !toggle.isChecked());
			}
		} else if (row.style == SettingsRow.RowStyle.NAVIGATION && row.getHandler() != null) {
			NavigationHandler.navigateOrShowError(row.getHandler(), getActivity());
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		((SettingsHandler) handler).saveSettings();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Dropped so a recreated fragment builds a fresh adapter.
		adapter = null;
	}
}
