package com.lanmetra.thechurchapp.handlers.inbox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.AppApi;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;
import com.lanmetra.thechurchapp.handlers.table.TableRow;
import com.lanmetra.util.ActivityNavigator;
import com.lanmetra.util.PushUtil;
import com.lanmetra.util.StringUtils;

import com.lanmetra.util.http.HttpConnectionOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class InboxHandler extends TableHandler
{
	private static final String TAG = "InboxHandler";

	// **************************************************************************
	// Constructor

	public InboxHandler() {
		super();
		type = HandlerType.Inbox;
		handlerName = "inbox";
	}

	// **************************************************************************
	// Public

	public static long getLastReadTime() {
		return lastReadTime;
	}
	
	public static void loadSavedReadTime()
	{
		SharedPreferences prefs = TheChurchApp.getDefaultPreferences();
		lastReadTime = prefs.getLong(INBOX_LAST_READ_TIME_KEY, 0);
	}
	
	public static void saveReadTime()
	{
		lastReadTime = ActivityNavigator.now().getTime();
		SharedPreferences.Editor editor = TheChurchApp.getDefaultPreferences().edit();
		editor.putLong(INBOX_LAST_READ_TIME_KEY, lastReadTime);
		editor.commit();
	}
	
	@Override
	public void FeedLoaded(String content, int statusCode, Map<String, String> headers, boolean isExpired) {
		if (pageCount == INITIAL_PAGE_COUNT) {
			super.FeedLoaded(content, statusCode, headers, isExpired);
		}
		else
		{
			safeParseJson(content);
			InboxFragment fragment = (InboxFragment)getFragment();
			if (fragment != null && fragment.getView() != null) {
				fragment.refreshList();
			}
		}
	}

	@Override
	public HandlerFragment getFragment()
	{
		if (fragment == null) {
			fragment = new InboxFragment(this);
		}
		return fragment;
	}
	
	// Adds JSON to http connection options in order to get the desired page.
	@Override
	public HttpConnectionOptions getHttpURLConnectionOptions(Uri url)
	{
		HttpConnectionOptions connectionOptions = super.getHttpURLConnectionOptions(url);
		
		connectionOptions.contentType = "application/json";
		String bodyString = String.format(Locale.US, "{\"items\":{\"page\":%d}}", pageCount);
		connectionOptions.body = bodyString.getBytes();

		return connectionOptions;
	}

	@Override
	public Intent getIntent(Context context)
	{
		Intent intent = super.getIntent(context);
		if (intent != null) {
			intent.putExtra("suppress_custom_back_navigation", true);
		}
		return intent;
	}
	
	@Override
	public Class<?> getTargetActivityClass() {
		return InboxActivity.class;
	}

	@Override
	public boolean loadData()
	{
		// Ensure that push is enabled
		inboxEnabled = PushUtil.isEnabled();
		if (!inboxEnabled)
		{
			getFragment().showError(ActionHandler.FeedError.DISABLED);
			return false;
		}

		// A new load starts again at the first page; a loaded inbox keeps the pages it has.
		if (!hasData()) {
			pageCount = INITIAL_PAGE_COUNT;
		}
		return super.loadData(getFeedSource());
	}
	
	@Override
	public void loadDataFailed(ActionHandler.FeedError error) {
		if (pageCount == INITIAL_PAGE_COUNT) {
			super.loadDataFailed(error);
		}
	}
	
	public void loadMore()
	{
		pageCount++;
		AppApi.getInstance().fetchFeedWithOptions(getFeedSource(), getHandlerName(), this, getHttpURLConnectionOptions());
	}
	
	@Override
	protected void onParseCompleted()
	{
		if (tableRows == null || tableRows.size() <= 0) {
			getFragment().showError(ActionHandler.FeedError.EMPTY);
			}
		else {
			super.onParseCompleted();
		}
	}
	
	@Override
	public boolean parseJson(String json)
	{
		List<TableRow> existingRows = new ArrayList<>();
		if (StringUtils.isNotEmpty(tableRows)) {
			existingRows.addAll(tableRows);
			}

		tableRows = null;
		boolean successfulParse = super.parseJson(json);
		if (successfulParse)
		{
			canLoadMore = StringUtils.isNotEmpty(tableRows);
			if (tableRows != null) {
				existingRows.addAll(tableRows);
			}
		}
		tableRows = existingRows;

		return successfulParse;
	}

	@Override
	public void readFromParcel(Parcel in)
	{
		super.readFromParcel(in);
		settingsUrl = in.readString();
	}
	
	@Override
	public void resetFragment() {
		fragment = null;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeString(settingsUrl);
	}

	// **************************************************************************
	// Fields

	public boolean inboxEnabled = false;
	public boolean canLoadMore = false;
	@Expose
	public String settingsUrl = null;
	public static final String JSON_VALUE = "inbox";
	private static final int INITIAL_PAGE_COUNT = 1;
	private static final String INBOX_LAST_READ_TIME_KEY = "inbox_last_read_time";
	private static long lastReadTime;
	private int pageCount = INITIAL_PAGE_COUNT;
	protected HandlerFragment fragment = null;
}
