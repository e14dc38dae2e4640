/*
 * Keeps the list of downloaded playlist items and fetches each item's audio into a "media" folder
 * of the app's files. The list is loaded lazily from the playlist preferences and written back as
 * JSON after every change. downloadItem saves an item as pending, then queues it on one background
 * thread that streams the audio to a ".part" file and renames it into place. Each state change is
 * posted to the main thread, which updates the item, saves the list and calls listeners.
 * restartDownloads queues interrupted items again, and checkAndMigrateMediaDownloads moves or
 * drops completed downloads whose files are elsewhere or gone.
 */
package com.lanmetra.thechurchapp.handlers.playlist;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanmetra.thechurchapp.BR;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.media.MediaPlayback;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The downloaded media: the items whose audio is (being) downloaded to the app's files, saved in
 * the playlist preferences, and the sharing data saved for them.
 */
public class PlaylistLibrary {

    private static final String TAG = "PlaylistLibrary";
    /**
     * The whole list is saved as one string under this key; older saves under it may be XML, which
     * getItems still reads.
     */
    private static final String KEY_ITEMS = "playlist_library_items";
    /** Where older versions kept downloads, on external storage. */
    private static final String LEGACY_MEDIA_PATH = "/Android/data/lanmetra/media/";

    /**
     * onItemUpdated is only called on the main thread, for one item's state change;
     * onLibraryChanged is called on the caller's thread when items are added, removed or migrated.
     */
    public interface Listener {
        void onItemUpdated(PlaylistItem item);

        void onLibraryChanged();
    }

    /**
     * Null until the first getItems call; after that the same list is returned and changed in
     * place, so callers see live contents.
     */
    private static ArrayList<PlaylistItem> items;
    /**
     * Copy-on-write, so listeners can be added or removed while a notification loop iterates.
     */
    private static final List<Listener> listeners = new CopyOnWriteArrayList<>();
    /** The items whose download runs or waits in the downloader. */
    private static final List<PlaylistItem> active = new CopyOnWriteArrayList<>();
    /**
     * A single thread, so downloads run one at a time in the order they were queued.
     */
    private static final ExecutorService downloader = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * A saved string that StringUtils.isXml accepts goes to the legacy XML reader, anything else
     * to the JSON reader. No saved value, or one a reader rejects with null, gives an empty list,
     * so the result is never null.
     */
    public static synchronized List<PlaylistItem> getItems() {
        if (items == null) {
            String saved = TheChurchApp.getPlaylistPreferences().getString(KEY_ITEMS, null);
            items = saved == null ? null
                    : StringUtils.isXml(saved) ? PlaylistUtil.deserializePlaylistFromLegacyXML(saved) : PlaylistUtil.playlistFromJson(saved);
            if (items == null) {
                items = new ArrayList<>();
            }
        }
        return items;
    }

    /** The library's instance of the item, or the item itself when it is not in the library. */
    public static PlaylistItem getItem(PlaylistItem item) {
        PlaylistItem libraryItem = findItem(item);
        return libraryItem != null ? libraryItem : item;
    }

    /**
     * Linear scan; the first item whose matches accepts the argument wins, and a null argument
     * gives null.
     */
    private static PlaylistItem findItem(PlaylistItem item) {
        if (item != null) {
            for (PlaylistItem libraryItem : getItems()) {
                if (libraryItem.matches(item)) {
                    return libraryItem;
                }
            }
        }
        return null;
    }

    public static void addListener(Listener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    // region downloads

    /**
     * Adds the item to the library and downloads its audio. False when it has no downloadable audio
     * or is already in the library.
     */
    public static boolean downloadItem(PlaylistItem item) {
        // A matching item already in the library, finished or not, blocks a second download.
        if (item == null || !item.isDownloadable() || findItem(item) != null) {
            return false;
        }
        // Pending is saved before queuing, so if the app stops before the worker runs,
        // restartDownloads still finds and queues the item.
        item.downloadState = PlaylistItem.DownloadState.DOWNLOAD_PENDING;
        getItems().add(item);
        save();
        if (item.sharingData != null) {
            saveSharingData(getSharingDataKey(item), item.sharingData);
        }
        notifyLibraryChanged();
        startDownload(item);
        return true;
    }

    /** Removes the item and its file from the library. */
    public static void deleteItem(PlaylistItem item) {
        PlaylistItem libraryItem = findItem(item);
        if (libraryItem == null) {
            return;
        }
        // The player lets go of the file first; it may be playing the library's own list.
        if (MediaPlayback.isInstanceCreated()) {
            MediaPlayback.getInstance().onItemDeleted(libraryItem);
        }
        getItems().remove(libraryItem);
        if (libraryItem.downloadedFilePath != null && !new File(libraryItem.downloadedFilePath).delete()) {
            Log.w(TAG, "could not delete " + libraryItem.downloadedFilePath);
        }
        saveSharingData(getSharingDataKey(libraryItem), null);
        save();
        // Called on the library's own instance, which may not be the object the caller passed.
        libraryItem.clearOfflineData();
        notifyLibraryChanged();
    }

    /** Starts again the downloads that did not finish, e.g. when the app was closed meanwhile. */
    public static void restartDownloads() {
        for (PlaylistItem item : getItems()) {
            if (item.downloadState == PlaylistItem.DownloadState.DOWNLOAD_PENDING) {
                startDownload(item);
            } else if (item.downloadState == PlaylistItem.DownloadState.DOWNLOAD_IN_PROGRESS && !isDownloading(item)) {
                // In progress but not in the active list means its worker is gone, so the state
                // goes back to pending before queuing.
                item.downloadState = PlaylistItem.DownloadState.DOWNLOAD_PENDING;
                startDownload(item);
            }
        }
    }

    private static boolean isDownloading(PlaylistItem item) {
        return active.contains(item);
    }

    private static void startDownload(final PlaylistItem item) {
        if (isDownloading(item)) {
            return;
        }
        // Added on the calling thread before execute, so a second call at once sees it even if the
        // worker has not started.
        active.add(item);
        final String url = item.getAudioUrlString();
        final File file = new File(getMediaDir(TheChurchApp.getAppContext()), fileNameFor(item));
        downloader.execute(new Runnable() {
            @Override
            public void run() {
                // Each updateState is posted to the main thread, so states arrive there in order:
                // in progress, then complete or pending.
                updateState(item, PlaylistItem.DownloadState.DOWNLOAD_IN_PROGRESS, null);
                try {
                    download(url, file);
                    updateState(item, PlaylistItem.DownloadState.DOWNLOAD_COMPLETE, file.getAbsolutePath());
                } catch (IOException e) {
                    // Left pending, so restartDownloads tries again.
                    Log.w(TAG, "download of " + url + " failed: " + e);
                    updateState(item, PlaylistItem.DownloadState.DOWNLOAD_PENDING, null);
                } finally {
                    // In finally, so any exception, not only IOException, frees the item for a
                    // later restart.
                    active.remove(item);
                }
            }
        });
    }

    private static void download(String url, File file) throws IOException {
        File partial = new File(file.getPath() + ".part");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Connect and read each give up after 8000 ms; the IOException leaves the item
            // pending.
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            // Any status other than 200, including other 2xx codes, fails the download.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[16 * 1024];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            // renameTo reports failure by returning false, so it is turned into an IOException
            // here.
            if (!partial.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            connection.disconnect();
            // After a successful rename the part file no longer exists; after a failure this
            // removes the leftover.
            partial.delete();
        }
    }

    private static void updateState(final PlaylistItem item, final PlaylistItem.DownloadState state, final String path) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                item.downloadState = state;
                // A null path, used for states without a file, keeps any earlier
                // downloadedFilePath.
                if (path != null) {
                    item.downloadedFilePath = path;
                }
                item.notifyPropertyChanged(BR.downloadComplete);
                // Saving on each state change keeps the stored states current, so a restart finds
                // items to resume.
                save();
                for (Listener listener : listeners) {
                    listener.onItemUpdated(item);
                }
            }
        });
    }

    private static File getMediaDir(Context context) {
        File dir = new File(context.getFilesDir(), "media");
        // A failed mkdirs is only logged and the path is still returned, so the caller's write or
        // rename into it fails instead.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Log.w(TAG, "cannot create " + dir);
        }
        return dir;
    }

    /** A file name from the item's identifier, keeping the audio URL's extension. */
    private static String fileNameFor(PlaylistItem item) {
        String url = item.getAudioUrlString();
        // Example: ".../talks/week.mp3?t=5" loses "?t=5", and its last dot lies after the last
        // slash, giving ".mp3". For ".../v1.2/stream" the dot lies before the last slash, so there
        // is no extension; a null URL gives none either.
        String path = url != null ? url.replaceAll("[?#].*$", "") : "";
        int dot = path.lastIndexOf('.');
        String extension = dot > path.lastIndexOf('/') && dot >= 0 ? path.substring(dot) : "";
        // The same identifier gives the same name, so downloading an item again writes over its
        // earlier file.
        return Integer.toHexString(StringUtils.safeHashCode(item.getIdentifier())) + extension;
    }

    /**
     * Moves downloads that older versions kept on external storage into the app's files, and drops
     * completed downloads whose file is gone.
     */
    public static void checkAndMigrateMediaDownloads(Context context) {
        boolean changed = false;
        // Iterates over a copy because items may be removed from the live list inside the loop.
        for (PlaylistItem item : new ArrayList<>(getItems())) {
            String path = item.downloadedFilePath;
            if (item.downloadState != PlaylistItem.DownloadState.DOWNLOAD_COMPLETE || path == null) {
                continue;
            }
            File file = new File(path);
            if (path.contains(LEGACY_MEDIA_PATH) && file.exists()) {
                File target = new File(getMediaDir(context), file.getName());
                // If renameTo fails, the item keeps its legacy path and is tried again on the next
                // call.
                if (file.renameTo(target)) {
                    item.downloadedFilePath = target.getAbsolutePath();
                    changed = true;
                }
            } else if (!file.exists()) {
                getItems().remove(item);
                item.clearOfflineData();
                changed = true;
            }
        }
        if (changed) {
            save();
            notifyLibraryChanged();
        }
    }

    // endregion

    // region sharing data

    public static String getSharingDataKey(PlaylistItem item) {
        // The key depends only on the identifier, so items with the same identifier share one
        // entry.
        return "SharingData_" + item.getIdentifier();
    }

    /** Saves the sharing data under the key; null removes it. */
    public static void saveSharingData(String key, SharingData sharingData) {
        SharedPreferences.Editor editor = TheChurchApp.getPlaylistPreferences().edit();
        if (sharingData != null) {
            editor.putString(key, SharingData.toXml(sharingData));
        } else {
            editor.remove(key);
        }
        // commit writes synchronously and blocks until the value is stored.
        editor.commit();
    }

    public static SharingData getSavedSharingData(String key) {
        String xml = TheChurchApp.getPlaylistPreferences().getString(key, null);
        return xml != null ? SharingData.parse(xml) : null;
    }

    // endregion

    private static void save() {
        // Rewrites the whole list with a synchronous commit on the calling thread; from
        // updateState that is the main thread.
        TheChurchApp.getPlaylistPreferences().edit().putString(KEY_ITEMS, PlaylistUtil.playlistToJson(getItems())).commit();
    }

    private static void notifyLibraryChanged() {
        for (Listener listener : listeners) {
            listener.onLibraryChanged();
        }
    }
}
