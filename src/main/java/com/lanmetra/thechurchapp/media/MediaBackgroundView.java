package com.lanmetra.thechurchapp.media;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import com.lanmetra.util.ColorUtil;

/**
 * The backdrop behind the album art and titles when no video shows: the current item's colour,
 * or the view's own background colour when the item has none or it doesn't parse.
 */
public class MediaBackgroundView extends View {

    private final int defaultColor;

    public MediaBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout's background colour is kept as the fallback; a background that isn't a plain
        // colour, or none, gives black.
        defaultColor = getBackground() instanceof android.graphics.drawable.ColorDrawable
                ? ((android.graphics.drawable.ColorDrawable) getBackground()).getColor() : Color.BLACK;
    }

    public void updateBackground() {
        // parseColorOrDefault gives 0 for a missing or unparsable colour.
        int color = ColorUtil.parseColorOrDefault(MediaPlayback.getInstance().getActiveColorHex());
        // 0 falls back to the view's colour, so an item colour of fully transparent black, which
        // is also 0, shows the fallback too.
        setBackgroundColor(color == 0 ? defaultColor : color);
    }
}
