/*
 * Presentation modes whose JSON spellings come from @SerializedName, e.g. "kitModal" maps to
 * KITMODAL.
 */
package com.lanmetra.thechurchapp.handlers.common;

import com.google.gson.annotations.SerializedName;

public enum PresentationStyle
{
	@SerializedName("default")
	DEFAULT,
	
	@SerializedName("kitModal")
	KITMODAL,
	
	@SerializedName("modal")
	MODAL
}
