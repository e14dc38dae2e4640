/*
 * Turns XML text into a DOM document and writes a DOM node back out as text.
 */
package com.lanmetra.util;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * DOM parsing and serialising.
 */
public final class XmlUtil {

    private XmlUtil() {
    }

    public static Document parseDocument(String xml) throws Exception {
        // Uses a default factory, so it is not namespace-aware; parse errors and a null string
        // throw to the caller.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    /** The node's markup without an XML declaration, or null when it can't be written. */
    public static String nodeToString(Node node) {
        try {
            // An identity transform copies the node's tree into the writer; any failure, including
            // one in setup, gives null.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(node), new StreamResult(writer));
            return writer.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
