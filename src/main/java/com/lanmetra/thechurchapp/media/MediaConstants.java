/*
 * Declares an empty abstract class in the media package, with no members.
 */
package com.lanmetra.thechurchapp.media;

public abstract class MediaConstants {
}
