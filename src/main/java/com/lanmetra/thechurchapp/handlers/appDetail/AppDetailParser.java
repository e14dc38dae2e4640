/*
 * Fills an AppDetailHandler from an app-detail XML feed. Attributes of the root element give the
 * title, key, theme and pre-rendered icon flag, and child elements give the artwork, description,
 * alternative texts and other fields. Everything is read into a fresh AppDetailData before it is
 * attached, and the handler title is copied from it. Malformed XML ends in an exception passed to
 * the caller.
 */
package com.lanmetra.thechurchapp.handlers.appDetail;

import com.lanmetra.thechurchapp.api.Parser;
import com.lanmetra.thechurchapp.dataObjects.OtherFieldsParser;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads an app-detail feed into its AppDetailHandler:
 * {@code <app title=".." appkey=".." theme=".." iconPreRendered="true|false"><artwork>url</artwork>
 * <description>..</description><alt>..</alt>..<otherfields><field ../>..</otherfields></app>}.
 */
public class AppDetailParser implements Parser {

    @Override
    public void parse(String content, ActionHandler handler) throws Exception {
        // Casting first means a handler of another type throws a ClassCastException before any
        // parsing is done.
        AppDetailHandler appDetail = (AppDetailHandler) handler;
        Document document = XmlUtil.parseDocument(content);
        Element app = document.getDocumentElement();
        AppDetailData data = new AppDetailData();
        data.title = app.getAttribute("title");
        data.appKey = app.getAttribute("appkey");
        data.artworkUrl = StringUtils.parseText("AppDetailParser", text(app, "artwork"));
        data.description = StringUtils.parseText("AppDetailParser", text(app, "description"));
        // Collects every alt element at any depth, in document order, with each text trimmed.
        NodeList alternatives = app.getElementsByTagName("alt");
        for (int i = 0; i < alternatives.getLength(); i++) {
            data.alternativeTexts.add(alternatives.item(i).getTextContent().trim());
        }
        // OtherFieldsParser parses the whole content again, and does so only when at least one
        // otherfields element exists.
        if (app.getElementsByTagName("otherfields").getLength() > 0) {
            data.otherFields.addAll(OtherFieldsParser.getOtherFields(content));
        }
        appDetail.app = data;
        appDetail.title = data.title;
        appDetail.theme = StringUtils.parseText("AppDetailParser", app.getAttribute("theme"));
        // True only for the text "true" in any letter case; a missing attribute gives false.
        appDetail.iconPreRendered = Boolean.parseBoolean(app.getAttribute("iconPreRendered"));
    }

    /**
     * Returns the untrimmed text of the first matching descendant, or null when there is none; the
     * search covers all depths, so a nested element with that tag can match.
     */
    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent() : null;
    }
}
