/*
 * Tests the browser handlers, built from JSON action arrays or by name and navigated from a
 * throwaway activity, with the started intent read back from the application shadow. It covers the
 * internal browser's page, controls and share menu item, and a Parcel round trip of the internal
 * handler. It also covers external ACTION_VIEW links with https for scheme-relative ones, deep
 * links routed to an internal handler, and unknown schemes refused with a toast. Finally it checks
 * the offline archive fallback that keeps a hundred files, and BrowserContentHandler's URL
 * override and sapId parcelling.
 */
package com.lanmetra.thechurchapp.handlers.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class BrowserHandlerTest {

    static final String PAGE = "http://localhost:8765/web/index.html";
    /**
     * One browser action: style internal, showBrowserControls true and a share actionSheet; the
     * visible controls and the share menu item checked below come from these keys.
     */
    static final String WEBSITE = "[{\"handler\":\"browser\",\"style\":\"internal\",\"contentUrl\":\"" + PAGE
            + "\",\"showBrowserControls\":true,\"actionSheet\":[{\"handler\":\"share\",\"body\":\"Welcome\",\"url\":\"" + PAGE + "\"}]}]";

    /**
     * navigate needs an Activity, so a plain one is built; the started intent is read from the
     * application shadow, which yields null when nothing was started.
     */
    private static Intent navigate(NavigationHandler handler) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        handler.navigate(from);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void websiteRowShowsThePageInTheInternalBrowser() {
        BrowserHandler handler = (BrowserHandler) ActionHandler.CreateHandler(WEBSITE);
        Intent intent = navigate(handler);
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        // Idles the main looper so work posted during setup runs before the WebView's last loaded
        // URL is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = ((BrowserFragment) handler.getFragment()).getWebView();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.browser_controls).getVisibility());
        // Idles again before the toolbar menu is read, so the share item is looked up only after
        // pending main-thread work has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((Toolbar) activity.findViewById(R.id.main_toolbar)).getMenu().findItem(R.id.menuitem_share));
    }

    @Test
    public void internalBrowserTravelsAsParcelAndReloadsItsFeed() {
        NavigationHandler handler = NavigationHandler.CreateHandler("internalBrowser", PAGE);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(handler, 0);
        parcel.setDataPosition(0);
        // Reading with NavigationHandler's class loader recreates the concrete subclass, which is
        // why the copy can be checked as an InternalBrowserHandler.
        BrowserHandler copy = parcel.readParcelable(NavigationHandler.class.getClassLoader());
        parcel.recycle();
        assertTrue(copy instanceof InternalBrowserHandler);
        assertEquals(Uri.parse(PAGE), copy.getContentUri());
        assertEquals(BrowserActivity.class, copy.getTargetActivityClass());
        // loadData and hasData are called on the parcelled copy, so the fields restored from the
        // Parcel are enough to load.
        assertTrue(copy.loadData());
        assertTrue(copy.hasData());
    }

    @Test
    public void externalLinkLeavesTheAppThroughActionView() {
        Intent intent = navigate(NavigationHandler.CreateHandler("externalBrowser", PAGE));
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(PAGE, intent.getDataString());
        // a link without its scheme opens over https
        Intent schemeless = navigate((NavigationHandler) ActionHandler.CreateHandler(
                "[{\"handler\":\"browser\",\"style\":\"external\",\"contentUrl\":\"//localhost/web/index.html\"}]"));
        assertEquals("https://localhost/web/index.html", schemeless.getDataString());
    }

    @Test
    public void externalBrowserRoutesDeepLinksAndRefusesUnknownSchemes() {
        String action = "{\"handler\":\"internalBrowser\",\"url\":\"" + PAGE + "\"}";
        // A deep link with scheme sap2b67bg, host sap and a path of URL-safe Base64 action JSON;
        // the external handler decodes it and opens BrowserActivity instead of leaving the app.
        String link = "sap2b67bg://sap/" + Base64.getUrlEncoder().encodeToString(action.getBytes());
        Intent intent = navigate(NavigationHandler.CreateHandler("externalBrowser", link));
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());

        // A geo: link is not handled: nothing is started, so navigate returns null, and a toast
        // shows the unavailable-content string.
        assertNull(navigate(NavigationHandler.CreateHandler("externalBrowser", "geo:0,0?q=church")));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_content_is_unavailable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineShowsTheSavedArchiveAndKeepsAHundred() throws Exception {
        // Mounted external storage lets getExternalCacheDir return a directory for the archives.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(TheChurchApp.getAppContext().getExternalCacheDir(), "webArchiveData");
        dir.mkdirs();
        // Creates 101 dummy archives, page0 to page100, with modified times of 1,000,000 ms plus i
        // seconds, so page0 is the oldest.
        for (int i = 0; i <= 100; i++) {
            File file = new File(dir, "page" + i + ".mht");
            file.createNewFile();
            file.setLastModified(1000000L + i * 1000L);
        }
        // The archive for PAGE is named by its URL-encoded address plus .mht; it is created last,
        // so it is the newest file.
        File saved = new File(dir, java.net.URLEncoder.encode(PAGE, "UTF-8") + ".mht");
        saved.createNewFile();
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // No active network makes the handler load the saved archive's file URI instead of PAGE.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        BrowserHandler handler = (BrowserHandler) ActionHandler.CreateHandler(WEBSITE);
        Robolectric.buildActivity(BrowserActivity.class, navigate(handler)).setup();
        WebView webView = ((BrowserFragment) handler.getFragment()).getWebView();
        assertEquals(Uri.fromFile(saved).toString(), shadowOf(webView).getLastLoadedUrl());

        // Finishing the page prunes the directory: 101 dummies plus the saved file are 102, and
        // 100 remain, so two go; the test checks that page0 is gone and the saved archive stays.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, PAGE);
        assertEquals(100, dir.listFiles().length);
        assertTrue(saved.exists());
        assertTrue(!new File(dir, "page0.mht").exists());
    }

    @Test
    public void browserContentTakesItsUrlFromTheFeedUnlessGivenAndParcelsItsSapId() throws Exception {
        BrowserContentHandler content = (BrowserContentHandler) ActionHandler.CreateHandler(
                "[{\"type\":\"content\",\"handler\":\"browser\",\"url\":\"" + PAGE + "\",\"sapid\":\"s1\"}]");
        assertEquals(PAGE, content.getContentUrl().toString());
        // Setting contentUrl directly overrides the url from the feed.
        content.contentUrl = new java.net.URL("http://localhost:8765/web/");
        assertEquals("http://localhost:8765/web/", content.getContentUrl().toString());
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(content, 0);
        parcel.setDataPosition(0);
        // sapId from the feed JSON survives the Parcel round trip.
        assertEquals("s1", ((BrowserContentHandler) parcel.readParcelable(getClass().getClassLoader())).sapId);
        parcel.recycle();
    }
}
