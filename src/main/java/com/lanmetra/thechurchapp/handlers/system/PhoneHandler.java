package com.lanmetra.thechurchapp.handlers.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

/**
 * "phone": opens the dialer on a number, given as the feed's query parameter "param" (as a
 * location's phone row gives it) or as a tel: URL.
 */
public class PhoneHandler extends NavigationHandler {

    public PhoneHandler() {
        type = HandlerType.Phone;
    }

    @Override
    public boolean hasData() {
        return true;
    }

    @Override
    public Intent getIntent(Context context) {
        Uri feed = getFeedUri();
        if (feed == null) {
            return null;
        }
        // A hierarchical URL carries the number in "param"; an opaque one gives its
        // scheme-specific part, e.g. tel:5551234 gives 5551234.
        String number = feed.isHierarchical() ? feed.getQueryParameter("param") : feed.getSchemeSpecificPart();
        // No number gives no intent. ACTION_DIAL only fills in the dialer and places no call.
        return number == null ? null : new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null));
    }
}
