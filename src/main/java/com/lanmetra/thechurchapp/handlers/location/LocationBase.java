/*
 * Empty abstract base type with no members.
 */
package com.lanmetra.thechurchapp.handlers.location;

public abstract class LocationBase {
}
