package com.lanmetra.thechurchapp.handlers.notes;

import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

/** A user's note ("note"): its feed, and its id on the notes server ("sapId"). */
public class NoteHandler extends NavigationHandler
{
	/**
	 * Not written by NavigationHandler.writeToParcel, which this class doesn't override.
	 */
	@Expose
	public String sapId;
}
