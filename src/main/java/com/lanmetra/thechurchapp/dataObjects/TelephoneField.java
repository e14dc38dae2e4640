package com.lanmetra.thechurchapp.dataObjects;

/**
 * A phone number; tapping it dials.
 */
public class TelephoneField extends Field {

    public String number;

    @Override
    public String toString() {
        // Shows the number, which the parser copies from the trimmed element text.
        return name + ": " + number;
    }
}
