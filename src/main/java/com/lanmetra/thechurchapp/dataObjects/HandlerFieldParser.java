/*
 * Turns a field element of type "handler" into a HandlerField, whose element text becomes the row
 * title.
 */
package com.lanmetra.thechurchapp.dataObjects;

import org.w3c.dom.Element;

/**
 * {@code <field type="handler" name="Website" handler="externalBrowser" url="https://…">Visit</field>}
 */
public class HandlerFieldParser extends FieldParser {

    @Override
    protected String getType() {
        return "handler";
    }

    @Override
    protected Field createField() {
        return new HandlerField();
    }

    @Override
    protected void fill(Field field, Element element) {
        HandlerField handlerField = (HandlerField) field;
        // A missing handler or url attribute gives an empty string, not null.
        handlerField.handlerName = element.getAttribute("handler");
        handlerField.url = element.getAttribute("url");
    }
}
