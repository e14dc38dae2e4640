package com.lanmetra.util;

/**
 * Text clean-up for markup taken out of feeds.
 */
public final class TextUtil {

    private TextUtil() {
    }

    /**
     * Trims the text; unless line breaks are kept, each run of white space that holds a line
     * break becomes one space.
     */
    public static String clean(String text, boolean keepLineBreaks) {
        if (text == null) {
            return null;
        }
        String cleaned = text.trim();
        // White space next to a break is swallowed too: "a \n\n b" becomes "a b". Spaces without a
        // break are kept.
        return keepLineBreaks ? cleaned : cleaned.replaceAll("\\s*[\\r\\n]+\\s*", " ");
    }
}
