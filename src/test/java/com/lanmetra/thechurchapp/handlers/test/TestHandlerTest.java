/*
 * Checks that navigating a "test" action handler logs the expected module commands. It builds the
 * handler from a one-entry JSON action array, navigates from a throwaway Robolectric activity and
 * searches the captured log messages.
 */
package com.lanmetra.thechurchapp.handlers.test;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TestHandlerTest {

    /**
     * Clears the shadow log first so the result holds only the messages logged by this navigation,
     * one message per line.
     */
    private static String run(String name) {
        ShadowLog.clear();
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ((NavigationHandler) ActionHandler.CreateHandler("[{\"handler\":\"test\",\"name\":\"" + name + "\"}]")).navigate(from);
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    @Test
    public void sentryTestsSendTheirModuleCommands() {
        assertTrue(run("sentry_crash").contains("crash=true"));
        String error = run("sentry_error");
        assertTrue(error, error.contains("error=test_error") && error.contains("appKey=2B67BG"));
        // An unrecognised name logs nothing that mentions the module.
        assertTrue(!run("other").contains("sentry"));
    }
}
