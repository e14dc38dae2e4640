/*
 * Browser handler preset to the external style and ExternalBrowser type, taking its content URI
 * from the feed URI instead of the contentUri field.
 */
package com.lanmetra.thechurchapp.handlers.browser;

import android.net.Uri;

import com.lanmetra.thechurchapp.handlers.common.HandlerType;

public class ExternalBrowserHandler extends BrowserHandler
{
    private static final String TAG = "ExternalBrowserHandler";

    public ExternalBrowserHandler()
    {
        type = HandlerType.ExternalBrowser;
        style = BrowserStyle.External;
    }

    @Override
    public Uri getContentUri()
    {
        return getFeedUri();
    }
}
