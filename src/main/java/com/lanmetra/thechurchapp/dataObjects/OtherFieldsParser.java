/*
 * Turns an XML fragment into a list of Field objects. getOtherFields first collapses whitespace
 * between tags and narrows the input to the first otherfields element, keeping the whole string if
 * that step fails. parse then serializes each field element, cleans it, and passes it to the first
 * registered parser whose canParse accepts it. Parse errors are logged, and the result is an empty
 * or shorter list rather than an exception.
 */
package com.lanmetra.thechurchapp.dataObjects;

import android.util.Log;

import com.lanmetra.util.TextUtil;
import com.lanmetra.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OtherFieldsParser {

    private static final String OTHER_FIELDS = "otherfields";

    public OtherFieldsParser() {
        // Parsers are tried in this order. The generic FieldParser comes last so the email,
        // telephone and handler parsers each get first chance.
        parsers.add(new EmailFieldParser());
        parsers.add(new TelephoneFieldParser());
        parsers.add(new HandlerFieldParser());
        parsers.add(new FieldParser());
    }

    public static List<Field> getOtherFields(String otherFieldsXml) {
        // Removes whitespace between tags, for example turning "<a>\n  <b>" into "<a><b>". The
        // input must not be null, or replaceAll throws.
        otherFieldsXml = otherFieldsXml.replaceAll(">\\s*<", "><");
        String inner = getOtherFieldsXml(otherFieldsXml);
        OtherFieldsParser parser = new OtherFieldsParser();
        return parser.parse(inner != null ? inner : otherFieldsXml);
    }

    private static String getOtherFieldsXml(String xml) {
        Document document = null;
        String otherFieldsXml = null;

        try {
            document = XmlUtil.parseDocument(xml);
            NodeList nodeList = document.getElementsByTagName(OTHER_FIELDS);
            if (nodeList.getLength() > 0) {
                // Only the first otherfields element is used. It is returned as its own XML string
                // so parse can read it as a document.
                otherFieldsXml = XmlUtil.nodeToString(nodeList.item(0));
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }

        return otherFieldsXml;
    }

    private Field parseField(String fieldXml) {

        // attempt to use the parsers in the order that they were added to this class, return the first matching parser's result
        for (int i = 0; i < parsers.size(); i++) {
            FieldParser parser = parsers.get(i);
            // Returns the first accepting parser's result. Returns null when none accepts, and the
            // caller drops that field.
            if (parser.canParse(fieldXml)) return parser.parse(fieldXml);
        }

        return null;
    }

    public List<Field> parse(String xml) {

        List<Field> fields = new ArrayList<Field>();

        Document document;
        try {
            document = XmlUtil.parseDocument(xml);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            // An unparseable document yields an empty list.
            return fields;
        }

        // Matches field elements at any depth, in document order.
        NodeList nodeList = document.getElementsByTagName(FIELD);
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            String fieldXml = XmlUtil.nodeToString(node);
            fieldXml = TextUtil.clean(fieldXml, false);
            Field field = parseField(fieldXml);
            if (field != null) {
                fields.add(field);
            }
        }

        return fields;
    }

    public String getIdentity() {
        return "OtherFieldsParser";
    }

    /**
     * Filled by the constructor, and the order is the order parseField tries them.
     */
    private List<FieldParser> parsers = new ArrayList<FieldParser>();

    private static final String FIELD = "field";
    private static final String TAG = "OtherFieldsParser";

}
