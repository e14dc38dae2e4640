/*
 * Opens the subtabs handler on the sample ministries feed and checks that each tab shows its own
 * screen. The test starts a content server itself and builds a visible hosted activity. After each
 * tab selection it settles until the expected text is shown. shows lays out the whole window, and
 * find walks the view tree for a shown TextView with that text. The server is stopped in finally
 * even when an assertion fails.
 */
package com.lanmetra.thechurchapp.handlers.subtabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.lanmetra.contentserver.ContentServer;
import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.StartTest;
import com.lanmetra.thechurchapp.api.ApiConfig;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SubtabsHandlerTest {

    @Test
    public void eachSubtabShowsItsHandlersScreen() throws Exception {
        ContentServer server = new ContentServer(Paths.get("stubs/content"), ContentServer.DEFAULT_PORT).start();
        try {
            NavigationHandler handler = NavigationHandler.CreateHandler("subtabs", ApiConfig.BASE_URL + "subtabs/ministries.json");
            Intent intent = handler.getIntent(RuntimeEnvironment.getApplication());
            // visible() attaches the window, so isShown can report true for the tab content.
            FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().visible().get();
            View root = activity.getWindow().getDecorView();
            // The first tab's content arrives asynchronously, so the test waits for its text
            // before counting tabs.
            StartTest.settle(() -> shows(root, "Sunday School"));
            TabLayout tabs = activity.findViewById(R.id.subtabs_tab_layout);
            assertEquals(2, tabs.getTabCount());
            assertEquals("Students", tabs.getTabAt(1).getText().toString());
            assertTrue(shows(root, "Sunday School"));

            tabs.getTabAt(1).select();
            StartTest.settle(() -> shows(root, "Youth Night"));
            assertTrue(shows(root, "Youth Night"));
            // The first tab's text must be hidden, not merely present, once the second tab is
            // chosen.
            assertFalse(shows(root, "Sunday School"));
            // The adapter tracks the selection as a zero-based index.
            assertEquals(1, ((SubtabsFragment) activity.navigationHandler.getFragment()).getAdapter().getSelectedIndex());

            tabs.getTabAt(0).select();
            StartTest.settle(() -> shows(root, "Sunday School"));
            assertTrue(shows(root, "Sunday School"));
            assertFalse(shows(root, "Youth Night"));
        } finally {
            server.stop();
        }
    }

    /**
     * Measures and lays out the decor view at 360 by 640 exact pixels before searching, so views
     * added since the last pass have bounds and are laid out.
     */
    private static boolean shows(View view, String text) {
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 360, 640);
        return find(view, text);
    }

    private static boolean find(View view, String text) {
        // Only a shown TextView whose full text equals the target counts; contentEquals compares
        // the characters of any CharSequence, styled or not.
        if (view.isShown() && view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        // Searches child views depth-first, stopping at the first match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (find(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
