package com.lanmetra.thechurchapp.media;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.util.images.GlideApp;
import com.lanmetra.util.images.ImageLoader;

/**
 * The current item's album art on the now-playing screen, or the placeholder art when the item
 * has none or its image can't be loaded.
 */
public class MediaAlbumView extends ImageView {

    private String imageUrl;

    public MediaAlbumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The placeholder shows until a URL is set, and in the layout editor.
        setImageResource(R.drawable.media_album_placeholder);
    }

    /** Bound to the player's albumArtUrl; a url equal to the shown one is not loaded again. */
    public void setImageUrl(String url) {
        // An equal URL (null and null count as equal) returns early, so a rebind doesn't restart
        // the load or flash the placeholder. In the layout editor nothing loads.
        if (TextUtils.equals(url, imageUrl) || isInEditMode()) {
            return;
        }
        imageUrl = url;
        // A null or empty URL shows the placeholder; imageUrl still records it, so the same value
        // is skipped next time.
        if (TextUtils.isEmpty(url)) {
            setImageResource(R.drawable.media_album_placeholder);
        } else {
            // The placeholder shows while the image loads and again if the load fails.
            ImageLoader.load(url, GlideApp.with(this))
                    .placeholder(R.drawable.media_album_placeholder)
                    .error(R.drawable.media_album_placeholder)
                    .into(this);
        }
    }

    public void refresh() {
        setImageUrl(MediaPlayback.getInstance().getAlbumArtUrl());
    }
}
