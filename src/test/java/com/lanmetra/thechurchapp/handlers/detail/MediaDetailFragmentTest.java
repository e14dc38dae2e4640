/*
 * Drives the detail and media detail screens against a local ContentServer started before each
 * test. open() builds the handler's intent, starts FragmentHostActivity, and waits through
 * StartTest.settle until dataState is no longer DOWNLOADING. The tests check texts, the share
 * intent and the button grid; that listen loads the item into the MediaPlayback instance and opens
 * MediaActivity; and that download stores the item and then opens the downloads. After each test
 * every PlaylistLibrary item is deleted before the server stops, so a stored item does not carry
 * into the next test.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanmetra.contentserver.ContentServer;
import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.StartTest;
import com.lanmetra.thechurchapp.api.ApiConfig;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistLibrary;
import com.lanmetra.thechurchapp.media.MediaActivity;
import com.lanmetra.thechurchapp.media.MediaDownloadsActivity;
import com.lanmetra.thechurchapp.media.MediaPlayback;
import com.lanmetra.widgets.FadingTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

/** The sample detail and media detail feeds, shown as the app opens them from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class MediaDetailFragmentTest {

    private static final String SERMON = ApiConfig.BASE_URL + "media/sermon.json";
    private ContentServer server;

    @Before
    public void startServer() throws Exception {
        server = new ContentServer(Paths.get("stubs/content"), ApiConfig.CONTENT_SERVER_PORT).start();
    }

    @After
    public void stopServer() {
        // Copies the items into an array first, so deleteItem does not change the collection being
        // iterated.
        for (PlaylistItem item : PlaylistLibrary.getItems().toArray(new PlaylistItem[0])) {
            PlaylistLibrary.deleteItem(item);
        }
        server.stop();
    }

    static FragmentHostActivity open(String name, String url) {
        Intent intent = NavigationHandler.CreateHandler(name, url).getIntent(RuntimeEnvironment.getApplication());
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        // Waits while the feed is downloading; any other state, loaded or failed, ends the wait.
        StartTest.settle(() -> activity.navigationHandler.dataState != ActionHandler.DataState.DOWNLOADING);
        return activity;
    }

    private static String text(FragmentHostActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void detailFeedShowsItsTextsButtonsAndShareMenu() {
        FragmentHostActivity activity = open("detail", ApiConfig.BASE_URL + "media/welcome.json");
        assertEquals("Welcome", ((FadingTextView) activity.findViewById(R.id.actionbar_title)).getText());
        assertEquals("Welcome to Grace Church", text(activity, R.id.detail_title));
        assertEquals("We're glad you're here", text(activity, R.id.detail_subtitle));
        // trim drops surrounding whitespace around the description text.
        assertEquals("Join us on Sundays at 9 and 11.", text(activity, R.id.detail_description).trim());
        assertEquals(View.GONE, activity.findViewById(R.id.detail_alt1).getVisibility());
        // The welcome feed has no media, so alt1 is gone and the play overlay is invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.video_play_button_overlay).getVisibility());
        assertTrue(activity.findViewById(R.id.detail_share_action_menu_view).getVisibility() == View.VISIBLE);
        // The share text is the title, a space, then the feed URL.
        assertEquals("Welcome to Grace Church http://localhost:8765/media/welcome.json",
                ((MediaDetailHandler) activity.navigationHandler).sharingData.toIntent().getStringExtra(Intent.EXTRA_TEXT));

        // no media: the first grid holds only the feed's button, which opens its handler
        ViewGroup buttons = activity.findViewById(R.id.detail_pre_buttons);
        // The feed has one button and there is no media, so the first grid holds exactly one
        // child.
        assertEquals(1, buttons.getChildCount());
        Button button = (Button) buttons.getChildAt(0);
        assertEquals("This week", button.getText().toString());
        button.performClick();
        NavigationHandler opened = shadowOf(activity).getNextStartedActivity().getParcelableExtra(NavigationHandler.EXTRA_HANDLER);
        assertEquals("list", opened.getHandlerName());
    }

    @Test
    public void listenPreparesThePlayerWithTheItemAndOpensTheNowPlayingScreen() {
        FragmentHostActivity activity = open("mediaDetail", SERMON);
        assertEquals("Pastor Ruth Ames", text(activity, R.id.detail_alt1));
        assertEquals("Luke 2:25-38", text(activity, R.id.detail_alt3));

        activity.findViewById(R.id.detail_play_audio_button_action_main).performClick();

        MediaPlayback player = MediaPlayback.getInstance();
        assertEquals("Hope in the Waiting", player.getCurrentItem().title);
        // The player's current media item points at the audio file named by the sermon feed.
        assertEquals(ApiConfig.BASE_URL + "media/sermon.wav",
                player.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString());
        assertEquals(MediaActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadStoresTheItemAndThenOpensTheDownloads() {
        FragmentHostActivity activity = open("mediaDetail", SERMON);
        View download = activity.findViewById(R.id.detail_play_audio_button_action_cap);
        PlaylistItem item = ((MediaDetailHandler) activity.navigationHandler).getPlaylistItem();

        // The first press adds the item to the library and starts its download; no activity is
        // started.
        download.performClick();
        assertTrue(PlaylistLibrary.getItems().contains(item));
        // Waits until the download reports complete before pressing again.
        StartTest.settle(item::isDownloadComplete);
        assertTrue(item.isDownloadComplete());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A second press after completion adds no copy, so the size stays 1; it opens
        // MediaDownloadsActivity, and downloadItem returns false for the finished item.
        download.performClick();
        assertEquals(1, PlaylistLibrary.getItems().size());
        assertEquals(MediaDownloadsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PlaylistLibrary.downloadItem(item));
    }
}
