/*
 * Lists the downloaded playlist items as rows and starts playback when a fully downloaded item is
 * tapped. onCreateView builds the adapter from PlaylistLibrary's items and registers for library
 * changes. onResume registers for playback events and restarts background downloads, and
 * onDestroyView removes both listeners. Library, item and playback callbacks all end in
 * adapter.refreshItems, so rows redraw with the current download and play state. A tap toggles
 * selection while the adapter is in selection mode; otherwise it either resumes the current item
 * or loads the whole library as a playlist starting at the tapped index.
 */
package com.lanmetra.thechurchapp.media;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.dataObjects.ListDisplayOptions;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.grid.GridFragment;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistLibrary;
import com.lanmetra.util.PlaybackState;
import com.lanmetra.util.ThemeBuilder;
import com.lanmetra.util.ViewUtils;

import java.util.List;

import com.lanmetra.util.images.FragmentImageLoader;

public class MediaDownloadsFragment extends GridFragment
        implements PlaylistLibrary.Listener, MediaPlayback.PlaybackListener {

    public static final String TAG = "MediaDownloadsFragment";
    /**
     * Built in setupTableRowAdapter and cleared in onDestroy; of the callbacks, only onItemUpdated
     * checks it for null before use.
     */
    private DownloadsAdapter adapter;

    public MediaDownloadsFragment() {

    }

    /**
     * The lint check is suppressed because this constructor takes an argument; the empty
     * constructor above remains for the framework to re-create the fragment.
     */
    @SuppressLint("ValidFragment")
    public MediaDownloadsFragment(NavigationHandler handler) {
        super(handler);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.now_playing_downloads_grid;
    }

    @Override
    protected boolean supportsConnectionBar() {
        return false;
    }

    @Override
    public ThemeBuilder.Builder getThemeBuilderForBottomBar() {
        // Drops the parent's bottom-bar background and uses white as the primary color and black
        // as the secondary.
        return super.getThemeBuilderForBottomBar()
                .setBackgroundDrawable(null)
                .setPrimaryColor(Color.WHITE)
                .setSecondaryColor(Color.BLACK);
    }

    @Override
    public int getBackgroundResourceId() {
        return R.color.transparent;
    }

    @Override
    public void initializeContent() {
        setupTableRowAdapter();
        showContent();
    }

    @Override
    protected void setupTableRowAdapter() {

        List<PlaylistItem> items = PlaylistLibrary.getItems();
        Log.d(TAG, "Setting up adapter with " + items.size() + "items");

        ListDisplayOptions options = new ListDisplayOptions();
        options.style = DisplayOptions.Style.Rows;
        // Row indicators use a 16:9 ratio, about 1.78.
        options.itemOptions.indicatorAspectRatio = 16f/9f;

        options.applyLightTheme();
        // validate runs only after the style, ratio and light theme have all been set.
        options.validate();

        adapter = new DownloadsAdapter(getActivity(), getRecyclerView(),
                this, options, FragmentImageLoader.with(this), items);

        setRecyclerViewAdapter(adapter);

        // The empty-state background is shown only when the library has zero items.
        ViewUtils.setVisible(findViewById(R.id.downloads_background), PlaylistLibrary.getItems().size() == 0);
    }

    @Override
    public void onClick(View v) {
        // In selection mode a tap only toggles selection and never starts playback.
        if (adapter.isSelectionMode()) {
            adapter.toggleSelection(v);
        } else if (canClickItem(v)) {
            PlaylistItem item = (PlaylistItem)v.getTag();

            // Only items whose download is complete respond; a null tag or an unfinished download
            // does nothing.
            if (item != null && item.downloadState == PlaylistItem.DownloadState.DOWNLOAD_COMPLETE) {

                // Identifiers are compared rather than object references, so tapping the item that
                // is already loaded resumes it through startOrLoad instead of reloading the
                // playlist.
                String nowPlayingItemId = MediaPlayback.getInstance().getCurrentItem() != null ? MediaPlayback.getInstance().getCurrentItem().getIdentifier() : null;
                if (nowPlayingItemId != null && nowPlayingItemId.equals(item.getIdentifier())) {
                    MediaPlayback.getInstance().startOrLoad();
                } else {
                    MediaPlayback.getInstance().isPlayRequested = true;
                    // indexOf gives -1 when the item is no longer in the library, for example if
                    // it was removed after its row was bound; nothing is loaded then, but
                    // openPlaylist still runs.
                    int index = PlaylistLibrary.getItems().indexOf(item);
                    if (index != -1) {
                        MediaPlayback.getInstance().loadPlaylist(PlaylistLibrary.getItems(), index, false);
                    }
                }

                // The player screen is opened on both paths, whether the item was resumed or newly
                // loaded.
                MediaPlayback.getInstance().openPlaylist(getContext());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Content is built before the library listener is added, so a change callback arriving
        // afterwards finds the adapter already set.
        initializeContent();

        PlaylistLibrary.addListener(this);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners were already removed in onDestroyView, so no library callback should reach the
        // cleared adapter.
        adapter = null;
    }

    @Override
    public void onDestroyView() {
        // Both listeners are removed before the view is torn down so no callback touches a dead
        // view.
        PlaylistLibrary.removeListener(this);
        MediaPlayback.removeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onItemUpdated(PlaylistItem item) {
        if (adapter == null) {
            return;
        }

        adapter.refreshItems();
    }

    @Override
    public void onLibraryChanged() {
        View view = findViewById(R.id.downloads_background);
        // The empty state is updated before the rows are refreshed, using the same zero-item test
        // as setup.
        ViewUtils.showEmptyState(view, PlaylistLibrary.getItems().size() == 0, getActivity());
        adapter.refreshItems();
    }

    public void onPlaybackComplete(PlaylistItem item) {
        adapter.refreshItems();
    }

    @Override
    public void onPlayerStateChanged(PlaybackState state) {
        // Only Prepared and Idle refresh the rows; every other state change is ignored.
        if (state == PlaybackState.Prepared || state == PlaybackState.Idle) {
            adapter.refreshItems();
        }
    }

    @Override
    public void onLocalAudioItemDeleted(PlaylistItem item, MediaPlayback player) {

    }

    @Override
    public void onScan(MediaPlayback player) {

    }

    @Override
    public void onPositionChanged(PlaylistItem item, int position, int duration) {
        // Position ticks refresh rows only for downloaded items; streamed items do not redraw the
        // list.
        if (item != null && item.isDownloadComplete()) {
            adapter.refreshItems();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayback player) {

    }

    @Override
    public void onBufferedChanged(int percentage) {

    }

    @Override
    public void onResume() {
        super.onResume();

        // The playback listener is added here, while the library listener is added in
        // onCreateView; both are removed in onDestroyView.
        MediaPlayback.addListener(this);

        // kick-off background downloads
        PlaylistLibrary.restartDownloads();
    }
}
