/*
 * Declares an abstract holder whose single static method clearMediaState has an empty body.
 */
package com.lanmetra.thechurchapp.media;

public abstract class MediaUtils {

    public static void clearMediaState() {
    }
}
