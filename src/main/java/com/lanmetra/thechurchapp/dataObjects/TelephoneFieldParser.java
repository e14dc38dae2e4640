/*
 * Turns a field element of type "telephone" into a TelephoneField.
 */
package com.lanmetra.thechurchapp.dataObjects;

import org.w3c.dom.Element;

/**
 * {@code <field type="telephone" name="Office">(555) 010-1234</field>}
 */
public class TelephoneFieldParser extends FieldParser {

    @Override
    protected String getType() {
        return "telephone";
    }

    @Override
    protected Field createField() {
        return new TelephoneField();
    }

    /**
     * The number is the trimmed element text copied as written, so "(555) 010-1234" keeps its
     * punctuation.
     */
    @Override
    protected void fill(Field field, Element element) {
        ((TelephoneField) field).number = field.value;
    }
}
