/*
 * A bottom sheet lists the MediaPlayback playlist through a cached ArrayAdapter built over the
 * singleton's playlist list. Tapping a row toggles play/pause if it is the current item and skips
 * to it otherwise. resetAdapter drops the cached adapter so the next getOrCreateAdapter builds one
 * over the current playlist and installs it; refreshPlaylist redraws the rows through the cached
 * or newly built adapter.
 */
package com.lanmetra.thechurchapp.media;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.ColorUtil;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.widgets.BaseBottomSheet;

import java.util.List;

/**
 * This class shows a bottom sheet containing a list of the user's playlist items
 */
public class PlaylistBottomSheet extends BaseBottomSheet implements AdapterView.OnItemClickListener {

    private ListView listView;

    public PlaylistBottomSheet(Context context) {
        super(context);

        setContentView(R.layout.bottom_sheet);

        // If the shared bottom_sheet layout has no list, the sheet shows no rows and handles no
        // taps.
        listView = findViewById(android.R.id.list);
        if (listView != null) {
            listView.setAdapter(getOrCreateAdapter());
            listView.setOnItemClickListener(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PlaylistAdapter adapter = getOrCreateAdapter();

        // A tap outside the adapter's range dismisses the sheet; a valid tap leaves it open.
        if (position < 0 || position >= adapter.getCount()) {
            dismiss();
            return;
        }

        List<PlaylistItem> playlist = MediaPlayback.getInstance().getPlaylist();
        PlaylistItem currentItem = MediaPlayback.getInstance().getCurrentItem();

        // Checked against the live playlist, which may be shorter than the adapter's count after
        // the playlist has changed.
        if (playlist.size() > position) {
            if (playlist.get(position).matches(currentItem)) {
                // we tapped on the currently playing item. Pause/play it instead:
                MediaPlayback.getInstance().togglePlayPause();
            } else {
                MediaPlayback.getInstance().skipToIndex(position);
            }
        }
    }

    /**
     * Each row shows a 1-based number, the title, and a tinted playing indicator on the row whose
     * index matches the current index.
     */
    private static class PlaylistAdapter extends ArrayAdapter<PlaylistItem> {
        private static final int rowLayout = R.layout.now_playing_playlist_row;

        public PlaylistAdapter(Context context, List<PlaylistItem> items) {
            super(context, rowLayout, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= getCount()) {
                return null;
            }

            if (convertView == null) {
                // Only inflated when there is no recycled row to reuse.
                convertView = ViewUtils.inflate(rowLayout, null, getContext());
            }

            PlaylistItem playlistItem = getItem(position);
            int currentPosition = MediaPlayback.getInstance().getCurrentIndex();

            // Position 0 is shown as "1".
            ViewUtils.setText(convertView, R.id.row_track_number, Integer.toString(position + 1), false);
            ViewUtils.setText(convertView, R.id.row_track_title, playlistItem.title, false);
            boolean isPlaying = position == currentPosition;

            if (isPlaying) {
                ViewUtils.tint(convertView.findViewById(R.id.row_playing_indicator), ColorUtil.ensureReadable(ApplicationInstance.getCurrentInstance().getTintColor()));
            }
            // Set on every row, so a recycled row that last showed the playing item hides its
            // indicator again.
            ViewUtils.setVisible(convertView.findViewById(R.id.row_playing_indicator), isPlaying);

            return convertView;
        }

    }

    private PlaylistAdapter adapter;

    private PlaylistAdapter getOrCreateAdapter() {
        if (adapter == null) {
            final MediaPlayback mediaPlayback = MediaPlayback.getInstance();
            List<PlaylistItem> playlist = mediaPlayback.getPlaylist();

            adapter = new PlaylistAdapter(getContext(), playlist);
            // The list shows the new adapter, so it follows a playlist that was replaced.
            if (listView != null) {
                listView.setAdapter(adapter);
            }
        }

        return adapter;
    }

    public void resetAdapter() {
        adapter = null;
    }

    public void refreshPlaylist() {
        getOrCreateAdapter().notifyDataSetChanged();
    }

}
