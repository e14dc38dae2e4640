package com.lanmetra.thechurchapp.dataObjects;

import android.util.Log;

import com.lanmetra.util.XmlUtil;

import org.w3c.dom.Element;

/**
 * Parses one {@code <field name="…" type="…">value</field>} element. This base class takes any
 * field and makes a plain Field; subclasses take the fields of their type.
 */
public class FieldParser {

    private static final String TAG = "FieldParser";

    public FieldParser() {
    }

    /** The value of the type attribute this parser takes, or null for any. */
    protected String getType() {
        return null;
    }

    protected Field createField() {
        return new Field();
    }

    /** Fills what the field type adds beyond name and value. */
    protected void fill(Field field, Element element) {
    }

    public boolean canParse(String xml) {
        Element element = parseElement(xml);
        // A missing type attribute reads as an empty string, so typed parsers reject it. The base
        // parser accepts any field.
        return element != null && (getType() == null || getType().equalsIgnoreCase(element.getAttribute("type")));
    }

    /** The field, or null when the XML is not a field. */
    public Field parse(String xml) {
        // Does not check the type; call canParse first to pick the parser. The XML is parsed again
        // here.
        Element element = parseElement(xml);
        if (element == null) return null;
        Field field = createField();
        field.name = element.getAttribute("name");
        field.value = element.getTextContent().trim();
        fill(field, element);
        return field;
    }

    /**
     * The root element must be field. Unreadable XML is logged and treated as not a field.
     */
    private static Element parseElement(String xml) {
        try {
            Element element = XmlUtil.parseDocument(xml).getDocumentElement();
            return "field".equals(element.getTagName()) ? element : null;
        } catch (Exception e) {
            Log.e(TAG, e.toString());
            return null;
        }
    }
}
