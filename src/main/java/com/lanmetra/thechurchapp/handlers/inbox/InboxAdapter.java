package com.lanmetra.thechurchapp.handlers.inbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.handlers.table.BaseTableAdapter;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.util.TimeFormatUtil;
import com.lanmetra.util.ViewUtils;

import java.lang.ref.WeakReference;
import java.net.URL;


import com.lanmetra.util.images.ImageLoader;
import com.lanmetra.util.images.ImageRequests;

public class InboxAdapter extends BaseTableAdapter
{
	private TableHandler tableHandler;
	
	// **************************************************************************
	// Constructors

	public InboxAdapter(Context context, View.OnClickListener onClickListener, ImageLoader imageLoader, int resourceId, TableHandler tableHandler) {
		super(context, onClickListener, imageLoader, resourceId, tableHandler.tableRows, tableHandler.header);
		this.tableHandler = tableHandler;
	}

	@Override
	protected void bindFooterView(View v)
	{
		final Button showMoreButton = v.findViewById(R.id.show_more_button);
		final ProgressBar loadingProgressBar = (ProgressBar)v.findViewById(R.id.show_more_loading);
		
		ViewUtils.setVisibility(loadingProgressBar, false, View.INVISIBLE, false);
		ViewUtils.setVisibility(showMoreButton, true, View.GONE, false);
		
		if (tableHandler instanceof InboxHandler)
		{
			final WeakReference<Context> contextRef = new WeakReference(getContext());
			final WeakReference<InboxHandler> handlerRef = new WeakReference((InboxHandler)tableHandler);
			showMoreButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Context context = contextRef.get();
					InboxHandler handler = handlerRef.get();
					
					if (handler != null) {
						handler.loadMore();
					}

					if (context != null)
					{
						ViewUtils.animateVisibility(showMoreButton, false, context);
						ViewUtils.animateVisibility(loadingProgressBar, true, context);
					}
				}
			});
		}
	}
	
	@Override
	protected void bindItemView(int position, View v, Object item)
	{
		super.bindItemView(position, v, item);
		
		if (!(item instanceof TableRow)) {
			return;
		}
		TableRow row = (TableRow)item;
		
		ImageView iconView = v.findViewById(R.id.title_icon);
		if (iconView != null)
		{
			int iconSize = getContext().getResources().getDimensionPixelSize(R.dimen.inbox_icon_size_small);
			URL iconUrl = row.getOptimalUrl(iconSize, iconSize, "title");
			if (iconUrl != null) {
				ImageRequests.load(iconUrl.toString(), imageLoader)
						.into(iconView);
			}
			ViewUtils.setVisible(iconView, iconUrl != null);
		}
		
		TextView rowName = v.findViewById(R.id.row_name);
		if (rowName != null)
		{
			long rowReadTime = row.getDate() != null
					? row.getDate().getTime()
					: 0;
					long lastReadTime = InboxHandler.getLastReadTime(); 
			boolean unread = (lastReadTime <= 0 || lastReadTime < rowReadTime) ? true : false;
			TextViewCompat.setTextAppearance(rowName, unread
					? R.style.InboxRowTitle_Unread
					: R.style.InboxRowTitle);
			rowName.setMaxLines(row.getDate() != null && row.getAlternative() != null ? 2 : 3);
		}

		ViewUtils.setText(v, R.id.row_date, TimeFormatUtil.formatDateTime(row.getDate(), true), true);
	}

	@Override
	protected View createFooterView(ViewGroup parent) {
		return LayoutInflater.from(getContext()).inflate(R.layout.inbox_list_footer, parent, false);
	}

	@Override
	protected boolean footerViewEnabled()
	{
		if (tableHandler instanceof InboxHandler) {
			return ((InboxHandler)tableHandler).canLoadMore;
		}
		return false;
	}
	
	@Override
	protected int getThumbnailWidth() {
		return getDimensionPixelSize(R.dimen.inbox_row_thumbnail_width);
	}

	@Override
	protected int getThumbnailHeight() {
		return getDimensionPixelSize(R.dimen.inbox_row_thumbnail_width);
	}

	@Override
	protected boolean hasThumbnails() {
		return true;
	}
	
	@Override
	protected void bindThumbnail(int position, View v, ImageView thumbnail, ImageSet.ImageSpec spec, boolean showContainer)
	{
		super.bindThumbnail(position, v, thumbnail, spec, showContainer);
		
		View itemIndicator = v.findViewById(R.id.inbox_item_indicator);
		ViewUtils.setVisible(itemIndicator, showContainer);
	}
}
