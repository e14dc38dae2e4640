/*
 * Drives the notes screen end to end against a local HTTP server that answers every request with
 * the same rewritten notes feed and logs each request's method and path. Setup serves the sample
 * notes plus one list row that is not a note. The test opens the notes handler in a hosted
 * activity, selects two rows by long press and deletes them through the action mode's menu. It
 * then checks the rows left, the DELETE requests logged, the toast, and that the action mode has
 * ended. The server is created before each test and stopped after it.
 */
package com.lanmetra.thechurchapp.handlers.notes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.StartTest;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.table.BaseTableAdapter;
import com.lanmetra.widgets.FadingTextView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The notes list against a notes server on this machine that records what it is asked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class NoteListTest {

    private HttpServer server;
    /**
     * Synchronized because the server's handler threads append to it while the test thread reads
     * it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound, so
        // every URL in the feed points back at this server.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // The sample's own URLs are rewritten from the fixed localhost port to base. The extra row
        // is spliced in by replacing the array's closing "  ]\n}", so that exact text must appear
        // in the sample, or the row is not added and the count of 4 rows fails.
        String sample = new String(Files.readAllBytes(Paths.get("stubs/content/notes/notes.json")), StandardCharsets.UTF_8);
        // the sample's notes, and a row that is not a note
        byte[] feed = sample.replace("http://localhost:8765/", base).replace("  ]\n}", ",\n{\"title\":\"Shared list\","
                + "\"actions\":[{\"handler\":\"list\",\"url\":\"" + base + "lists/shared.json\"}]}]}").getBytes(StandardCharsets.UTF_8);
        // Every method and path gets status 200 and the feed body, so the DELETE calls made by the
        // handler succeed too.
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, feed.length);
            exchange.getResponseBody().write(feed);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops at once without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void selectedNotesAreDeletedThroughTheActionMode() throws Exception {
        NavigationHandler handler = NavigationHandler.CreateHandler("notes", base + "notes/notes.json");
        Intent intent = handler.getIntent(RuntimeEnvironment.getApplication());
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        // Waits until the feed fetch, the first logged request, has finished.
        StartTest.settle(() -> activity.navigationHandler.dataState != ActionHandler.DataState.DOWNLOADING);
        NoteListHandler notes = (NoteListHandler) activity.navigationHandler;
        // Measured and laid out by hand so the rows exist as child views for getChildAt.
        RecyclerView list = laidOut(((NoteListFragment) notes.getFragment()).getRecyclerView());
        NoteListAdapter adapter = (NoteListAdapter) list.getAdapter();
        assertEquals(4, notes.tableRows.size());

        // a long press selects a row and starts the action mode; a second one adds to it
        list.getChildAt(1).performLongClick();
        // The DELETE assertions below show which rows these two children are: the note at
        // notes/note1.json and the appended shared list.
        list.getChildAt(4).performLongClick();
        assertEquals(2, adapter.getSelectedCount());
        ActionMode mode = actionMode(adapter);
        assertNotNull(mode);
        assertEquals("2 Selected", ((FadingTextView) mode.getCustomView()).getText());

        mode.getMenu().performIdentifierAction(R.id.menuitem_delete, 0);
        // Three requests are the initial GET plus one DELETE per selected row; settling on that
        // count keeps the test from reading rows before both deletes are answered.
        StartTest.settle(() -> requests.size() >= 3);
        assertEquals(2, notes.tableRows.size());
        assertEquals("Prayer list", notes.tableRows.get(0).getName());
        assertTrue(requests.toString(), requests.contains("DELETE /notes/note1.json") && requests.contains("DELETE /lists/shared.json"));
        assertEquals("2 notes deleted", ShadowToast.getTextOfLatestToast());
        // edit mode has ended: the action mode is closed and no row is selected
        assertNull(actionMode(adapter));
        assertEquals(0, adapter.getSelectedCount());
    }

    /**
     * Reads the adapter's private actionMode field by reflection; the field is declared on
     * BaseTableAdapter, so the lookup must name that class rather than NoteListAdapter. Null means
     * no action mode is open.
     */
    private static ActionMode actionMode(NoteListAdapter adapter) throws Exception {
        Field field = BaseTableAdapter.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(adapter);
    }

    /**
     * 360 by 2000 exact pixels is tall enough for every row to be laid out at once.
     */
    private static RecyclerView laidOut(RecyclerView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 360, 2000);
        return view;
    }
}
