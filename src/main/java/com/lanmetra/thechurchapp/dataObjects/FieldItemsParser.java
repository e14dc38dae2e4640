/*
 * Collects every fielditem element in a feed, at any depth, into FieldItem objects in document
 * order. Attributes that are left out stay null rather than empty, so a row with no handler or URL
 * can be told apart, and param children become query parameters in the order they appear.
 */
package com.lanmetra.thechurchapp.dataObjects;

import android.net.Uri;
import android.util.Log;

import com.lanmetra.util.XmlUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the {@code <fielditem title="…" subtitle="…" handler="…" url="…"><param name="…">value</param></fielditem>}
 * elements of a feed, at any depth.
 */
public final class FieldItemsParser {

    private static final String TAG = "FieldItemsParser";

    private FieldItemsParser() {
    }

    /** The items in document order; none when the XML cannot be read. */
    public static List<FieldItem> parse(String xml) {
        List<FieldItem> items = new ArrayList<FieldItem>();
        NodeList nodes;
        try {
            // A failure to read the XML is logged and gives an empty list instead of an exception.
            nodes = XmlUtil.parseDocument(xml).getElementsByTagName("fielditem");
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return items;
        }
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            FieldItem item = new FieldItem();
            item.title = attribute(element, "title");
            item.subtitle = attribute(element, "subtitle");
            item.handlerName = attribute(element, "handler");
            String url = attribute(element, "url");
            item.uri = url == null ? null : Uri.parse(url);
            // This searches all descendants, so a param inside a nested fielditem is also added to
            // the outer item.
            NodeList params = element.getElementsByTagName("param");
            for (int p = 0; p < params.getLength(); p++) {
                Element param = (Element) params.item(p);
                // A param without a name attribute is stored under the empty string, and a
                // repeated name keeps its last value.
                item.putParam(param.getAttribute("name"), param.getTextContent().trim());
            }
            items.add(item);
        }
        return items;
    }

    /**
     * Returns null for a missing attribute where getAttribute alone would return an empty string.
     */
    private static String attribute(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }
}
