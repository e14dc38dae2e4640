/*
 * Shows the title and subtitle of MediaPlayback's current item and refreshes the album art view
 * alongside. commonInit inflates media_info_view through data binding, with the playback singleton
 * as the engine variable, and then calls refresh. refresh keeps the last player state it saw and
 * rewrites the titles only on the first refresh after Idle or while the player is Preparing. When
 * the player is not ready but a cast device name is known, the subtitle shows that name with a
 * connected-cast icon.
 */
package com.lanmetra.thechurchapp.media;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.lanmetra.thechurchapp.BR;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.util.PlaybackState;
import com.lanmetra.util.ViewUtils;

import com.lanmetra.util.cast.CastManager;

public class MediaInfoView extends ConstraintLayout {

    /**
     * Starts as Idle, so the first refresh always writes the titles.
     */
    private PlaybackState playerState = PlaybackState.Idle;

    public MediaInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        commonInit();
    }

    private void commonInit() {
        // In the layout editor the view is inflated without binding or the playback singleton.
        if (isInEditMode()) {
            ViewUtils.inflate(R.layout.media_info_view, this, getContext());
            return;
        }

        ViewDataBinding binding = DataBindingUtil.inflate((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), R.layout.media_info_view, this, true);
        binding.setVariable(BR.engine, MediaPlayback.getInstance());

        ViewUtils.applyMargin(binding, R.dimen.sdw_margin_percent_default);

        // Clipping is turned off so children can draw beyond this view's bounds and padding.
        setClipChildren(false);
        setClipToPadding(false);

        refresh();
    }

    private void updateTitles() {

        PlaylistItem currentItem = MediaPlayback.getInstance().getCurrentItem();

        String title = currentItem != null ? currentItem.title : null;
        TextView titleTextView = findViewById(R.id.title);
        ViewUtils.setText(titleTextView, title, true);

        String subtitle = currentItem != null ? currentItem.getSubtitle() : null;
        Drawable castIcon = null;

        // While the local player is not ready and a cast device is named, the device name replaces
        // the item's subtitle.
        if (!MediaPlayback.getInstance().isReady() && CastManager.getDeviceName() != null) {
            subtitle = CastManager.getDeviceName();
            castIcon = ContextCompat.getDrawable(TheChurchApp.getAppContext(), androidx.mediarouter.R.drawable.ic_mr_button_connected_30_dark);
        }

        Button subtitleTextView = findViewById(R.id.subtitle);
        if (subtitleTextView != null) {
            // The icon is set on every update, and null clears it once casting no longer applies.
            subtitleTextView.setCompoundDrawablesWithIntrinsicBounds(castIcon, null, null, null);
        }

        ViewUtils.setText(subtitleTextView, subtitle, true);
    }

    public void refresh() {
        MediaAlbumView albumView = findViewById(R.id.album_view);
        if (albumView != null) {
            albumView.refresh();
        }

        PlaybackState previousState = playerState;
        playerState = MediaPlayback.getInstance().getState();

        // For example, Idle then Started rewrites the titles because the previous state was Idle,
        // while Started then Paused leaves them unchanged.
        if (previousState == PlaybackState.Idle || playerState == PlaybackState.Preparing) {
            updateTitles();
        }
    }


}
