package com.lanmetra.thechurchapp.handlers.playlist;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.lanmetra.thechurchapp.dataObjects.MediaSet;
import com.lanmetra.thechurchapp.handlers.common.BaseHandlerTypeAdapter;
import com.lanmetra.util.ConnectivityUtil;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.XmlUtil;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Playlists as saved text: JSON of the items' exposed fields, and the legacy XML form that older
 * versions saved, which is still read:
 * <pre>
 * &lt;playlist&gt;
 *   &lt;item&gt;
 *     &lt;title&gt;…&lt;/title&gt; &lt;subtitle&gt;…&lt;/subtitle&gt; &lt;detail&gt;…&lt;/detail&gt; &lt;identifier&gt;…&lt;/identifier&gt;
 *     &lt;albumArtUrl&gt;…&lt;/albumArtUrl&gt; &lt;color&gt;…&lt;/color&gt; &lt;lastPlayedPosition&gt;ms&lt;/lastPlayedPosition&gt;
 *     &lt;downloadedFilePath&gt;…&lt;/downloadedFilePath&gt; &lt;downloadState&gt;DOWNLOAD_COMPLETE&lt;/downloadState&gt;
 *     &lt;media url="…" format="mp3" duration="seconds"/&gt; …
 *   &lt;/item&gt;
 * &lt;/playlist&gt;
 * </pre>
 */
public class PlaylistUtil {

    private static final String TAG = "PlaylistUtil";

    public static GsonBuilder getGsonBuilderForPlaylist() {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
    }

    /** The playlist Gson that also reads the handlers a media item holds. */
    static Gson createGson() {
        // Used for reading only; writing uses the plain builder.
        return getGsonBuilderForPlaylist().registerTypeAdapterFactory(BaseHandlerTypeAdapter.FACTORY).create();
    }

    /** A null playlist is written as an empty one. */
    public static String playlistToJson(List playlist) {
        return getGsonBuilderForPlaylist().create().toJson(playlist != null ? playlist : new ArrayList());
    }

    /** The items of the JSON, or null when it is not a playlist. */
    public static ArrayList<PlaylistItem> playlistFromJson(String json) {
        try {
            // Gson parse errors are RuntimeExceptions and give null here; JSON "null" also gives
            // null, which getItems turns into an empty library.
            return createGson().fromJson(json, new TypeToken<ArrayList<PlaylistItem>>() {
            }.getType());
        } catch (RuntimeException e) {
            Log.e(TAG, "bad playlist JSON", e);
            return null;
        }
    }

    /** The items of the legacy XML form, or null when it can't be read. */
    public static ArrayList<PlaylistItem> deserializePlaylistFromLegacyXML(String xml) {
        try {
            // getElementsByTagName searches all descendants, so "item" elements nested at any
            // depth under the root are read.
            NodeList nodes = XmlUtil.parseDocument(xml).getDocumentElement().getElementsByTagName("item");
            ArrayList<PlaylistItem> playlist = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                playlist.add(parseLegacyItem((Element) nodes.item(i)));
            }
            return playlist;
        } catch (Exception e) {
            Log.e(TAG, "bad legacy playlist", e);
            return null;
        }
    }

    private static PlaylistItem parseLegacyItem(Element element) {
        PlaylistItem item = new PlaylistItem();
        item.title = childText(element, "title");
        item.subtitle = childText(element, "subtitle");
        item.detail = childText(element, "detail");
        item.identifier = childText(element, "identifier");
        item.albumArtUrl = childText(element, "albumArtUrl");
        item.colorHex = childText(element, "color");
        // Parsed as a number and truncated, e.g. "1500.7" gives 1500 ms.
        item.lastPlayedPosition = (int) StringUtils.parseDouble(TAG, childText(element, "lastPlayedPosition"));
        item.downloadedFilePath = childText(element, "downloadedFilePath");
        String state = childText(element, "downloadState");
        if (state != null) {
            try {
                // An unknown state name is logged, and the item keeps its default state.
                item.downloadState = PlaylistItem.DownloadState.valueOf(state);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "unknown download state " + state);
            }
        }
        item.media = new MediaSet();
        // This also searches descendants, so every "media" element anywhere inside the item is
        // read.
        NodeList mediaNodes = element.getElementsByTagName("media");
        for (int i = 0; i < mediaNodes.getLength(); i++) {
            Element mediaElement = (Element) mediaNodes.item(i);
            MediaSet.MediaItem mediaItem = item.media.CreateMediaItem();
            mediaItem.url = ConnectivityUtil.toUrl(mediaElement.getAttribute("url"));
            // A missing attribute reads as "", which becomes null here.
            mediaItem.formatString = StringUtils.isNotEmpty(mediaElement.getAttribute("format")) ? mediaElement.getAttribute("format") : null;
            mediaItem.duration = StringUtils.parseDouble(TAG, mediaElement.getAttribute("duration"));
            // Media whose url comes back null from toUrl are dropped.
            if (mediaItem.url != null) {
                item.media.add(mediaItem);
            }
        }
        return item;
    }

    private static String childText(Element element, String name) {
        // Only direct child elements count; the first one with the name wins. Blank text gives
        // null.
        for (Node child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeType() == Node.ELEMENT_NODE && name.equals(child.getNodeName())) {
                String text = child.getTextContent().trim();
                return text.isEmpty() ? null : text;
            }
        }
        return null;
    }

    /** Two playlists are the same when they hold matching items with the same media, in the same order. */
    public static boolean comparePlaylist(List a, List b) {
        // The same reference, including both null, is equal.
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        for (int i = 0; i < a.size(); i++) {
            // Every element must be a PlaylistItem, or the cast throws.
            PlaylistItem x = (PlaylistItem) a.get(i);
            PlaylistItem y = (PlaylistItem) b.get(i);
            if (!x.matches(y) || !MediaSet.compare(x.media, y.media)) {
                return false;
            }
        }
        return true;
    }
}
