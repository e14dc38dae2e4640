/*
 * Starts the app as the launcher does and checks the tab screen built from the content server
 * feeds, and what shows when no server answers. The helpers settle and showsText are reused by the
 * other tests. settle drains the main looper again and again while background loads post their
 * results to it, and showsText searches the view tree for visible text. After each test the root
 * ApplicationInstance is made current again.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanmetra.contentserver.ContentServer;
import com.lanmetra.util.ApplicationInstance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Lets the background loads finish and the main thread run their results, for 5 s at most. */
    public static void settle(java.util.function.BooleanSupplier done) {
        // The deadline is 5 seconds. The do-while runs at least one idle and one check, even when
        // the condition already holds.
        long end = System.currentTimeMillis() + 5000;
        do {
            // Background threads post their results to the main looper, so it has to be drained on
            // every round, not just once.
            shadowOf(Looper.getMainLooper()).idle();
            // A timeout returns without failing. Callers assert afterwards, and that assertion
            // reports the failure.
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early in the same way a timeout does.
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    static boolean showsText(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, so text on a hidden tab's screen
        // counts as not shown.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The text must match exactly, not as a substring. contentEquals also works when the text
        // holds spans.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @After
    public void backToTheRootApp() {
        ApplicationInstance.setCurrentInstance(null);
    }

    @Test
    public void launcherOpensTheTabsFromTheContentServer() throws Exception {
        ContentServer server = new ContentServer(Paths.get("stubs/content"), ContentServer.DEFAULT_PORT).start();
        try {
            // Without an intent the splash screen goes straight on to MainActivity, which is
            // popped from the started-activity queue next.
            Robolectric.buildActivity(SplashActivity.class).setup();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup().visible();
            Activity main = controller.get();
            BottomNavigationView tabs = main.findViewById(R.id.bottom_tabbar);
            settle(() -> showsText(main.getWindow().getDecorView(), "Sunday Service"));
            Menu menu = tabs.getMenu();
            // The feed gives three tabs, with "Home" first and "More" last.
            assertEquals(3, menu.size());
            assertEquals("Home", menu.getItem(0).getTitle().toString());
            assertEquals("More", menu.getItem(2).getTitle().toString());
            assertTrue(showsText(main.getWindow().getDecorView(), "Sunday Service"));
            // Another tab and back: the first tab's screen is shown again with its rows.
            tabs.setSelectedItemId(2);
            settle(() -> showsText(main.getWindow().getDecorView(), "Search"));
            tabs.setSelectedItemId(0);
            settle(() -> showsText(main.getWindow().getDecorView(), "Sunday Service"));
            assertTrue(showsText(main.getWindow().getDecorView(), "Sunday Service"));
            assertTrue(!showsText(main.getWindow().getDecorView(), "Search"));

            // turned: the tab's kept screen comes back, its error view holding no old activity
            controller.recreate();
            settle(() -> showsText(controller.get().getWindow().getDecorView(), "Sunday Service"));
            // The parent of swipe_refresh holds the screen's state views, and its child at index 2
            // is the error view. That view's context must not be the first, destroyed activity.
            ViewGroup states = (ViewGroup) controller.get().findViewById(R.id.swipe_refresh).getParent();
            assertTrue(states.getChildAt(2).getContext() != main);
        } finally {
            server.stop();
        }
    }

    @Test
    public void withoutTheContentServerFourListTabsStandIn() throws Exception {
        // No server is started and the key is NOSERVER, so the feed loads fail and the app builds
        // its fallback tabs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("appKey", "NOSERVER");
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        BottomNavigationView tabs = main.findViewById(R.id.bottom_tabbar);
        // The test waits for any menu at all rather than for a count, then checks that exactly
        // four tabs were built.
        settle(() -> tabs.getMenu().size() > 0);
        assertEquals(4, tabs.getMenu().size());
    }
}
