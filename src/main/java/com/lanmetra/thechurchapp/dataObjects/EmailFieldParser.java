/*
 * Turns a field element whose type attribute is "email", matched case-insensitively by canParse,
 * into an EmailField that also carries the message subject and body.
 */
package com.lanmetra.thechurchapp.dataObjects;

import org.w3c.dom.Element;

/**
 * {@code <field type="email" name="Email" subject="…" body="…">info@example.org</field>}
 */
public class EmailFieldParser extends FieldParser {

    @Override
    protected String getType() {
        return "email";
    }

    @Override
    protected Field createField() {
        return new EmailField();
    }

    @Override
    protected void fill(Field field, Element element) {
        EmailField email = (EmailField) field;
        // The address is the trimmed element text already stored in value by parse, and a missing
        // subject or body attribute gives an empty string.
        email.address = field.value;
        email.subject = element.getAttribute("subject");
        email.body = element.getAttribute("body");
    }
}
