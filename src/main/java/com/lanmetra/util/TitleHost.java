package com.lanmetra.util;

/**
 * A host that shows a screen's title in its own view.
 */
public interface TitleHost {
    /**
     * Shows this text as the screen's title in the host's own view.
     */
    void setTitleText(String title);
}
