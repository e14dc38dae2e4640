/*
 * Browser handler preset to the internal style and InternalBrowser type, taking its content URI
 * from the feed URI instead of the contentUri field.
 */
package com.lanmetra.thechurchapp.handlers.browser;

import android.net.Uri;

import com.lanmetra.thechurchapp.handlers.common.HandlerType;

public class InternalBrowserHandler extends BrowserHandler
{
    private static final String TAG = "InternalBrowserHandler";

    public InternalBrowserHandler()
    {
        type = HandlerType.InternalBrowser;
        style = BrowserStyle.Internal;
    }

    @Override
    public Uri getContentUri()
    {
        return getFeedUri();
    }
}
