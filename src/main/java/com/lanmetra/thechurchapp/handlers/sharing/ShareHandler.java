package com.lanmetra.thechurchapp.handlers.sharing;

import android.content.Context;
import android.content.Intent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.SharingData;

/**
 * "share": shares its body and url through the system share sheet; the html style shares its
 * body as html, with the url as its plain text.
 */
public class ShareHandler extends NavigationHandler {

    public enum ShareStyle {
        @SerializedName("default") DEFAULT_SHARE,
        @SerializedName("html") HTML_SHARE
    }

    @Expose
    public String body;
    @Expose
    private ShareStyle style = ShareStyle.DEFAULT_SHARE;

    public ShareHandler() {
        type = HandlerType.Share;
    }

    public ShareStyle getStyle() {
        return style;
    }

    @Override
    public boolean hasData() {
        // Always true, so the share opens without loading a feed.
        return true;
    }

    @Override
    public Intent getIntent(Context context) {
        // The url stays as the plain text of an html share, which Android requires beside the html.
        SharingData sharingData = new SharingData(null, getFeedSource(), null);
        sharingData.applyShareHandler(this);
        // A null title; the chooser is shown every time instead of a remembered default app.
        return Intent.createChooser(sharingData.toIntent(), null);
    }
}
