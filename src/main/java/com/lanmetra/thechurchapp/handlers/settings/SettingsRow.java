/*
 * Settings table row read from JSON through its @Expose fields, holding either one setting or a
 * list of them. commonSetup first makes setting and settings agree, then derives a style when none
 * was given. Its Gson builder adds SettingAdapter.FACTORY so each setting is read as its proper
 * subclass.
 */
package com.lanmetra.thechurchapp.handlers.settings;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.handlers.table.TableRow;

import java.util.Arrays;
import java.util.List;

public class SettingsRow extends TableRow
{
	public enum RowStyle
	{
		NONE,
		/**
		 * The JSON value "sectionHeader" maps to HEADER.
		 */
		@SerializedName("sectionHeader") HEADER,
		INFO,
		NAVIGATION,
		SWITCH,
		TEXT_INPUT;
	}
	
	@Expose
	public RowStyle style = RowStyle.NONE;
	@Expose
	public java.util.List<Setting> settings;
	@Expose
	public Setting setting;
	@Expose
	public String sapPropertyKey;
	
	private void initSettings()
	{
		if (settings != null && settings.size() > 0)
		{
			// A non-empty list wins: its first item becomes the row's single setting, replacing
			// any setting read separately.
			setting = settings.get(0);
		}
		else
		{
			// single setting case
			if (setting != null)
			{
				// Arrays.asList gives a fixed-size one-element list.
				settings = Arrays.asList(setting);
			}
		}
	}
	
	private void initStyle()
	{
		// An explicit style is kept; otherwise sapPropertyKey gives INFO, a BooleanSetting SWITCH,
		// a StringSetting TEXT_INPUT, and anything else, including no setting, NAVIGATION.
		if (style != RowStyle.NONE) return;
		
		if (sapPropertyKey != null)
		{
			style = RowStyle.INFO;
		}
		else
		{
			if (setting instanceof BooleanSetting)
			{
				style = RowStyle.SWITCH;
			}
			else if (setting instanceof StringSetting)
			{
				style = RowStyle.TEXT_INPUT;
			}
			else
			{
				style = RowStyle.NAVIGATION;
			}
		}
	}
	
	public void commonSetup()
	{
		// Settings are normalized first so style inference sees a setting taken from the list.
		initSettings();
		initStyle();
	}
	
	@Override
	public GsonBuilder createBaseGsonBuilder()
	{
		GsonBuilder gsonBuilder = super.createBaseGsonBuilder();
		
		gsonBuilder.registerTypeAdapterFactory(SettingAdapter.FACTORY);
		
		return gsonBuilder;
	}
	
	/**
	 * Does no setup; SettingsRowAdapter.read calls commonSetup after Gson fills the fields.
	 */
	public SettingsRow()
	{
	}

	public SettingsRow(Setting setting)
	{
		this.setting = setting;
		commonSetup();
	}
}
