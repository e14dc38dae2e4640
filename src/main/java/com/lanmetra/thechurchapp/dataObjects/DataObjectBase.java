/*
 * Declares an empty abstract base class with no members.
 */
package com.lanmetra.thechurchapp.dataObjects;

public abstract class DataObjectBase {
}
