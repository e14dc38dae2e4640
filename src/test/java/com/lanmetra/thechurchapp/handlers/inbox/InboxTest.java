package com.lanmetra.thechurchapp.handlers.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetra.contentserver.ContentServer;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.api.ApiConfig;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.PushUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The inbox over the content-server stand-in's paged messages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class InboxTest {

    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = new ContentServer(Paths.get("stubs/content"), ApiConfig.CONTENT_SERVER_PORT).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void inboxPagesThroughTheMessagesShowingTheUnreadOnes() {
        PushUtil.enable();
        InboxActivity activity = open("{\"handler\":\"inbox\",\"url\":\"" + ApiConfig.BASE_URL + "inbox/inbox.json\"}");
        InboxHandler handler = (InboxHandler) activity.navigationHandler;
        RecyclerView list = laidOut(((InboxFragment) handler.getFragment()).getRecyclerView());
        List<String> rows = names(list);
        assertEquals(10, rows.size());
        assertEquals("Christmas Eve services", rows.get(0));
        TextView first = list.getChildAt(1).findViewById(R.id.row_name);
        assertEquals(Typeface.BOLD, first.getTypeface().getStyle());

        // "show more" asks for page 2: its two messages follow the first ten
        View footer = list.getChildAt(list.getChildCount() - 1);
        footer.findViewById(R.id.show_more_button).performClick();
        waitFor(() -> handler.tableRows.size() == 12);
        assertEquals("Thank you", handler.tableRows.get(11).getName());
        assertTrue(handler.canLoadMore);
        handler.loadMore();
        waitFor(() -> !handler.canLoadMore);
        assertEquals(12, handler.tableRows.size());
    }

    @Test
    public void withPushOffTheInboxShowsItsDisabledErrorWithTheSettingsButton() {
        InboxActivity activity = open("{\"handler\":\"inbox\",\"url\":\"" + ApiConfig.BASE_URL + "inbox/inbox.json\","
                + "\"settingsUrl\":\"" + ApiConfig.BASE_URL + "settings/settings.json\"}");
        HandlerFragment fragment = activity.navigationHandler.getFragment();
        assertEquals(HandlerFragment.VIEW_STATE_ERROR, fragment.getViewState());
        assertFalse(activity.navigationHandler.hasData());
        View button = activity.findViewById(R.id.edit_settings_button);
        assertTrue(button.isShown());
    }

    private static InboxActivity open(String action) {
        NavigationHandler handler = (NavigationHandler) ActionHandler.CreateHandler("[" + action + "]");
        Intent intent = handler.getIntent(RuntimeEnvironment.getApplication());
        InboxActivity activity = Robolectric.buildActivity(InboxActivity.class, intent).setup().get();
        waitFor(() -> activity.navigationHandler.dataState != ActionHandler.DataState.DOWNLOADING);
        return activity;
    }

    static RecyclerView laidOut(RecyclerView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 360, 4000);
        return view;
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.row_name);
            if (name != null && list.getChildAt(i).findViewById(R.id.row_date) != null) {
                names.add(((TextView) name).getText().toString());
            }
        }
        return names;
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
