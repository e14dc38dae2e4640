package com.lanmetra.thechurchapp.handlers.inbox;

import android.os.Bundle;

import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;

public class InboxActivity extends FragmentHostActivity
{
	private void initHandler()
	{
		InboxHandler handler = new InboxHandler();
		navigationHandler = handler;
		HandlerFragment fragment = handler.getFragment();
		handler.loadData();
		showFragment(fragment);
	}

	// ******************************************************************************
	// Overrides

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if (navigationHandler == null) {
			initHandler();
		}
	}
}
