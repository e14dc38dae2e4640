/*
 * A text setting whose feed "value" is replaced by saved preference text when that key exists.
 */
package com.lanmetra.thechurchapp.handlers.settings;

import android.content.SharedPreferences;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A text setting ("type": "string"). */
public class StringSetting extends Setting
{
	@Expose
	@SerializedName("value")
	private String stringValue;

	public String getStringValue()
	{
		return stringValue;
	}

	public void setStringValue(String value)
	{
		stringValue = value;
	}

	@Override
	protected void readValue(SharedPreferences preferences, String preferenceKey)
	{
		// The current value is the default, so a missing key keeps the feed's text.
		stringValue = preferences.getString(preferenceKey, stringValue);
	}

	@Override
	protected void writeValue(SharedPreferences.Editor editor, String preferenceKey)
	{
		editor.putString(preferenceKey, stringValue);
	}
}
