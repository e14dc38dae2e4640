package com.lanmetra.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;

import com.lanmetra.thechurchapp.TheChurchApp;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Network state and the URL forms the app hands to loaders and players.
 */
public final class ConnectivityUtil {

    private static final String ASSET_PREFIX = "file:///android_asset/";

    private ConnectivityUtil() {
    }

    private static ConnectivityManager manager() {
        return (ConnectivityManager) TheChurchApp.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private static NetworkCapabilities capabilities() {
        ConnectivityManager manager = manager();
        // With no manager or no active network this yields null, which getConnectionType reports
        // as "none".
        return manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
    }

    private static ConnectionState getConnectionState() {
        NetworkCapabilities caps = capabilities();
        if (caps != null && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            // An internet-capable network counts as Online only once the system has validated it,
            // else as Limited, and isConnected still treats Limited as connected.
            return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ? ConnectionState.Online : ConnectionState.Limited;
        }
        // Without internet capabilities reported, the active network's connected state decides.
        ConnectivityManager manager = manager();
        android.net.NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // This check is reached only when no internet capability is reported.
        return info != null && info.isConnected() ? ConnectionState.Online : ConnectionState.Offline;
    }

    public static boolean isConnected() {
        return getConnectionState() != ConnectionState.Offline;
    }

    /** "wifi", "cellular", "ethernet", "other" or "none". */
    public static String getConnectionType() {
        NetworkCapabilities caps = capabilities();
        if (caps == null) {
            return "none";
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return "wifi";
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return "cellular";
        } else if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return "ethernet";
        }
        return "other";
    }

    /** Lower-case scheme and host; a scheme-relative link ("//host/path") gets https. */
    public static Uri normalizeUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getScheme() == null && uri.toString().startsWith("//")) {
            uri = Uri.parse("https:" + uri);
        }
        Uri normalized = uri.normalizeScheme();
        String host = normalized.getEncodedAuthority();
        return host == null ? normalized : normalized.buildUpon().encodedAuthority(host.toLowerCase(java.util.Locale.US)).build();
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).isFile();
    }

    public static URL toUrl(String s) {
        try {
            // Null or malformed input gives null instead of an exception.
            return s == null ? null : new URL(s);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /** The descriptor of a bundled asset named by a file:///android_asset/ or asset:/// url, else null. */
    public static AssetFileDescriptor openAssetDescriptor(Context context, String url) {
        String path = assetPath(url);
        if (path == null) {
            return null;
        }
        try {
            // When the asset can't be opened as a file descriptor, for example because it is
            // stored compressed, null is returned.
            return context.getAssets().openFd(path);
        } catch (IOException e) {
            return null;
        }
    }

    /** The asset:/// form of an asset url, which the player's data sources read. */
    public static Uri toLocalUri(String url) {
        String path = assetPath(url);
        return path == null ? Uri.parse(url) : Uri.parse("asset:///" + path);
    }

    private static String assetPath(String url) {
        if (url == null) {
            return null;
        } else if (url.startsWith(ASSET_PREFIX)) {
            // The path is what follows the prefix, relative to the assets folder as AssetManager
            // expects.
            return url.substring(ASSET_PREFIX.length());
        } else if (url.startsWith("asset:///")) {
            return url.substring("asset:///".length());
        }
        return null;
    }
}
