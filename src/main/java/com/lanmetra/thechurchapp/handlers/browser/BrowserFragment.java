/*
 * Shows a BrowserHandler's content in a WebView, loading it the first time a view appears or after
 * setNeedsReload, and loading a saved web archive instead while the device is offline.
 * initializeContent wires up each new WebView with its client, controls and share menu, then loads
 * originalUrl if a reload is pending. The Client keeps http, https and file pages inside the
 * WebView, sends other schemes to the externalBrowser handler, shows each starting URL and
 * archives each finished network page. The back key steps back through the WebView history before
 * it leaves the screen.
 */
package com.lanmetra.thechurchapp.handlers.browser;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.ConnectivityUtil;
import com.lanmetra.widgets.TCAShareActionProvider;

/**
 * The internal browser: shows the handler's content URL in a WebView, with back/forward controls
 * and the URL when the handler asks for them, and its action sheet as the share menu. Each page
 * shown is saved as a web archive, which is shown instead while the device is offline. Links to
 * other schemes (deep links, tel:, mailto:) leave the WebView through the external browser
 * handler.
 */
public class BrowserFragment extends HandlerFragment {

    /** The URL the browser (re)loads. */
    public String originalUrl;

    /**
     * Starts true so the first initializeContent loads a page, and is cleared once a load is
     * issued.
     */
    private boolean needsReload = true;
    private WebView webView;
    /**
     * Created anew with each WebView; the Client saves pages into it, and initializeContent looks
     * archives up in it while offline.
     */
    private WebArchiveCache archiveCache;

    /**
     * Android needs a no-argument constructor to re-create a fragment.
     */
    public BrowserFragment() {
    }

    public BrowserFragment(BrowserHandler handler) {
        super(handler);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.browser_fragment;
    }

    public WebView getWebView() {
        return webView;
    }

    /** The next initializeContent loads originalUrl again. */
    public void setNeedsReload() {
        needsReload = true;
    }

    @Override
    public void initializeContent() {
        final BrowserHandler browserHandler = (BrowserHandler) handler;
        WebView view = (WebView) findViewById(R.id.web_view);
        // Without a handler or a web view in the layout, nothing is set up and showContent is not
        // reached.
        if (browserHandler == null || view == null) {
            return;
        }
        // A different view means the layout was re-created, so settings, client, controls and menu
        // are attached again and a reload is forced because the new WebView holds no page.
        if (view != webView) {
            webView = view;
            archiveCache = new WebArchiveCache();
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.setWebViewClient(new Client());
            findViewById(R.id.browser_controls).setVisibility(browserHandler.showBrowserControls ? View.VISIBLE : View.GONE);
            // These lambdas read the webView field when clicked, so they act on the current view.
            findViewById(R.id.browser_back).setOnClickListener(v -> webView.goBack());
            findViewById(R.id.browser_forward).setOnClickListener(v -> webView.goForward());
            // The share menu is offered only when the handler's sharing data has content.
            setHasOptionsMenu(browserHandler.sharingData != null && browserHandler.sharingData.hasContent());
            needsReload = true;
        }
        if (needsReload) {
            needsReload = false;
            Uri uri = browserHandler.getContentUri();
            // originalUrl is taken from the normalized content URI only while it is unset, so a
            // value already assigned is kept.
            if (originalUrl == null && uri != null) {
                originalUrl = ConnectivityUtil.normalizeUri(uri).toString();
            }
            // While offline, a saved archive for originalUrl loads as a file URI; when online, or
            // when no archive exists, the live URL loads.
            String archive = ConnectivityUtil.isConnected() ? null : archiveCache.getArchivePath(originalUrl);
            webView.loadUrl(archive != null ? Uri.fromFile(new java.io.File(archive)).toString() : originalUrl);
        }
        showContent();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Sets up the share provider from the handler's sharing data; this runs only when the menu
        // was enabled.
        if (handler != null) {
            TCAShareActionProvider.setup(getActivity(), menu, ((BrowserHandler) handler).sharingData, null);
        }
    }

    @Override
    public boolean onBackKeyPressed() {
        // Consumes the back key while the WebView has history; returning false lets the caller
        // handle it.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    private class Client extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String scheme = Uri.parse(url).getScheme();
            // Returning false lets the WebView load these itself, and the file scheme must stay
            // here for archived pages to open.
            if ("http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)) {
                return false;
            }
            // Returning true stops the WebView from loading a URL with any other scheme after it
            // has been passed to the externalBrowser handler.
            NavigationHandler.navigateOrShowError(NavigationHandler.CreateHandler("externalBrowser", url), getActivity());
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The URL view is looked up on each page start, so the text is set only when the
            // layout has one.
            TextView urlView = (TextView) findViewById(R.id.browser_url);
            if (urlView != null) {
                urlView.setText(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Pages from file URIs, including archives, are not saved again, so only network pages
            // go into the cache.
            if (url != null && !url.startsWith("file:")) {
                archiveCache.saveArchive(view, url);
            }
        }
    }
}
