/*
 * Drives AppHandler through actions opened the same way as a tapped row. The run helper wraps one
 * action object in a JSON array, builds the handler with ActionHandler.CreateHandler, navigates
 * from the application context and drains the main looper. Commands act on the screen in front,
 * here a FragmentHostActivity hosting a TableHandler list. App-key actions switch between the root
 * app and a sub-app, and the push prompt opens a dialog. After each test the root
 * ApplicationInstance is made current again.
 */
package com.lanmetra.thechurchapp.handlers.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.lanmetra.contentserver.ContentServer;
import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.StartTest;
import com.lanmetra.thechurchapp.SubAppMainActivity;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.ApiConfig;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.PushUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppHandlerTest {

    /**
     * Each test gets a fresh, empty folder, which the first test uses as its content root.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void backToTheRootApp() {
        ApplicationInstance.setCurrentInstance(null);
    }

    @Test
    public void commandsActOnTheCurrentScreen() throws Exception {
        Path feed = folder.getRoot().toPath().resolve("list.json");
        Files.write(feed, "{\"items\":[{\"title\":\"Old\"}]}".getBytes());
        // The temp folder is served at DEFAULT_PORT, so ApiConfig.BASE_URL + "list.json" reaches
        // the file written above.
        ContentServer server = new ContentServer(folder.getRoot().toPath(), ContentServer.DEFAULT_PORT).start();
        try {
            Intent intent = NavigationHandler.CreateHandler("list", ApiConfig.BASE_URL + "list.json").getIntent(RuntimeEnvironment.getApplication());
            FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
            // The list screen's handler is the TableHandler that reloadActiveScreen must refresh
            // later.
            TableHandler list = (TableHandler) activity.navigationHandler;
            StartTest.settle(() -> list.hasData());

            run("{\"handler\":\"app\",\"command\":\"enableLocation\"}");
            // enableLocation asks the activity in front for fine location.
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // without Play services push is not supported: nothing is asked
            run("{\"handler\":\"app\",\"command\":\"enablePushNotifications\",\"appkey\":\"2B67BG\"}");
            // The permission is still fine location, so the push command asked for nothing new.
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

            // A token stored under "pushToken_" + appkey marks 2B67BG as registered before the
            // unregister command.
            TheChurchApp.getDefaultPreferences().edit().putString("pushToken_2B67BG", "token").apply();
            run("{\"handler\":\"app\",\"command\":\"unregisterPushNotifications\",\"appkey\":\"2B67BG\"}");
            assertFalse(PushUtil.isRegistered(ApplicationInstance.getRootInstance()));
            assertEquals("Unregistered Push Notifications", ShadowToast.getTextOfLatestToast());

            // The feed is changed on disk, so only a fresh fetch can show "New".
            Files.write(feed, "{\"items\":[{\"title\":\"New\"}]}".getBytes());
            run("{\"handler\":\"app\",\"command\":\"reloadActiveScreen\"}");
            // The reload runs in the background, so the test waits for the first row to read
            // "New".
            StartTest.settle(() -> list.hasData() && "New".equals(list.tableRows.get(0).getName()));
            assertEquals("New", list.tableRows.get(0).getName());

            run("{\"handler\":\"app\",\"command\":\"closeActiveScreen\"}");
            // closeActiveScreen finishes the activity that is in front.
            assertTrue(activity.isFinishing());
        } finally {
            server.stop();
        }
    }

    @Test
    public void anotherKeyOpensThatAppWhoseLoadingCancelGoesBackAndTheSameKeyGoesHome() throws Exception {
        // a content server that holds every request, so the sub-app stays on its loading screen
        CountDownLatch release = new CountDownLatch(1);
        // Every request waits up to 10 s for the latch and then gets a 404, so the sub-app stays
        // on its loading screen.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", ApiConfig.CONTENT_SERVER_PORT), 0);
        server.createContext("/", exchange -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        // With a thread pool, each held request waits on its own thread instead of blocking the
        // requests behind it.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        try {
            // The root instance is kept so the test can check later that cancelling restores this
            // same object.
            ApplicationInstance root = ApplicationInstance.getCurrentInstance();
            // Marking 4YTH22 as a sub-app makes its key open SubAppMainActivity rather than
            // MainActivity.
            ApplicationInstance.getInstance("4YTH22").setSubApp(true);
            // The key is lower case in the action, but the intent below carries "4YTH22".
            run("{\"handler\":\"app\",\"appkey\":\"4yth22\"}");
            Intent next = shadowOf(app).getNextStartedActivity();
            assertEquals(SubAppMainActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("4YTH22", next.getStringExtra("appKey"));
            // Exactly these two flags: the sub-app replaces the whole task.
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());

            SubAppMainActivity subApp = Robolectric.buildActivity(SubAppMainActivity.class, next).setup().get();
            // Creating the sub-app's activity makes 4YTH22 the current instance.
            assertEquals("4YTH22", ApplicationInstance.getCurrentInstance().getAppKey());
            // Cancelling during loading puts back the root instance and finishes the sub-app.
            subApp.findViewById(R.id.loading_cancel_button).performClick();
            assertSame(root, ApplicationInstance.getCurrentInstance());
            assertTrue(subApp.isFinishing());

            // The root app's key goes back to MainActivity with CLEAR_TOP set. Other flags may be
            // set as well.
            run("{\"handler\":\"app\",\"appkey\":\"2B67BG\"}");
            next = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            // The reload command with the same key restarts the app in a fresh task, carrying the
            // key as an extra.
            run("{\"handler\":\"app\",\"command\":\"reload\",\"appkey\":\"2B67BG\"}");
            next = shadowOf(app).getNextStartedActivity();
            assertEquals("2B67BG", next.getStringExtra("appKey"));
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        } finally {
            // The latch is released first so that held requests finish before the server stops.
            release.countDown();
            server.stop(0);
        }
    }

    @Test
    public void pushPromptAsksToTurnOnNotifications() {
        // An activity in front gives the prompt's dialog a window to show in.
        Robolectric.buildActivity(FragmentHostActivity.class,
                NavigationHandler.CreateHandler("list", (String) null).getIntent(RuntimeEnvironment.getApplication())).setup();
        AppHandler handler = new AppHandler("2B67BG");
        // The title is put into the message, which gives "...updates from The Church App".
        handler.setTitle("The Church App");
        handler.dispatchPromptForPushNotification();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Don't miss anything", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Enable notifications to receive updates from The Church App",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // button1 is the positive button and button2 the negative one.
        assertEquals("Turn on notifications", ((Button) dialog.findViewById(android.R.id.button1)).getText().toString());
        assertEquals("Not now", ((Button) dialog.findViewById(android.R.id.button2)).getText().toString());
    }

    /** Opens an action as a tapped row does. */
    private static void run(String action) {
        // Navigation starts from the application context, not an activity, just as it does from a
        // tapped row.
        NavigationHandler.navigate((NavigationHandler) ActionHandler.CreateHandler("[" + action + "]"), RuntimeEnvironment.getApplication());
        // Draining the looper runs whatever the navigation posted to the main thread before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
