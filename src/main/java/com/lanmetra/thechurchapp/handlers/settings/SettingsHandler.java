package com.lanmetra.thechurchapp.handlers.settings;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.handlers.app.AppHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.PushUtil;

import java.util.Collections;
import java.util.List;

/**
 * The settings screen ("settings") over a feed of rows: {"header":{…}, "items":[{"title":…,
 * "style":"sectionHeader"}, {"title":…, "setting":{"key":…, "type":"bool|string", "value":…,
 * "featureType":"master", "appKey":…}}, {"settings":[…]}, …]}. The master switch turns push on
 * for its app; the other settings are enabled while it is on.
 */
public class SettingsHandler extends NavigationHandler
{
	public static final String JSON_VALUE = "settings";

	@Expose
	@SerializedName("items")
	public List<SettingsRow> tableRows;

	/** Whether push was on when the settings were read. */
	public boolean isPushNotificationsEnabled = false;
	/** Whether the settings other than the master switch can be changed. */
	public boolean itemsEnabled = true;

	private HandlerFragment fragment;

	public SettingsHandler()
	{
		type = HandlerType.Settings;
	}

	@Override
	public GsonBuilder createBaseGsonBuilder()
	{
		return super.createBaseGsonBuilder().registerTypeAdapterFactory(SettingsRowAdapter.FACTORY);
	}

	@Override
	public HandlerFragment getFragment()
	{
		// Created once and reused until resetFragment clears it.
		if (fragment == null) {
			fragment = new SettingsFragment(this);
		}
		return fragment;
	}

	@Override
	public void resetFragment()
	{
		fragment = null;
	}

	@Override
	public Class<?> getTargetActivityClass()
	{
		return SettingsActivity.class;
	}

	@Override
	public void clearData()
	{
		super.clearData();
		tableRows = null;
	}

	@Override
	protected void onParseCompleted()
	{
		// An empty or missing list fails the load with EMPTY before the push state is read.
		if (tableRows == null || tableRows.isEmpty()) {
			loadDataFailed(FeedError.EMPTY);
			return;
		}
		// Null rows are removed, so later loops over tableRows need no null checks.
		tableRows.removeAll(Collections.singleton((SettingsRow) null));
		BooleanSetting master = getMasterSetting();
		isPushNotificationsEnabled = PushUtil.isEnabled();
		// Without a master switch, everything is enabled. Otherwise push must be on and the master
		// on: push off with the master on still disables the rows.
		itemsEnabled = master == null || (isPushNotificationsEnabled && master.getBooleanValue());
		super.onParseCompleted();
	}

	private BooleanSetting getMasterSetting()
	{
		if (tableRows != null) {
			for (SettingsRow row : tableRows) {
				// The first boolean master setting wins.
				if (row.setting instanceof BooleanSetting && row.setting.featureType == Setting.FeatureType.MASTER) {
					return (BooleanSetting) row.setting;
				}
			}
		}
		return null;
	}

	/** The app whose push the master switch turns on: the one it names, else the current one. */
	public AppHandler getAssociatedAppHandler()
	{
		BooleanSetting master = getMasterSetting();
		String appKey = master != null ? master.appKey : null;
		// Falls back to the current app when no app key is named or no instance exists for it.
		return appKey != null && ApplicationInstance.hasInstanceForKey(appKey)
				? ApplicationInstance.getInstance(appKey)
				: ApplicationInstance.getCurrentInstance();
	}

	/** Keeps every setting's value for the next time the settings are read. */
	public void saveSettings()
	{
		if (tableRows == null) return;
		for (SettingsRow row : tableRows) {
			if (row.settings != null) {
				// saveValue skips settings without a key.
				for (Setting setting : row.settings) {
					setting.saveValue();
				}
			}
		}
	}
}
