package com.lanmetra.thechurchapp.dataObjects;

/**
 * One row of an "otherfields" list: a name and a value.
 */
public class Field {

    public String name;
    public String value;

    @Override
    public String toString() {
        // A null name or value prints as "null". Subclasses show their own field instead of value.
        return name + ": " + value;
    }
}
