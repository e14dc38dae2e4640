/*
 * Robolectric tests of the inbox screens against a ContentServer that serves the files under
 * stubs/content, started before each test and stopped after it. A screen is opened by building a
 * navigation handler from a JSON action, turning it into an intent and building InboxActivity from
 * that intent. The test then waits until the handler is no longer DOWNLOADING. The tests cover
 * paging with "show more" and a reload, opening a message's detail and its action button, the
 * error shown while push is off, and the More tab rows that lead to the inbox, notes and settings.
 * Lists are laid out at a fixed 360 × 4000 px before their children are read.
 */
package com.lanmetra.thechurchapp.handlers.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetra.contentserver.ContentServer;
import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.StartTest;
import com.lanmetra.thechurchapp.api.ApiConfig;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.settings.SettingsActivity;
import com.lanmetra.util.PushUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The inbox over the content-server stand-in's paged messages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class InboxTest {

    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        // The server listens on ApiConfig's content-server port, which the ApiConfig.BASE_URL
        // actions below are aimed at.
        server = new ContentServer(Paths.get("stubs/content"), ApiConfig.CONTENT_SERVER_PORT).start();
    }

    @After
    public void stopServer() {
        // Stopping after every test frees the port for the next test's server.
        server.stop();
    }

    @Test
    public void inboxPagesThroughTheMessagesShowingTheUnreadOnes() {
        // Push is enabled first; without it the inbox shows its disabled error instead of
        // messages, as the third test checks.
        PushUtil.enable();
        InboxActivity activity = open("{\"handler\":\"inbox\",\"url\":\"" + ApiConfig.BASE_URL + "inbox/inbox.json\"}");
        InboxHandler handler = (InboxHandler) activity.navigationHandler;
        RecyclerView list = laidOut(((InboxFragment) handler.getFragment()).getRecyclerView());
        // Only children carrying both a name and a date view are counted as message rows; the
        // first page holds ten.
        List<String> rows = names(list);
        assertEquals(10, rows.size());
        assertEquals("Christmas Eve services", rows.get(0));
        // The first message is read at child 1, not 0, and its bold name marks it as unread.
        TextView first = list.getChildAt(1).findViewById(R.id.row_name);
        assertEquals(Typeface.BOLD, first.getTypeface().getStyle());

        // "show more" asks for page 2: its two messages follow the first ten
        View footer = list.getChildAt(list.getChildCount() - 1);
        // The footer is taken as the last laid-out child.
        footer.findViewById(R.id.show_more_button).performClick();
        // The page arrives asynchronously, so the test waits on the row count rather than
        // asserting right after the click.
        StartTest.settle(() -> handler.tableRows.size() == 12);
        assertEquals("Thank you", handler.tableRows.get(11).getName());
        // canLoadMore is still true after page 2, so one more request is needed before the end is
        // known.
        assertTrue(handler.canLoadMore);
        // the tap faded the button out; while more can load, the footer bound again shows it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A second of main-looper time lets the fade-out finish before the footer is laid out
        // again and its button read.
        Button showMore = laidOut(list).getChildAt(list.getChildCount() - 1).findViewById(R.id.show_more_button);
        // The button is hidden by hand and the list rebound, so only the binding can make it
        // visible again.
        showMore.setVisibility(View.GONE);
        list.getAdapter().notifyDataSetChanged();
        laidOut(list);
        assertEquals(View.VISIBLE, showMore.getVisibility());
        // The third request brings no more messages, so canLoadMore turns false and the count
        // stays at twelve.
        handler.loadMore();
        StartTest.settle(() -> !handler.canLoadMore);
        assertEquals(12, handler.tableRows.size());

        // a reload, as the error screen's retry starts it, begins again at the first page
        handler.dataState = ActionHandler.DataState.NOT_LOADED;
        // Resetting dataState to NOT_LOADED lets loadData fetch again, and the paging state goes
        // back to ten rows with canLoadMore true.
        handler.loadData();
        StartTest.settle(() -> handler.hasData());
        assertEquals(10, handler.tableRows.size());
        assertTrue(handler.canLoadMore);
    }

    @Test
    public void aMessageOpensItsDetailWhichMarksTheInboxRead() {
        PushUtil.enable();
        InboxActivity inbox = open("{\"handler\":\"inbox\",\"url\":\"" + ApiConfig.BASE_URL + "inbox/inbox.json\"}");
        RecyclerView list = laidOut(((InboxFragment) inbox.navigationHandler.getFragment()).getRecyclerView());
        // Clicking the first message row starts a detail intent, which is then built into a second
        // InboxActivity.
        list.getChildAt(1).performClick();
        Intent next = shadowOf(inbox).getNextStartedActivity();
        InboxActivity detail = Robolectric.buildActivity(InboxActivity.class, next).setup().get();
        StartTest.settle(() -> detail.navigationHandler.hasData());
        // Idling the main looper after the data arrives lets the detail views be filled before
        // their texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.navigationHandler instanceof InboxDetailHandler);
        assertEquals("Christmas Eve services", ((TextView) detail.findViewById(R.id.inbox_detail_text)).getText().toString());
        assertEquals("From the church office", ((TextView) detail.findViewById(R.id.inbox_detail_channel)).getText().toString());
        Button button = detail.findViewById(R.id.inbox_detail_button);
        assertEquals("Service times", button.getText().toString());
        button.performClick();
        // The action button's intent carries the next NavigationHandler as a parcelable extra;
        // here it is a "list" handler.
        NavigationHandler opened = shadowOf(detail).getNextStartedActivity().getParcelableExtra(NavigationHandler.EXTRA_HANDLER);
        assertEquals("list", opened.getHandlerName());

        // the inbox's rows now read as read
        list.getAdapter().notifyDataSetChanged();
        // Rebinding and laying out the original inbox list shows the first row changed from bold
        // to normal type after the detail was opened.
        laidOut(list);
        TextView first = list.getChildAt(1).findViewById(R.id.row_name);
        assertEquals(Typeface.NORMAL, first.getTypeface().getStyle());
    }

    @Test
    public void withPushOffTheInboxShowsItsDisabledErrorWithTheSettingsButton() {
        // PushUtil.enable() is not called here, so the screen ends in the error view state with no
        // data and a shown settings button.
        InboxActivity activity = open("{\"handler\":\"inbox\",\"url\":\"" + ApiConfig.BASE_URL + "inbox/inbox.json\","
                + "\"settingsUrl\":\"" + ApiConfig.BASE_URL + "settings/settings.json\"}");
        HandlerFragment fragment = activity.navigationHandler.getFragment();
        assertEquals(HandlerFragment.VIEW_STATE_ERROR, fragment.getViewState());
        assertFalse(activity.navigationHandler.hasData());
        View button = activity.findViewById(R.id.edit_settings_button);
        assertTrue(button.isShown());
    }

    @Test
    public void theMoreTabsRowsOpenTheInboxTheNotesAndTheSettings() throws Exception {
        // Reads the More tab feed straight from the file the server serves, then picks each row's
        // actions by its title.
        JsonArray items = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/content/feeds/more.json")),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("items");
        // Expected activity classes, index-matched to the titles Inbox, Notes and Settings.
        Class<?>[] screens = {InboxActivity.class, FragmentHostActivity.class, SettingsActivity.class};
        for (int i = 0; i < 3; i++) {
            JsonArray actions = items.get(row(items, new String[]{"Inbox", "Notes", "Settings"}[i])).getAsJsonObject().getAsJsonArray("actions");
            ((NavigationHandler) ActionHandler.CreateHandler(actions.toString())).navigate(RuntimeEnvironment.getApplication());
            // Navigation ran from the application context, so the started intent is read from the
            // application's shadow.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // asSubclass requires every expected class to be a FragmentHostActivity, which makes
            // the cast of the built screen valid.
            FragmentHostActivity screen = (FragmentHostActivity) Robolectric.buildActivity(screens[i].asSubclass(FragmentHostActivity.class), started).setup().get();
            StartTest.settle(() -> screen.navigationHandler.dataState != ActionHandler.DataState.DOWNLOADING);
            // the inbox shows its DISABLED error (push is off), the others their rows
            assertEquals(i == 0 ? HandlerFragment.VIEW_STATE_ERROR : HandlerFragment.VIEW_STATE_CONTENT,
                    screen.navigationHandler.getFragment().getViewState());
        }
    }

    /**
     * Linear search for the first row with the given title; a title that is absent walks past the
     * end, and JsonArray.get throws.
     */
    private static int row(JsonArray items, String title) {
        int i = 0;
        while (!title.equals(items.get(i).getAsJsonObject().get("title").getAsString())) i++;
        return i;
    }

    private static InboxActivity open(String action) {
        // CreateHandler parses a JSON array of actions, so the single action is wrapped in
        // brackets.
        NavigationHandler handler = (NavigationHandler) ActionHandler.CreateHandler("[" + action + "]");
        Intent intent = handler.getIntent(RuntimeEnvironment.getApplication());
        InboxActivity activity = Robolectric.buildActivity(InboxActivity.class, intent).setup().get();
        // Waits only until the download has ended, successfully or not, so that error screens can
        // be checked as well.
        StartTest.settle(() -> activity.navigationHandler.dataState != ActionHandler.DataState.DOWNLOADING);
        return activity;
    }

    /**
     * Measures and lays out exactly 360 × 4000 px and returns the same view, so calls chain as in
     * laidOut(list).getChildAt(...).
     */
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
}
