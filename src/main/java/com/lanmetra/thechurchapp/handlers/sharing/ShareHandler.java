package com.lanmetra.thechurchapp.handlers.sharing;

import android.content.Context;
import android.content.Intent;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.SharingData;

/**
 * "share": shares its body, and its url in the default style, through the system share sheet.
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
        return true;
    }

    @Override
    public Intent getIntent(Context context) {
        SharingData sharingData = new SharingData();
        sharingData.applyShareHandler(this);
        return Intent.createChooser(sharingData.toIntent(), null);
    }
}
