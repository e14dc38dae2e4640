/*
 * Declares an abstract class with no members, so it holds no behaviour.
 */
package com.lanmetra.util;

public abstract class ContentUtil {
}
