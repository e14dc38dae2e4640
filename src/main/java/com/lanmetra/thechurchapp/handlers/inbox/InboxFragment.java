package com.lanmetra.thechurchapp.handlers.inbox;

import android.view.View;
import android.widget.Button;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.table.TableFragment;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.PushUtil;


import com.lanmetra.util.images.FragmentImageLoader;

public class InboxFragment extends TableFragment
{
	private InboxAdapter adapter = null;
	private InboxHandler inboxHandler = null;

	// **************************************************************************
	// Constructors

	public InboxFragment() {
		super();
	}

	public InboxFragment(NavigationHandler navigationHandler) {
		super(navigationHandler);
		this.inboxHandler = (InboxHandler)navigationHandler;
	}

	// **************************************************************************
	// Overridden

	@Override
	protected int getErrorLayoutResourceId(ActionHandler.FeedError error) {
		switch (error) {
		case DISABLED:
			return R.layout.inbox_error_disabled;
		case EMPTY:
			return R.layout.inbox_error_empty;
		default:
			return super.getErrorLayoutResourceId(error);
			}
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.inbox;
	}
	
	@Override
	public int getRowLayoutResourceId() {
		return R.layout.inbox_row;
	}
	
	@Override
	public void initializeContent()
	{
		if (inboxHandler != null) {
			InboxHandler.loadSavedReadTime();
			}

		super.initializeContent();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		adapter = null;
	}

	public void refreshList() {
		adapter.setHeader(inboxHandler.header);
		adapter.setItems(inboxHandler.tableRows);
	}
	
	@Override
	protected void setupTableRowAdapter()
	{
		if (inboxHandler.tableRows != null)
		{
			if (DeviceUtil.isTablet(getActivity())) {
				adapter = null;
			}

			if (adapter != null) {
				adapter.setHeader(inboxHandler.header);
				adapter.setItems(inboxHandler.tableRows);
			}
			else {
				adapter = new InboxAdapter(getActivity(), this, FragmentImageLoader.with(this), getRowLayoutResourceId(), inboxHandler);
			}
			setRecyclerViewAdapter(adapter);
		}
	}
	
	@Override
	protected boolean shouldLoadDataOnResume()
	{
		boolean shouldLoad = super.shouldLoadDataOnResume();
		if (shouldLoad) {
			return true;
		}
		
		return inboxHandler != null
				&& inboxHandler.inboxEnabled != PushUtil.isEnabled();
	}

	@Override
	protected boolean updateErrorView(ActionHandler.FeedError error)
	{
		boolean isErrorShowing = super.updateErrorView(error);
		if (isErrorShowing && error == ActionHandler.FeedError.DISABLED)
		{
			Button button = (Button)errorView.findViewById(R.id.edit_settings_button);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NavigationHandler.CreateHandler("settings", inboxHandler.settingsUrl)
							.navigate(getActivity());
					}
				});
			if (inboxHandler == null || inboxHandler.settingsUrl == null) {
				button.setVisibility(View.GONE);
			}
		}
		return isErrorShowing;
	}
}
