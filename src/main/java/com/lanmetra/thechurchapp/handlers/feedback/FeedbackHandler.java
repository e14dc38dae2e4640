package com.lanmetra.thechurchapp.handlers.feedback;

import android.content.Context;

import com.lanmetra.thechurchapp.api.AppApi;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

/**
 * Opens the feedback page from the API's feedback URL in an external browser rather than showing
 * content itself; hasData returns true so no load step is ever needed.
 */
public class FeedbackHandler extends NavigationHandler{

	public FeedbackHandler(){
		super();
		this.type = HandlerType.Feedback;
		this.handlerName = "feedback";
	}

	@Override
	public boolean hasData() {
		return true;
	}
	
	@Override
	public void navigate(Context context, int errorMessageId, int flags) {
		// The error message and the flags are ignored; every navigation opens the same feedback
		// URL.
		NavigationHandler handler = NavigationHandler.CreateHandler("externalBrowser", AppApi.getFeedbackUrl());
		handler.navigate(context);
	}
}
