package com.lanmetra.thechurchapp.handlers.notes;

import com.lanmetra.thechurchapp.api.AsyncDataUploader;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;

/**
 * Follows the delete of a note: the note's handler forgets what it loaded, so the deleted note is
 * read again from the server, not shown from its old data.
 */
public class NoteDeleteTask extends Thread
{
	private final NoteHandler noteHandler;
	private final AsyncDataUploader.UploadItem uploadItem;

	public NoteDeleteTask(NoteHandler noteHandler, AsyncDataUploader.UploadItem uploadItem)
	{
		this.noteHandler = noteHandler;
		this.uploadItem = uploadItem;
	}

	@Override
	public void run()
	{
		// Locking the handler means threads that also lock it see the cleared data and the
		// INVALIDATED state together, never one without the other.
		synchronized (noteHandler) {
			noteHandler.clearData();
			noteHandler.dataState = ActionHandler.DataState.INVALIDATED;
		}
	}
}
