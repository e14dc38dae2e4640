package com.lanmetra.util;

/**
 * A screen host whose title the handlers set.
 */
public interface BackPressHandler {
    void setTitle(String title);
}
