/*
 * An on/off setting whose feed "value" is replaced by a saved preference when one exists under its
 * key.
 */
package com.lanmetra.thechurchapp.handlers.settings;

import android.content.SharedPreferences;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A setting that is on or off ("type": "bool", the default). */
public class BooleanSetting extends Setting
{
	@Expose
	@SerializedName("value")
	private boolean booleanValue;

	public boolean getBooleanValue()
	{
		return booleanValue;
	}

	public void setBooleanValue(boolean value)
	{
		booleanValue = value;
	}

	@Override
	protected void readValue(SharedPreferences preferences, String preferenceKey)
	{
		// The current value is the default, so a missing key keeps the feed's value.
		booleanValue = preferences.getBoolean(preferenceKey, booleanValue);
	}

	@Override
	protected void writeValue(SharedPreferences.Editor editor, String preferenceKey)
	{
		editor.putBoolean(preferenceKey, booleanValue);
	}
}
