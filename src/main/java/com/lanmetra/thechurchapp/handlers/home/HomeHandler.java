/*
 * Opens MainActivity for the root application instance's app key. The clear-top and single-top
 * flags close the screens above an existing MainActivity and reuse it instead of adding another.
 * hasData is always true, so there is nothing to load first.
 */
package com.lanmetra.thechurchapp.handlers.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.ApplicationInstance;

/**
 * "home": back to the main tabs of the root app, closing the screens above them.
 */
public class HomeHandler extends NavigationHandler {

    public static final String JSON_VALUE = "home";

    public HomeHandler() {
        type = HandlerType.Home;
        handlerName = JSON_VALUE;
    }

    @Override
    public void navigate(Context context, int errorMessageId, int flags) {
        // Mirrors the base navigate: a context that is not an Activity also needs a new task.
        // errorMessageId is never used here.
        int taskFlags = context instanceof Activity ? 0 : Intent.FLAG_ACTIVITY_NEW_TASK;
        MainActivity.start(ApplicationInstance.getRootInstance().getAppKey(), context,
                flags | taskFlags | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    }

    @Override
    public boolean hasData() {
        return true;
    }
}
