package com.lanmetra.thechurchapp.handlers.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

/**
 * "email": lets the user pick a mail app to write to the feed's mailto: URL (address, and its
 * subject and body if given).
 */
public class EmailHandler extends NavigationHandler {

    public EmailHandler() {
        type = HandlerType.Email;
    }

    @Override
    public boolean hasData() {
        return true;
    }

    @Override
    public Intent getIntent(Context context) {
        Uri feed = getFeedUri();
        // Only a mailto: URL is passed on; no feed, or any other scheme, gives no intent, so
        // nothing opens.
        if (feed == null || !"mailto".equals(feed.getScheme())) {
            return null;
        }
        // ACTION_SENDTO with the mailto: URL as its data, wrapped in a chooser so the user picks
        // the mail app each time.
        return Intent.createChooser(new Intent(Intent.ACTION_SENDTO, feed), context.getString(R.string.email_chooser));
    }
}
