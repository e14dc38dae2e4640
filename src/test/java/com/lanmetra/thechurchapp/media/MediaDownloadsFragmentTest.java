/*
 * Exercises the downloads screen end to end. Before each test a local content server starts
 * serving stub files, and items are downloaded through the playlist library. The activity is then
 * opened through the navigation handler. The test lays out the list by hand, taps a row to start
 * playback, long-presses to enter selection mode and deletes the selection. It then checks that
 * the empty-state background appears once the library is empty. The server lives only for one
 * test, so every download must finish before stopServer runs.
 */
package com.lanmetra.thechurchapp.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanmetra.contentserver.ContentServer;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.StartTest;
import com.lanmetra.thechurchapp.api.ApiConfig;
import com.lanmetra.thechurchapp.dataObjects.MediaSet;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistLibrary;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class MediaDownloadsFragmentTest {

    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        // Serves files from the stubs/content directory on the configured content-server port; the
        // downloads below fetch from it.
        server = new ContentServer(Paths.get("stubs/content"), ApiConfig.CONTENT_SERVER_PORT).start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds a one-audio playlist item whose identifier equals its title and starts its download.
     * It then blocks in StartTest.settle until the item reports the download complete, so the item
     * is in the library when returned.
     */
    private static PlaylistItem downloaded(String title) throws Exception {
        PlaylistItem item = new PlaylistItem();
        item.title = title;
        item.identifier = title;
        item.media = new MediaSet();
        item.media.addItem(new URL(ApiConfig.BASE_URL + "media/sermon.wav"), MediaSet.MediaFormat.AUDIO);
        PlaylistLibrary.downloadItem(item);
        StartTest.settle(item::isDownloadComplete);
        return item;
    }

    /**
     * RecyclerView creates view holders only after measure and layout. Measuring at exactly 360 by
     * 1000 pixels and laying out makes findViewHolderForAdapterPosition return a holder.
     */
    private static RecyclerView laidOut(MediaDownloadsActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 1000);
        return list;
    }

    @Test
    public void listsTheDownloadsPlaysOneOnTapAndDeletesTheSelected() throws Exception {
        PlaylistItem first = downloaded("First");
        PlaylistItem second = downloaded("Second");
        // Opens the screen the way the app does, with the intent from the "mediaDownloads"
        // navigation handler and a null argument.
        Intent intent = NavigationHandler.CreateHandler("mediaDownloads", (String) null).getIntent(RuntimeEnvironment.getApplication());
        MediaDownloadsActivity activity = Robolectric.buildActivity(MediaDownloadsActivity.class, intent).setup().get();

        RecyclerView list = laidOut(activity);
        View row = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.row_container);
        assertEquals("First", ((TextView) row.findViewById(R.id.row_name)).getText().toString());
        // While items exist, the empty-state background stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.downloads_background).getVisibility());

        // a tap plays the downloaded file
        row.performClick();
        // The player's current item must point at the item's audio source path, and the same tap
        // must also launch MediaActivity.
        assertEquals(first.getAudioSource(), MediaPlayback.getInstance().getPlayer().getCurrentMediaItem().playbackProperties.uri.getPath());
        assertEquals(MediaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // a long press selects; deleting removes the selected item and its file
        row.performLongClick();
        DownloadsAdapter adapter = (DownloadsAdapter) list.getAdapter();
        assertTrue(adapter.isSelectionMode());
        // The long-pressed row is "First", so only it is selected. Deleting removes it from the
        // library and sets its state back to ONLINE_FILE, while "Second" stays.
        adapter.deleteSelected();
        assertEquals(1, PlaylistLibrary.getItems().size());
        assertTrue(PlaylistLibrary.getItems().contains(second));
        assertEquals(PlaylistItem.DownloadState.ONLINE_FILE, first.downloadState);
        // Laying out again makes the recycler bind the changed data, so position 0 now shows
        // "Second".
        row = laidOut(activity).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Second", ((TextView) row.findViewById(R.id.row_name)).getText().toString());

        // Deleting the last item through the library rather than the adapter still updates the
        // screen: the empty-state background becomes visible.
        PlaylistLibrary.deleteItem(second);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downloads_background).getVisibility());
    }
}
