package com.lanmetra.thechurchapp.handlers.location;

import com.lanmetra.thechurchapp.api.Parser;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.util.XmlUtil;

import org.w3c.dom.NodeList;

/**
 * Reads a locations feed, {@code <locations><location>…</location>…</locations>}, handing each
 * {@code <location>} to LocationParser and adding the ones it reads to the LocationsHandler.
 */
public class LocationsHandlerParser implements Parser {

    @Override
    public void parse(String content, ActionHandler handler) throws Exception {
        // The handler must be a LocationsHandler; any other throws ClassCastException.
        LocationsHandler locationsHandler = (LocationsHandler) handler;
        // This matches <location> elements at any depth, in document order.
        NodeList nodes = XmlUtil.parseDocument(content).getElementsByTagName("location");
        LocationParser parser = new LocationParser();
        for (int i = 0; i < nodes.getLength(); i++) {
            // Each element is serialized and parsed on its own. A null result drops that location
            // and leaves the rest.
            Location location = parser.parse(XmlUtil.nodeToString(nodes.item(i)));
            if (location != null) {
                locationsHandler.addLocation(location);
            }
        }
    }
}
