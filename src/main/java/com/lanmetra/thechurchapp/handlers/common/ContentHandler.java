/*
 * Base content handler plus a factory that picks a concrete subclass by substring match on the
 * handler name. It builds handlers from a name and feed URI, from a JSON object's "handler" and
 * "url" fields, or from a parcel. A parcel starts with the handler name and feed URL, so the
 * creator can build the right subclass before reading that subclass's own fields. A listener set
 * on the handler is told when parsing completes, after the parent's completion work.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.handlers.browser.BrowserContentHandler;
import com.lanmetra.thechurchapp.handlers.notes.NoteContentHandler;
import com.lanmetra.thechurchapp.handlers.table.CarouselContentHandler;
import com.lanmetra.util.ConnectivityUtil;
import com.lanmetra.util.StringUtils;
import com.lanmetra.widgets.showcase.ShowcaseContentHandler;

/**
 * A handler for a content resource, created from its handler name and feed.
 */
public class ContentHandler extends ActionHandler implements Parcelable
{
    @Expose
    public String title;
    private ContentHandler.OnContentLoadedListener contentListener = null;

    public static final String BROWSER = "browser";
    public static final String NOTE = "note";
    public static final String SHOWCASE = "showcase";
    public static final String ITEM = "item";
    public static final String CAROUSEL = "carousel";

    public interface OnContentLoadedListener
    {
        void onContentLoaded(ContentHandler handler);
    }

    public static ContentHandler CreateHandler(String handlerName, Uri feed)
    {
        // A null name or feed yields null, and so does a name that matches none of the substrings
        // below.
        if (handlerName == null || feed == null) return null;

        ContentHandler handler = null;

        // The order of the checks matters because names are matched with contains. A name
        // containing both "browser" and "item" becomes a browser handler, and "carousel" is tested
        // before "item".
        if (handlerName.contains(BROWSER))
        {
            handler = new BrowserContentHandler();
        }
        else if (handlerName.contains(CAROUSEL))
        {
            handler = new CarouselContentHandler();
        }
        else if (handlerName.contains(ITEM))
        {
            handler = new ItemContentHandler();
        }
        else if (handlerName.contains(NOTE))
        {
            handler = new NoteContentHandler();
        }
        else if (handlerName.contains(SHOWCASE))
        {
            handler = new ShowcaseContentHandler();
        }

        if (handler == null) return null;

        // The name is stored trimmed, so " browser " becomes "browser"; the matching above used
        // the untrimmed name.
        handler.handlerName = handlerName.trim();
        handler.feedUri = feed;

        return handler;
    }

    public static ContentHandler createParceledHandler(Parcel parcel)
    {
        String handler = parcel.readString();
        String feedUrl = parcel.readString();
        // A null feed URL gives a null feed, which makes CreateHandler return null.
        Uri feed = feedUrl != null ? ConnectivityUtil.normalizeUri(Uri.parse(feedUrl)) : null;
        ContentHandler action = CreateHandler(handler, feed);
        // The parcel must start with the handler name and feed URL, read above, before the fields
        // that readFromParcel expects.
        action.readFromParcel(parcel);

        return action;
    }

    @Override
    protected void onParseCompleted()
    {
        super.onParseCompleted();

        // The listener runs after the parent's completion and receives this handler.
        if (contentListener != null)
        {
            contentListener.onContentLoaded(this);
        }
    }

    public void setOnContentLoadedListener(OnContentLoadedListener listener)
    {
        contentListener = listener;
    }

    public static ContentHandler CreateHandler(JsonObject json)
    {
        String handlerName = StringUtils.getString(json, "handler");
        String feedSource = StringUtils.getString(json, "url");
        // JSON without "url" gives a null feed, and therefore a null handler.
        Uri feed = feedSource != null ? ConnectivityUtil.normalizeUri(Uri.parse(feedSource)) : null;

        return CreateHandler(handlerName, feed);
    }

    // region Parcelable

    public static final Parcelable.Creator<ContentHandler> CREATOR = new ContentHandlerCreator();

    public static class ContentHandlerCreator implements Creator<ContentHandler>
    {

        @Override
        public ContentHandler createFromParcel(Parcel source)
        {
            // Delegating here lets every subclass that uses this creator class, such as
            // BrowserContentHandler, rebuild the right subclass from the handler name in the
            // parcel.
            return ContentHandler.createParceledHandler(source);
        }

        @Override
        public ContentHandler[] newArray(int size)
        {
            return new ContentHandler[size];
        }

    }

    //endregion

}
