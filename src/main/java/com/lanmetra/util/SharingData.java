/*
 * Holds three share fields (a plain body, a URL and an HTML body) and converts them to and from a
 * small XML form and to an ACTION_SEND intent. toXml URL-encodes each field inside its element,
 * and parse decodes them back, so the two form a round trip in which null fields come back as
 * empty strings. applyShareHandler fills the fields from a ShareHandler according to its style,
 * and toIntent then joins the body and URL into the plain-text extra.
 */
package com.lanmetra.util;

import android.content.Intent;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import com.lanmetra.thechurchapp.handlers.sharing.ShareHandler;

import java.net.URLDecoder;
import java.net.URLEncoder;

public class SharingData {
    private String defaultBody;
    private String defaultUrl;
    private String htmlBody;

    public static SharingData parse(String xml) {
        // Captured by the listeners below, which each set one field as the matching element
        // closes.
        final SharingData sharingData = new SharingData();
        RootElement rootElement = new RootElement("sharingData");
        rootElement.getChild("defaultBody").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                // Turns '+' back into spaces and %XX escapes back into characters, undoing the
                // encoding in toXml.
                sharingData.setDefaultBody(URLDecoder.decode(str));
            }
        });
        rootElement.getChild("defaultUrl").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                sharingData.setDefaultUrl(URLDecoder.decode(str));
            }
        });
        rootElement.getChild("htmlBody").setEndTextElementListener(new EndTextElementListener() {
            @Override
            public void end(String str) {
                sharingData.setHtmlBody(URLDecoder.decode(str));
            }
        });
        try {
            Xml.parse(xml, rootElement.getContentHandler());
            return sharingData;
        } catch (Exception e) {
            Log.d("SharingData", "Deserialize Error: " + e);
            return null;
        }
    }

    public SharingData() {
        this.defaultBody = null;
        this.defaultUrl = null;
        this.htmlBody = null;
    }

    public SharingData(String defaultBody, String defaultUrl, String htmlBody) {
        this.defaultBody = defaultBody;
        this.defaultUrl = defaultUrl;
        this.htmlBody = htmlBody;
    }

    public String getDefaultBody() {
        // Null is reported as "", which lets toXml encode every field without a null check.
        return this.defaultBody == null ? "" : this.defaultBody;
    }

    public String getDefaultUrl() {
        return this.defaultUrl == null ? "" : this.defaultUrl;
    }

    public String getHtmlBody() {
        return this.htmlBody == null ? "" : this.htmlBody;
    }

    public Intent toIntent() {
        String text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        boolean hasBody = StringUtils.isNotEmpty(this.defaultBody);
        boolean hasUrl = StringUtils.isNotEmpty(this.defaultUrl);
        // Body "Notes" with URL "u" gives "Notes u". Only a non-empty field is used when just one
        // is present.
        if (hasBody && hasUrl) {
            text = String.format("%s %s", this.defaultBody, this.defaultUrl);
        } else if (hasBody) {
            text = this.defaultBody;
        } else {
            // With neither field, the intent carries no EXTRA_TEXT.
            text = hasUrl ? this.defaultUrl : null;
        }
        // The type stays text/plain even when an HTML extra is added.
        intent.setType("text/plain");
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (StringUtils.isNotEmpty(this.htmlBody)) {
            intent.putExtra(Intent.EXTRA_HTML_TEXT, this.htmlBody);
        }
        return intent;
    }

    public static String toXml(SharingData sharingData) {
        // URL encoding turns '<', '>' and '&' into %XX escapes, so field text cannot break the
        // hand-built XML markup.
        return new StringBuffer().append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("<").append("sharingData").append(">").append("<defaultBody>").append(URLEncoder.encode(sharingData.getDefaultBody())).append("</defaultBody>").append("<defaultUrl>").append(URLEncoder.encode(sharingData.getDefaultUrl())).append("</defaultUrl>").append("<htmlBody>").append(URLEncoder.encode(sharingData.getHtmlBody())).append("</htmlBody>").append("</").append("sharingData").append(">").toString();
    }

    public boolean hasContent() {
        // An HTML body alone does not count as content.
        return StringUtils.isNotEmpty(this.defaultBody) || StringUtils.isNotEmpty(this.defaultUrl);
    }

    public boolean hasData() {
        return hasContent();
    }

    public void applyShareHandler(ShareHandler shareHandler) {
        // DEFAULT_SHARE overwrites both the URL (with the feed source) and the body, HTML_SHARE
        // sets only htmlBody, and any other style changes nothing.
        if (shareHandler.getStyle() == ShareHandler.ShareStyle.DEFAULT_SHARE) {
            this.defaultUrl = shareHandler.getFeedSource();
            this.defaultBody = shareHandler.body;
        } else if (shareHandler.getStyle() == ShareHandler.ShareStyle.HTML_SHARE) {
            this.htmlBody = shareHandler.body;
        }
    }

    public void setDefaultBody(String defaultBody) {
        this.defaultBody = defaultBody;
    }

    public void setDefaultUrl(String defaultUrl) {
        this.defaultUrl = defaultUrl;
    }

    public void setHtmlBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }
}
