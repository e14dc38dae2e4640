/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.lanmetra.thechurchapp.dataObjects;

public abstract class DataObjectMarker {

}
