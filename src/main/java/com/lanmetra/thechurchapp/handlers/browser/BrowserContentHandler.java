/*
 * Content handler for browser resources, created by ContentHandler.CreateHandler when the handler
 * name contains "browser". It carries an optional explicit content URL and a sap id. When no URL
 * is set, it resolves one from the feed source. It extends the parent's parcel format with the sap
 * id.
 */
package com.lanmetra.thechurchapp.handlers.browser;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.handlers.common.ContentHandler;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.StringUtils;

import java.net.URL;

public class BrowserContentHandler extends ContentHandler
{
    @Expose(serialize = false)
    @SerializedName(value = "actionSheet")
    public SharingData sharingData = null;

    @Expose
    public URL contentUrl = null;

    @Expose
    @SerializedName(value = "sapid")
    public String sapId = null;
    /**
     * Gets the content URL for content handlers that represent an online resource,
     * falling back to the feed source.
     */
    public URL getContentUrl()
    {
        return contentUrl == null ? StringUtils.parseUrl("ActionHandler", getFeedSource()) : contentUrl;
    }

    public static final Parcelable.Creator<ContentHandler> CREATOR = new ContentHandlerCreator();

    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        // Read after the parent's fields, in the same order that writeToParcel writes them.
        sapId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(sapId);
    }
}
