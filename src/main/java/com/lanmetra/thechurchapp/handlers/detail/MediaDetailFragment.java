/*
 * Renders a media detail screen from a MediaDetailHandler. It builds a poster and artwork sized
 * from the screen width, themed texts, a share menu, a divider, and two button grids, the first
 * led by an optional listen button. initializeContent initializes the handler's playlist, runs the
 * setup steps in a fixed order, then brings the handler's hasMedia flag in line with its audio and
 * video and shows the content. Play actions hand a playlist to the shared MediaPlayback instance,
 * reusing the player's playlist when it equals the handler's. Between onCreateView and
 * onDestroyView the fragment listens to PlaylistLibrary, and it refreshes the download icon on
 * item updates, library changes, resume and tab activation.
 */
package com.lanmetra.thechurchapp.handlers.detail;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.ActionMenuView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.gridlayout.widget.GridLayout;

import com.lanmetra.thechurchapp.FullscreenFragmentActivity;
import com.lanmetra.thechurchapp.dataObjects.ColorPalette;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistItem;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistLibrary;
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistUtil;
import com.lanmetra.thechurchapp.media.MediaPlayback;
import com.lanmetra.util.Analytics;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.BackgroundImages;
import com.lanmetra.util.DeviceUtil;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.StringUtils;
import com.lanmetra.util.ViewUtils;
import com.lanmetra.widgets.TCAShareActionProvider;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import com.lanmetra.thechurchapp.R;

import com.lanmetra.util.images.FragmentImageLoader;
import com.lanmetra.util.images.ImageRequests;

/**
 * Implements PlaylistLibrary.Listener so download state changes can update the listen button's
 * download icon.
 */
public class MediaDetailFragment extends HandlerFragment implements PlaylistLibrary.Listener {
    private static final String TAG = "MediaDetailFragment";
    private static final int ID_POSTER_CONTAINER = R.id.detail_poster_container;
    private static final int ID_ARTWORK = R.id.detail_artwork;
    private static final int ID_TITLE = R.id.detail_title;
    private static final int ID_SUBTITLE = R.id.detail_subtitle;
    private static final int ID_ALT1 = R.id.detail_alt1;
    private static final int ID_ALT2 = R.id.detail_alt2;
    private static final int ID_ALT3 = R.id.detail_alt3;
    private static final int ID_DESCRIPTION = R.id.detail_description;
    private static final int ID_PREBUTTONS = R.id.detail_pre_buttons;
    private static final int ID_POSTBUTTONS = R.id.detail_post_buttons;
    /**
     * The plain navigation button layout and the two listen button layouts, one of them with a
     * download cap, chosen by whether the item can be downloaded.
     */
    private static final int LAYOUT_BUTTON = R.layout.button;
    private static final int LAYOUT_LISTEN_BUTTON_WITH_DOWNLOAD = R.layout.button_listen_with_download;
    private static final int LAYOUT_LISTEN_BUTTON_NO_DOWNLOAD = R.layout.button_listen_no_download;

    /**
     * Set only by the handler-taking constructor; the no-argument constructor leaves it null.
     */
    private MediaDetailHandler mediaDetail = null;
    private PlaylistItem item = null;

    public MediaDetailFragment() {
        super();
    }

    @SuppressLint("ValidFragment")
    public MediaDetailFragment(MediaDetailHandler handler) {
        super(handler);
        this.mediaDetail = handler;
    }

    /**
     * Appends the view, then overwrites its size and top margin. A width of -1 from
     * getButtonWidthForGridLayout equals ViewGroup.LayoutParams.MATCH_PARENT.
     */
    private void addViewToGrid(View view, GridLayout gridLayout, int width, int height, int margin) {
        gridLayout.addView(view);

        // The cast relies on addView having given the view default GridLayout params, since views
        // inflated with a null root carry none.
        GridLayout.LayoutParams params = (GridLayout.LayoutParams) view.getLayoutParams();
        // The child count already includes this view, so odd positions (first column) get gravity
        // LEFT and even positions get gravity RIGHT.
        params.setGravity(((gridLayout.getChildCount() % 2) == 1) ? Gravity.LEFT : Gravity.RIGHT);
        params.width = width;
        params.height = height;
        params.topMargin = margin;
        view.setLayoutParams(params);
    }

    /**
     * Acts on the library's copy of the handler's item, not the handler's own, so the current
     * download state decides. A downloaded or queued item opens the mediaDownloads screen. An
     * online or unknown one starts a download, and the analytics event is logged only when
     * downloadItem returns true.
     */
    private void downloadAudio() {
        PlaylistItem item = PlaylistLibrary.getItem(mediaDetail.getPlaylistItem());
        switch (item.downloadState) {
            case DOWNLOAD_COMPLETE:
            case DOWNLOAD_PENDING:
            case DOWNLOAD_IN_PROGRESS:
                NavigationHandler.navigate("mediaDownloads", null, getContext());
                break;
            case UNKNOWN:
            case ONLINE_FILE:
                if (PlaylistLibrary.downloadItem(item)) {
                    Analytics.INSTANCE.logEvent("download_started_from_media_detail", null);
                }
                break;
        }
    }

    /**
     * Returns null when hasAudio is false, so the grid gets no listen button. With canDownload, a
     * separate cap tinted with the block color calls downloadAudio. In both layouts the main area
     * calls playAudio and is tinted with the block color, while the icon and label take the
     * primary accent.
     */
    private ViewGroup getAudioButtonView(boolean hasAudio, boolean canDownload) {
        ViewGroup button = null;
        if (hasAudio) {
            ColorPalette palette = ApplicationInstance.getThemePalette();

            if (canDownload) {
                button = (ViewGroup) ViewUtils.inflate(LAYOUT_LISTEN_BUTTON_WITH_DOWNLOAD, null, getActivity());

                View cap = button.findViewById(R.id.detail_play_audio_button_action_cap);
                ViewUtils.tintBackground(cap, palette.block);
                cap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        downloadAudio();
                    }
                });
            } else {
                button = (ViewGroup) ViewUtils.inflate(LAYOUT_LISTEN_BUTTON_NO_DOWNLOAD, null, getActivity());
            }

            View main = button.findViewById(R.id.detail_play_audio_button_action_main);
            main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAudio();
                }
            });
            ViewUtils.tintBackground(main, palette.block);

            View imageView = button.findViewById(R.id.button_listen_imageview);
            ViewUtils.tintBackground(imageView, palette.primaryAccent);

            ViewUtils.setTextColor(button, R.id.button_listen_textview, palette.primaryAccent);
        }
        return button;
    }

    /**
     * Width for each cell of a two-column grid; any other grid, or a null one, gets -1. Example: a
     * 1080 px screen, ratio 0.9 and 30 px spacing give gridWidth 972 and buttonWidth (972 - 30) /
     * 2 = 471.
     */
    private int getButtonWidthForGridLayout(GridLayout grid) {
        int buttonWidth = -1;

        if ((grid != null) && (grid.getColumnCount() == 2)) {
            int screenWidth = DeviceUtil.getDisplayMetrics().widthPixels;
            int buttonHorizontalSpacing = getActivity().getResources().getDimensionPixelSize(R.dimen.button_column_spacing);

            // Ratio of the grid width to the full screen width.
            float gridWidth = com.lanmetra.util.ActivityNavigator.getFloatResource(R.dimen.detail_button_grid_width_ratio) * screenWidth;

            // The spacing is already in pixels from getDimensionPixelSize.
            buttonWidth = (int) ((gridWidth - buttonHorizontalSpacing) / 2.0F);
            Log.d(TAG, "2 column grid --> gridWidth(px)=" + gridWidth + " buttonWidth (px)=" + buttonWidth);
        }
        return buttonWidth;
    }

    private MediaPlayback getPlayer() {
        return MediaPlayback.getInstance();
    }

    /**
     * Play actions check this first because MediaPlayback.getInstance can return null.
     */
    private boolean hasPlayer() {
        return getPlayer() != null;
    }

    /**
     * Takes the player's current playlist, or its saved one when the current one is empty. If
     * PlaylistUtil.comparePlaylist reports that the handler's playlist differs, the handler's
     * playlist replaces it, so an equal playlist already in the player is reused. Loading starts
     * at index 0 with the third argument false; the video overlay passes true.
     */
    private void playAudio() {
        if (hasPlayer()) {
            List playlist = getPlayer().getPlaylist();
            if (!StringUtils.isNotEmpty(playlist)) {
                playlist = getPlayer().getSavedPlaylist();
            }

            ArrayList<PlaylistItem> newPlaylist = mediaDetail.getPlaylist();
            if (!PlaylistUtil.comparePlaylist(newPlaylist, playlist)) {
                playlist = newPlaylist;
            }

            getPlayer().isPlayRequested = true;
            getPlayer().loadPlaylist(playlist, 0, false);
            getPlayer().openPlaylist(getActivity());
        } else {
            // Without a player, only an error message is shown and nothing is loaded.
            com.lanmetra.util.ActivityNavigator.showMessage(getActivity(), getString(R.string.error_player_not_ready));
        }
    }

    /**
     * Download complete shows the downloaded icon, pending or in progress shows the downloading
     * icon, and any other state shows the plain download icon. Nothing happens when the layout has
     * no download icon view.
     */
    private void setDownloadIcon(PlaylistItem item) {
        int icon;
        switch (item.downloadState) {
            case DOWNLOAD_COMPLETE:
                icon = R.drawable.icon_button_downloaded_mediadetail;
                break;
            case DOWNLOAD_PENDING:
            case DOWNLOAD_IN_PROGRESS:
                icon = R.drawable.icon_button_downloading_mediadetail;
                break;
            default:
                icon = R.drawable.icon_button_download;
                break;
        }
        ImageView imageView = (ImageView) findViewById(R.id.detail_play_audio_icon_download);
        if (imageView != null) {
            imageView.setBackgroundResource(icon);
            ViewUtils.tintBackground(imageView, ApplicationInstance.getThemePalette().primaryAccent);
        }
    }

    /**
     * Rebuilds the grid from scratch, so repeated calls never duplicate children. The optional
     * audio button goes first, then one themed button for each item whose hideItem is false. A
     * click navigates to the item's handler or shows an error. All cells share one width, the
     * given height and the top margin; a null grid or button list adds nothing.
     */
    private void setupButtonGrid(GridLayout grid, List<NavigationItem> buttons, int height, int margin, ViewGroup audioButton) {
        if (grid != null) {
            grid.removeAllViews();

            int buttonWidth = getButtonWidthForGridLayout(grid);

            if (audioButton != null) {
                addViewToGrid(audioButton, grid, buttonWidth, height, margin);
            }

            if (buttons != null) {
                for (final NavigationItem item : buttons) {
                    if (!item.hideItem()) {
                        Button button = (Button) ViewUtils.inflate(LAYOUT_BUTTON, null, getActivity());
                        ViewUtils.tintBackground(button, ApplicationInstance.getThemePalette().block);
                        ViewUtils.setTextColor(button, ApplicationInstance.getThemePalette().primaryAccent);

                        button.setText(item.getName());
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                NavigationHandler.navigateOrShowError(item.getNavigationHandler(), getActivity());
                            }
                        });

                        addViewToGrid(button, grid, buttonWidth, height, margin);
                    }
                }
            }
        }
    }

    /**
     * Group 0 fills the pre-buttons grid after the listen button, and group 1 fills the
     * post-buttons grid with none. getPlaylistItem is dereferenced here, so the handler needs a
     * playlist item even when it has no audio.
     */
    private void setupButtons() {
        ViewGroup audioButton = getAudioButtonView(mediaDetail.hasAudio(), mediaDetail.getPlaylistItem().isDownloadable());

        GridLayout preGrid = (GridLayout) getView().findViewById(ID_PREBUTTONS);
        GridLayout postGrid = (GridLayout) getView().findViewById(ID_POSTBUTTONS);

        // Pixel sizes from resources, shared by every button in both grids.
        int buttonHeight = getActivity().getResources().getDimensionPixelSize(R.dimen.button_height);
        int buttonMargin = getActivity().getResources().getDimensionPixelSize(R.dimen.button_top_margin);

        setupButtonGrid(preGrid, mediaDetail.getButtons(0), buttonHeight, buttonMargin, audioButton);
        setupButtonGrid(postGrid, mediaDetail.getButtons(1), buttonHeight, buttonMargin, null);

        setupDownloadIcon();
    }

    /**
     * The divider is tinted whenever present. The button container is hidden and the divider shown
     * only with share data, a non-null description, no audio and no group 0 buttons. A tablet in
     * portrait also needs group 1 to be empty: a phone with group 1 buttons still hides the
     * container, a portrait tablet does not. Otherwise the layout's visibilities are left as they
     * are.
     */
    private void setupDivider() {
        View divider = findViewById(R.id.detail_divider);
        if (divider != null) {
            divider.setBackgroundColor(com.lanmetra.util.ColorUtil.parseColorOrDefault(ApplicationInstance.getThemePalette().block));
        }

        ViewGroup buttons = (ViewGroup) findViewById(R.id.button_container);
        if ((divider != null) && (buttons != null)) {
            if ((mediaDetail.hasActionSheetData()) &&
                    (mediaDetail.description != null) &&
                    (!mediaDetail.hasAudio()) &&
                    (!mediaDetail.hasButtons(0))) {
                if ((DeviceUtil.isTablet()) &&
                        (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                ) {
                    if (!mediaDetail.hasButtons(1)) {
                        buttons.setVisibility(View.GONE);
                        divider.setVisibility(View.VISIBLE);
                    }
                } else {
                    buttons.setVisibility(View.GONE);
                    divider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Checks for the icon view first, so the library lookup runs only when there is an icon to
     * update.
     */
    private void setupDownloadIcon() {
        if (findViewById(R.id.detail_play_audio_icon_download) != null) {
            setDownloadIcon(PlaylistLibrary.getItem(mediaDetail.getPlaylistItem()));
        }
    }

    /**
     * Width is a fraction of the screen width and height is 0.5625 times that width: a 1080 px
     * screen with ratio 1.0 gives 1080 x 607 after truncation.
     */
    private void setupPosterContainer() {
        ViewGroup container = (ViewGroup) findViewById(ID_POSTER_CONTAINER);
        if (container != null) {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            params.width = (int) (DeviceUtil.getDisplayMetrics().widthPixels * com.lanmetra.util.ActivityNavigator.getFloatResource(R.dimen.detail_poster_width_ratio));
            params.height = (int) (params.width * 0.5625f);
            container.setLayoutParams(params);
            container.setBackgroundColor(com.lanmetra.util.ColorUtil.parseColorOrDefault(ApplicationInstance.getThemePalette().block));

            ViewGroup actionbarOpenSeparator = (ViewGroup) findViewById(R.id.action_bar_spacer);
            // Outside FullscreenFragmentActivity the spacer's margins are zeroed; the cast assumes
            // the spacer's parent is a LinearLayout.
            if ((actionbarOpenSeparator != null) && !(getActivity() instanceof FullscreenFragmentActivity)) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) actionbarOpenSeparator.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, 0);
                actionbarOpenSeparator.setLayoutParams(layoutParams);
            }
        }

        // Called even without a container, so images still load at the fallback size.
        setupPosterImage();
    }

    /**
     * Reads back the size setupPosterContainer just wrote, so backgrounds and artwork load at the
     * poster's pixel size. Without a container it uses a square with the screen width as its side.
     */
    private void setupPosterImage() {
        ViewGroup container = (ViewGroup) findViewById(ID_POSTER_CONTAINER);
        int width;
        int height;

        if (container != null) {
            ViewGroup.LayoutParams params = container.getLayoutParams();
            width = params.width;
            height = params.height;
        } else {
            width = DeviceUtil.getScreenWidth();
            height = width;
        }

        // backgrounds
        BackgroundImages.load(FragmentImageLoader.with(this), contentRootView, width, height);

        // artwork
        ImageView artwork = (ImageView) findViewById(ID_ARTWORK);
        if (artwork != null) {
            // Asks the handler for a URL matching the computed width; a null URL leaves the
            // artwork view unchanged.
            URL imageUrl = mediaDetail.getImageUrl(false, width);
            if (imageUrl != null) {
                ImageRequests.load(imageUrl.toString(), FragmentImageLoader.with(this)).override(width, height).into(artwork);
            }
        }
    }

    /**
     * Builds the share menu from the handler's sharing data and tints its share icon with the
     * secondary accent. The menu is visible only when that data exists and hasData is true.
     */
    private void setupSharingView() {
        ActionMenuView percolateMenu = (ActionMenuView) findViewById(R.id.detail_share_action_menu_view);
        SharingData data = (mediaDetail != null) ? mediaDetail.sharingData : null;
        if (percolateMenu != null) {
            percolateMenu.setPopupTheme(androidx.appcompat.R.style.ThemeOverlay_AppCompat_Light);
            TCAShareActionProvider.setup(getActivity(), percolateMenu.getMenu(), data, null);
            MenuItem shareItem = percolateMenu.getMenu().findItem(R.id.menuitem_share);
            if (shareItem != null) {
                // Get the icon
                Drawable icon = DrawableCompat.wrap(shareItem.getIcon()).mutate();
                DrawableCompat.setTint(icon, com.lanmetra.util.ColorUtil.parseColorOrDefault(ApplicationInstance.getThemePalette().secondaryAccent));
                shareItem.setIcon(icon);
            }
        }
        ViewUtils.setVisible(percolateMenu, (data != null) && data.hasData());
    }

    /**
     * Fills the title, subtitle, three extra subtitles and the HTML description. The title uses
     * the primary accent and every other text the secondary accent.
     */
    private void setupTextViews() {
        ColorPalette palette = ApplicationInstance.getThemePalette();

        ViewUtils.setText(getView(), ID_TITLE, mediaDetail.title, true);
        ViewUtils.setTextColor(getView(), ID_TITLE, palette.primaryAccent);

        ViewUtils.setText(getView(), ID_SUBTITLE, mediaDetail.subtitle, true);
        ViewUtils.setTextColor(getView(), ID_SUBTITLE, palette.secondaryAccent);

        ViewUtils.setText(getView(), ID_ALT1, mediaDetail.getExtraSubtitle(0), true);
        ViewUtils.setTextColor(getView(), ID_ALT1, palette.secondaryAccent);

        ViewUtils.setText(getView(), ID_ALT2, mediaDetail.getExtraSubtitle(1), true);
        ViewUtils.setTextColor(getView(), ID_ALT2, palette.secondaryAccent);

        ViewUtils.setText(getView(), ID_ALT3, mediaDetail.getExtraSubtitle(2), true);
        ViewUtils.setTextColor(getView(), ID_ALT3, palette.secondaryAccent);

        ViewUtils.setHtmlText(getView(), ID_DESCRIPTION, mediaDetail.description, false);
        ViewUtils.setTextColor(getView(), ID_DESCRIPTION, palette.secondaryAccent);
    }

    /**
     * The overlay shows only when the handler has video. Its listener repeats playAudio's playlist
     * choice but passes true as the third loadPlaylist argument. It is cleared to null without
     * video, and unlike playAudio it does nothing silently when no player exists.
     */
    private void setupVideoLayout() {
        boolean hasVideo = mediaDetail.hasVideo();
        showIntermediaryPlayButton(hasVideo);

        View playButton = findViewById(R.id.video_play_button_overlay);
        if (playButton != null) {
            playButton.setOnClickListener(hasVideo ?
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (hasPlayer()) {
                                List playlist = getPlayer().getPlaylist();
                                if (!StringUtils.isNotEmpty(playlist)) {
                                    playlist = getPlayer().getSavedPlaylist();
                                }

                                ArrayList<PlaylistItem> newPlaylist = mediaDetail.getPlaylist();
                                if (!PlaylistUtil.comparePlaylist(newPlaylist, playlist)) {
                                    playlist = newPlaylist;
                                }

                                getPlayer().isPlayRequested = true;
                                getPlayer().loadPlaylist(playlist, 0, true);
                                getPlayer().openPlaylist(getActivity());
                            }
                        }
                    } : null);
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.detail;
    }

    @Override
    public void initializeContent() {
        // Phones are locked to the fragment's supported orientations; tablets keep whatever
        // orientation they have.
        if (!DeviceUtil.isTablet()) {
            getActivity().setRequestedOrientation(getSupportedOrientations());
        }

        // Runs before every setup step that queries the handler's audio, video and playlist item.
        mediaDetail.initializePlaylist();

        setupPosterContainer();
        setupVideoLayout();
        setupSharingView();
        setupTextViews();
        setupDivider();
        setupButtons();

        // The screen title comes from the handler's header, not from its title field.
        setTitle(mediaDetail.getHeaderTitle());

        // Keep hasMedia in sync with the media actually present.
        boolean originalHasMedia = mediaDetail.hasMedia;
        boolean currentHasMedia = mediaDetail.hasAudio() || mediaDetail.hasVideo();
        if (originalHasMedia != currentHasMedia) {
            mediaDetail.hasMedia = currentHasMedia;
        }

        // Menu refresh and showContent come last, after all views and hasMedia are set.
        refreshOptionsMenu();
        showContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paints the root with the theme's primary color and registers the listener; onDestroyView
        // removes it, so callbacks arrive only while the view exists.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setBackgroundColor(com.lanmetra.util.ColorUtil.parseColorOrDefault(ApplicationInstance.getThemePalette().primary));
        PlaylistLibrary.addListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistered before the superclass tears down the view, so no library callback runs
        // against a destroyed view.
        PlaylistLibrary.removeListener(this);
        super.onDestroyView();
    }

    /* PlaylistLibrary.Listener method */
    @Override
    public void onItemUpdated(PlaylistItem item) {
        // Did the download status for this item change?
        if (item.matches(mediaDetail.getPlaylistItem())) {
            // Only updates for this screen's item change the icon.
            setDownloadIcon(item);
        }
    }

    /* PlaylistLibrary.Listener method */
    @Override
    public void onLibraryChanged() {
        // Has the download status for this item changed?  Just update download icon.
        if ((mediaDetail != null) &&
                (mediaDetail.getPlaylistItem() != null)) {
            // The callback carries no item, so the current copy is read from the library; the null
            // checks let it run when no handler was given.
            setDownloadIcon(PlaylistLibrary.getItem(mediaDetail.getPlaylistItem()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the icon from the library's current copy of the item each time the fragment
        // resumes.
        setupDownloadIcon();
    }

    @Override
    public void onTabActive(boolean isTabActive) {
        super.onTabActive(isTabActive);
        if (isTabActive) {
            // Only activation refreshes the icon; deactivation does nothing extra.
            setupDownloadIcon();
        }
    }

    @Override
    protected void updateLoadingView(DisplayOptions displayOptions) {
        // Ignores the passed options and always uses the theming instance's display options.
        super.updateLoadingView(ApplicationInstance.getInstanceForTheming().displayOptions);
    }

    public void showIntermediaryPlayButton(boolean showButton) {
        View playButton = findViewById(R.id.video_play_button_overlay);
        // View.INVISIBLE is passed as the hidden state, so a hidden overlay keeps its space in the
        // layout.
        ViewUtils.setVisibility(playButton, showButton, View.INVISIBLE, false);
    }
}
