/*
 * Navigation handler whose only behavior is to report DebugActivity as its target activity class.
 */
package com.lanmetra.thechurchapp.handlers.debug;

import com.lanmetra.thechurchapp.DebugActivity;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

public final class DebugHandler extends NavigationHandler {
    @Override
    public Class<?> getTargetActivityClass() {
        return DebugActivity.class;
    }
}
