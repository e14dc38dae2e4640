/*
 * Checks that OtherFieldsParser reads only the field elements inside otherfields and turns each
 * into the Field subclass its type attribute names.
 */
package com.lanmetra.thechurchapp.dataObjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtherFieldsParserTest {

    @Test
    public void fieldsOfOtherfieldsGetTheirTypes() {
        // The "outside" field sits outside otherfields and is left out. The whitespace between
        // tags inside otherfields does not become a field.
        List<Field> fields = OtherFieldsParser.getOtherFields("<app><field name=\"outside\">no</field>\n"
                + "<otherfields> <field type=\"telephone\" name=\"Office\">555 0101</field>\n"
                + "<field type=\"email\" name=\"Mail\" subject=\"Hi\">info@example.org</field>\n"
                + "<field type=\"handler\" name=\"Site\" handler=\"externalBrowser\" url=\"http://127.0.0.1/\">Visit</field>\n"
                + "<field name=\"Pastor\">Jo</field></otherfields></app>");
        // only the fields inside <otherfields>, in order, each by its type
        assertEquals(4, fields.size());
        // A telephone field keeps its element text as number.
        assertEquals("555 0101", ((TelephoneField) fields.get(0)).number);
        EmailField mail = (EmailField) fields.get(1);
        assertEquals("info@example.org", mail.address);
        // An email field takes its address from the text and its subject from the subject
        // attribute.
        assertEquals("Hi", mail.subject);
        HandlerField site = (HandlerField) fields.get(2);
        assertEquals("externalBrowser", site.handlerName);
        // A handler field keeps the handler attribute as handlerName and its text as value.
        assertEquals("Visit", site.value);
        // A field without a type is a plain Field, not a subclass.
        assertTrue(fields.get(3).getClass() == Field.class);
        // A plain field prints as "name: value".
        assertEquals("Pastor: Jo", fields.get(3).toString());
    }
}
