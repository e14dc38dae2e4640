package com.lanmetra.thechurchapp.api;

import com.lanmetra.thechurchapp.dataObjects.AppLoadContext;
import com.lanmetra.util.ApplicationInstance;

/**
 * Callback interface for notifying when application data has been loaded.
 */
public interface AppLoadListener {
	/**
	 * Implementations receive the instance that finished or failed loading, since the current
	 * instance can change while a load is pending.
	 */
	void onAppLoaded(ApplicationInstance appInstance);
	void onAppLoadFailed(ApplicationInstance appInstance, AppLoadContext context, Exception ex);
}
