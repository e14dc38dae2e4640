/*
 * An empty abstract class that declares no fields or methods.
 */
package com.lanmetra.thechurchapp.api;

public abstract class BaseApiHandler {
}
