package com.lanmetra.thechurchapp.dataObjects;

/**
 * An e-mail address, with the subject and body of the message to write to it.
 */
public class EmailField extends Field {

    public String address;
    public String subject;
    public String body;

    @Override
    public String toString() {
        // Shows the address, which the parser copies from the element's value.
        return name + ": " + address;
    }
}
