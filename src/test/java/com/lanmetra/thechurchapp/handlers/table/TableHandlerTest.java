/*
 * Drives list and grid handlers over feeds served from a temporary folder by a local content
 * server, checking rows, carousels, row taps, pull to refresh, error views, grid columns and date
 * sorting. Each test gets fresh copies of three sample feeds plus an empty feed, so a test may
 * overwrite a feed without touching the samples; the missing feed is simply never written. open
 * builds a handler for a path under the base URL and settles its hosted activity. laidOut turns
 * rows into child views, and texts and pager read those views back.
 */
package com.lanmetra.thechurchapp.handlers.table;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.lanmetra.contentserver.ContentServer;
import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.StartTest;
import com.lanmetra.thechurchapp.api.ApiConfig;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerListFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.grid.GridFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** List and grid feeds served by the content-server stand-in, shown as the app shows a handler. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class TableHandlerTest {

    /**
     * Creates a new folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ContentServer server;
    private Path feeds;

    @Before
    public void startServer() throws Exception {
        feeds = folder.newFolder("feeds").toPath();
        // Copied rather than served in place, since pullToRefreshReloadsTheFeed rewrites
        // list.json.
        for (String name : new String[]{"list.json", "grid.json", "carousel.json"}) {
            Files.copy(Paths.get("stubs/content/feeds", name), feeds.resolve(name));
        }
        // A feed with no items, for the error-view test.
        Files.write(feeds.resolve("empty.json"), "{\"items\":[]}".getBytes());
        // Served from the folder root, so feed paths begin with feeds/. The port is fixed, so
        // stopServer must run before the next test binds it.
        server = new ContentServer(folder.getRoot().toPath(), ApiConfig.CONTENT_SERVER_PORT).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void listFeedBecomesRowsAndARowTapOpensItsHandler() {
        FragmentHostActivity activity = open("list", "feeds/list.json");
        HandlerListFragment fragment = (HandlerListFragment) activity.navigationHandler.getFragment();
        assertTrue(fragment instanceof TableFragment);
        // The feed loaded, so the content view is shown rather than the loading or error view.
        assertEquals(HandlerFragment.VIEW_STATE_CONTENT, fragment.getViewState());

        RecyclerView list = laidOut(fragment.getRecyclerView());
        // The second entry is "" because that row is the carousel; see texts.
        assertEquals("[This Week, , Sunday Service, Midweek Prayer]", texts(list).toString());
        // the first row's content is a carousel: its feed's two items become pages
        StartTest.settle(() -> pager(list) != null && pager(list).getAdapter() != null);
        assertEquals(2, pager(list).getAdapter().getCount());

        // Child 2 is the Sunday Service row, whose action opens the grid feed.
        list.getChildAt(2).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The started intent carries the target handler as a parcelable extra.
        NavigationHandler opened = next.getParcelableExtra(NavigationHandler.EXTRA_HANDLER);
        assertEquals("grid", opened.getHandlerName());
        assertEquals(ApiConfig.BASE_URL + "feeds/grid.json", opened.getFeedSource());
    }

    @Test
    public void pullToRefreshReloadsTheFeed() throws Exception {
        FragmentHostActivity activity = open("list", "feeds/list.json");
        HandlerListFragment fragment = (HandlerListFragment) activity.navigationHandler.getFragment();
        // Rewrites the served file after the first load, so the refresh must fetch the new content
        // to pass.
        Files.write(feeds.resolve("list.json"), "{\"header\":{\"title\":\"Updated\"},\"items\":[{\"title\":\"Added\"}]}".getBytes());

        // Same path as a pull gesture; the settle below waits for the new data.
        fragment.onRefresh();
        StartTest.settle(() -> activity.navigationHandler.hasData());
        // The header's title, then the single item.
        assertEquals("[Updated, Added]", texts(laidOut(fragment.getRecyclerView())).toString());
    }

    @Test
    public void anEmptyOrFailingFeedShowsTheErrorView() {
        // An empty item list and a missing file, which the server cannot serve, both end in the
        // error view.
        for (String path : new String[]{"feeds/empty.json", "feeds/missing.json"}) {
            FragmentHostActivity activity = open("list", path);
            HandlerFragment fragment = activity.navigationHandler.getFragment();
            // The path is the assertion message, naming the failing case.
            assertEquals(path, HandlerFragment.VIEW_STATE_ERROR, fragment.getViewState());
            assertTrue(path, activity.findViewById(R.id.error_title).isShown());
        }
    }

    @Test
    public void gridFeedBecomesCellsInColumnsOfItsMaxWidth() {
        FragmentHostActivity activity = open("grid", "feeds/grid.json");
        HandlerListFragment fragment = (HandlerListFragment) activity.navigationHandler.getFragment();
        assertTrue(fragment instanceof GridFragment);

        RecyclerView grid = laidOut(fragment.getRecyclerView());
        // 360 px of screen over cells of at most 160 dp (mdpi): 3 columns
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("[Sermon Series, Advent, Psalms, Acts]", texts(grid).toString());
    }

    @Test
    public void aDateTableListsNewestFirstWithDateIndicatorsAndUndatedRowsLast() {
        TableHandler handler = (TableHandler) NavigationHandler.CreateHandler("list", ApiConfig.BASE_URL + "feeds/dated.json");
        // Fed straight to FeedLoaded with status 200, empty headers and false, so no request is
        // made. The items arrive as oldest, undated, then newest.
        handler.FeedLoaded("{\"sort\":\"DATE\",\"items\":[{\"title\":\"old\",\"date\":\"2026-01-05\"},"
                + "{\"title\":\"undated\"},{\"title\":\"new\",\"date\":\"2026-03-07\"}]}", 200, new HashMap<>(), false);
        List<String> order = new ArrayList<>();
        // Built with nulls for the other arguments, only to ask getIndicatorType about each row.
        BaseTableAdapter adapter = new BaseTableAdapter(RuntimeEnvironment.getApplication(), null, null,
                R.layout.table_row_plain, handler.tableRows, null);
        for (TableRow row : handler.tableRows) {
            order.add(row.position + " " + row.getName() + " " + adapter.getIndicatorType(row.position, null, row));
        }
        // Sorted newest first with positions counted from 1; the undated row goes last with no
        // indicator.
        assertEquals("[1 new DATE, 2 old DATE, 3 undated NONE]", order.toString());
    }

    /**
     * Settles once the handler leaves the downloading state, whether the feed loaded or failed.
     */
    private FragmentHostActivity open(String name, String path) {
        NavigationHandler handler = NavigationHandler.CreateHandler(name, ApiConfig.BASE_URL + path);
        Intent intent = handler.getIntent(RuntimeEnvironment.getApplication());
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        StartTest.settle(() -> activity.navigationHandler.dataState != ActionHandler.DataState.DOWNLOADING);
        return activity;
    }

    /**
     * 2000 px tall, so every row of these short feeds is laid out.
     */
    private static RecyclerView laidOut(RecyclerView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 360, 2000);
        return view;
    }

    /** Per row on screen: its name (a header its title), "" for a carousel. */
    private static List<String> texts(RecyclerView view) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            TextView name = row.findViewById(R.id.row_name);
            // A header row has no row_name view, so its first child is used when that child is a
            // TextView.
            if (name == null && row instanceof ViewGroup && ((ViewGroup) row).getChildAt(0) instanceof TextView) {
                name = (TextView) ((ViewGroup) row).getChildAt(0);
            }
            // Rows with neither a name nor a carousel pager are left out.
            if (name != null || row.findViewById(R.id.carousel_pager) != null) {
                texts.add(name != null ? name.getText().toString() : "");
            }
        }
        return texts;
    }

    /**
     * Returns the first carousel pager among the laid-out rows, or null before the carousel row is
     * shown.
     */
    private static ViewPager pager(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewPager pager = list.getChildAt(i).findViewById(R.id.carousel_pager);
            if (pager != null) return pager;
        }
        return null;
    }
}
