/*
 * Reads the MediaPlayback singleton to show or hide the picture-in-picture and playlist buttons,
 * and acts on clicks: close finishes the hosting activity, the other two call the player or open
 * the playlist sheet. The sheet is built lazily, refreshed by refresh only while it is showing,
 * dismissed for picture-in-picture, and dropped by unbind.
 */
package com.lanmetra.thechurchapp.media;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.util.ViewUtils;

/**
 * The now-playing screen's top row: close (the screen goes, playback goes on), picture-in-picture
 * when the player allows it, and the playlist sheet when the playlist has more than one item.
 */
public class MediaTopControls extends LinearLayout implements View.OnClickListener {

    /**
     * Null until the first playlist click and again after unbind; otherwise reused across clicks.
     */
    private PlaylistBottomSheet playlistSheet;

    public MediaTopControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.close_button).setOnClickListener(this);
        findViewById(R.id.pip_button).setOnClickListener(this);
        findViewById(R.id.playlist_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.close_button) {
            // Close only acts when the context is an Activity; with any other context the click
            // does nothing.
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        } else if (id == R.id.pip_button) {
            MediaPlayback.getInstance().enterPip(getContext());
        } else if (id == R.id.playlist_button) {
            if (playlistSheet == null) {
                playlistSheet = new PlaylistBottomSheet(getContext());
            }
            playlistSheet.show();
        }
    }

    public void refresh() {
        final MediaPlayback playback = MediaPlayback.getInstance();
        ViewUtils.setVisible(findViewById(R.id.pip_button), playback.canEnterPip());
        // A playlist of one item (or none) hides the button.
        ViewUtils.setVisible(findViewById(R.id.playlist_button), playback.getPlaylistSize() > 1);
        // A closed sheet is not refreshed; it is refreshed only while showing.
        if (playlistSheet != null && playlistSheet.isShowing()) {
            playlistSheet.refreshPlaylist();
        }
    }

    /** The playlist sheet does not fit a picture-in-picture window. */
    public void updatePictureInPicture() {
        if (playlistSheet != null) {
            playlistSheet.dismiss();
        }
    }

    /**
     * Unlike updatePictureInPicture, this also drops the sheet, so the next click builds a new one
     * from the current context.
     */
    public void unbind() {
        if (playlistSheet != null) {
            playlistSheet.dismiss();
            playlistSheet = null;
        }
    }
}
