package com.lanmetra.thechurchapp;

import android.util.Xml;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

/**
 * Host stand-in: Robolectric's Android parses XML with the native Expat library, which the JVM
 * host lacks, so Xml.parse(String, ContentHandler) runs the JDK's SAX parser instead (set for
 * every test in robolectric.properties).
 */
@Implements(Xml.class)
public class ShadowXml {

    /**
     * Only this overload is replaced; other Xml.parse overloads keep Robolectric's behaviour.
     */
    @Implementation
    protected static void parse(String xml, ContentHandler contentHandler) throws SAXException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Handlers that read localName need this, because a SAX parser that is not
            // namespace-aware leaves localName empty.
            factory.setNamespaceAware(true);
            XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(contentHandler);
            reader.parse(new InputSource(new StringReader(xml)));
        } catch (SAXException e) {
            // A SAXException passes through as it is. Any other failure, such as parser
            // configuration or I/O, is wrapped so callers see only SAXException.
            throw e;
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }
}
