package com.lanmetra.thechurchapp.handlers.inbox;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.util.ColorUtil;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.TimeFormatUtil;
import com.lanmetra.util.BackgroundImages;
import com.lanmetra.util.ViewUtils;

import java.net.URL;
import java.util.List;


import com.lanmetra.util.images.FragmentImageLoader;
import com.lanmetra.util.images.ImageRequests;

public class InboxDetailFragment extends HandlerFragment
{
	private InboxDetailHandler inboxDetailHandler = null;

    // **************************************************************************
    // Constructors

    public InboxDetailFragment() {
    	super();
    }
    
	public InboxDetailFragment(NavigationHandler navigationHandler)
	{
		super(navigationHandler);
		inboxDetailHandler = (InboxDetailHandler)this.handler;
	}
	
    // **************************************************************************
    // Public
    
    @Override
    public int getBackgroundResourceId() {
    	return R.color.white;
    }
    
	@Override
	public int getLayoutResourceId() {
		return R.layout.inbox_detail;
	}
	
	@Override
	public void initializeContent()
	{
		if (contentRootView == null) {
			return;
		}

		InboxHandler.saveReadTime();
		
		setupPosterImage();
		setupTitleImage();
		
		// Title
		ViewUtils.setText(contentRootView, R.id.inbox_detail_text, inboxDetailHandler.title, true);
		
		// Setup detail button
		setupDetailButton();

		// More information
		ViewUtils.setHtmlText(contentRootView, R.id.inbox_detail_more_information, inboxDetailHandler.description, true);
		
		// Subtitle
		ViewUtils.setText(contentRootView, R.id.inbox_detail_channel, inboxDetailHandler.subtitle, true);
		
		// Date
		ViewUtils.setText(contentRootView, R.id.inbox_detail_date, TimeFormatUtil.formatDateTime(inboxDetailHandler.date, true), true);
		
		showContent();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = super.onCreateView(inflater, container, savedInstanceState);
		setBackgroundResource(getBackgroundResourceId());
		return view;
	}

	// **************************************************************************
	// Private
	
	private void setupDetailButton()
	{
		List<NavigationItem> buttons = inboxDetailHandler.getButtons(0);
		final NavigationItem buttonItem = buttons != null && !buttons.isEmpty()
				? buttons.get(0)
				: null;
		
		// Detail button
		Button detailButton = (Button)findViewById(R.id.inbox_detail_button);
		if (buttonItem != null)
		{
			detailButton.setText(buttonItem.getName());
			detailButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					NavigationHandler.navigateOrShowError(buttonItem.getNavigationHandler(), getActivity());
					}
				});
			}
		else {
			detailButton.setVisibility(View.GONE);
		}
	}

	private void setupPosterImage() {
		if (inboxDetailHandler.images == null) {
			return;
		}
		
		int dimenPadding = (int)(getResources().getDimension(R.dimen.inbox_detail_poster_margin_horizontal) * 2);
		DisplayMetrics metrics = DeviceUtil.getDisplayMetrics();
		int posterWidth = metrics.widthPixels - dimenPadding;
		int posterHeight = (int)(posterWidth * .5625f);
		ImageSet.ImageSpec imageSpec = inboxDetailHandler.images.getOptimalImageSpec(posterWidth, 0, null);
		if (imageSpec == null) {
			return;
		}

		ViewGroup posterContainer = (ViewGroup)findViewById(R.id.inbox_detail_poster_container);
		ViewGroup.LayoutParams containerParams = posterContainer.getLayoutParams();
		containerParams.height = posterHeight;
		posterContainer.setLayoutParams(containerParams);
		
		ViewGroup posterContent = (ViewGroup)findViewById(R.id.inbox_detail_poster_content);
		ViewGroup.LayoutParams contentParams = posterContent.getLayoutParams();
		contentParams.width = posterWidth;
		posterContent.setLayoutParams(contentParams);
		
		BackgroundImages.load(FragmentImageLoader.with(this), contentRootView, posterWidth, posterHeight);
		
		if (imageSpec.url != null)
		{
			ImageView poster = (ImageView)findViewById(R.id.poster_image);
			ImageRequests.load(imageSpec.url.toString(), FragmentImageLoader.with(this))
					.into(poster);
			}
		if (imageSpec.color != null) {
			posterContainer.setBackgroundColor(ColorUtil.parseColorOrDefault(imageSpec.color));
		}
	}
	
	private void setupTitleImage() {
		ImageView iconView = (ImageView)findViewById(R.id.title_icon);
		if (iconView != null)
		{
			int iconSize = TheChurchApp.getAppContext().getResources().getDimensionPixelSize(R.dimen.inbox_icon_size_small);
			URL iconUrl = inboxDetailHandler.images != null
					? inboxDetailHandler.images.getOptimalUrl(iconSize, iconSize, "title")
					: null;
			if (iconUrl != null)
			{
				ImageRequests.load(iconUrl.toString(), FragmentImageLoader.with(this))
						.into(iconView);
				}
			ViewUtils.setVisible(iconView, iconUrl != null);
			}
	}

}
