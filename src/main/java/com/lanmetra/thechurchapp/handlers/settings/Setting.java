package com.lanmetra.thechurchapp.handlers.settings;

import android.content.SharedPreferences;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.TheChurchApp;

/**
 * One setting of a settings row: its key, the app it belongs to and what it controls. The value a
 * user gives is kept in the default preferences under the app and key, and replaces the feed's
 * value when the setting is read again.
 */
public class Setting
{
	public enum FeatureType
	{
		/** The push switch of an app: on, the other settings are enabled. */
		@SerializedName("master") MASTER
	}

	@Expose
	public String key;
	@Expose
	public String appKey;
	@Expose
	public FeatureType featureType;

	public GsonBuilder createBaseGsonBuilder()
	{
		return new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
	}

	public GsonBuilder createGsonBuilder()
	{
		return createBaseGsonBuilder();
	}

	protected String getPreferenceKey()
	{
		// e.g. appKey "news" with key "alerts" gives "setting_news_alerts"; without an appKey,
		// "setting_alerts".
		return "setting_" + (appKey != null ? appKey + "_" : "") + key;
	}

	/** Takes the value last saved for this key, if any. */
	public void applySavedValue()
	{
		SharedPreferences preferences = TheChurchApp.getDefaultPreferences();
		// A setting without a key is never read or saved.
		if (key != null && preferences.contains(getPreferenceKey()))
		{
			readValue(preferences, getPreferenceKey());
		}
	}

	public void saveValue()
	{
		if (key == null) return;
		SharedPreferences.Editor editor = TheChurchApp.getDefaultPreferences().edit();
		writeValue(editor, getPreferenceKey());
		// apply writes in the background, unlike the playlist's commit.
		editor.apply();
	}

	/**
	 * The base class holds no value; subclasses read and write their own type.
	 */
	protected void readValue(SharedPreferences preferences, String preferenceKey)
	{
	}

	protected void writeValue(SharedPreferences.Editor editor, String preferenceKey)
	{
	}
}
