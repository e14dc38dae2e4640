/*
 * Answers questions about the device's screen and windows from the application's or an activity's
 * resources: whether it is a tablet, its pixel sizes and orientation, whether its configuration
 * changed since the last check, and the system window insets.
 */
package com.lanmetra.util;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;

import com.lanmetra.thechurchapp.TheChurchApp;

/**
 * Screen size, form factor and window facts.
 */
public final class DeviceUtil {

    private static final int TABLET_MIN_WIDTH_DP = 600;
    private static Configuration lastConfiguration;

    private DeviceUtil() {
    }

    public static boolean isTablet() {
        // smallestScreenWidthDp stays the same when the device rotates, so a phone in landscape is
        // still not a tablet, and only 600dp or wider counts.
        return TheChurchApp.getAppContext().getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    public static boolean isTablet(Activity activity) {
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= TABLET_MIN_WIDTH_DP;
    }

    public static DisplayMetrics getDisplayMetrics() {
        return TheChurchApp.getAppContext().getResources().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    public static boolean isLandscape(int width, int height) {
        return width > height;
    }

    public static boolean isLegacyDevice(Activity activity) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /** True when the activity's configuration differs from the one seen at the previous call. */
    public static boolean hasConfigurationChanged(Activity activity) {
        // The configuration is copied so the stored value is a snapshot, and the first call only
        // records it and returns false.
        Configuration current = new Configuration(activity.getResources().getConfiguration());
        boolean changed = lastConfiguration != null && lastConfiguration.diff(current) != 0;
        lastConfiguration = current;
        return changed;
    }

    public static Rect getSystemWindowInsets(View decorView) {
        WindowInsets insets = decorView.getRootWindowInsets();
        if (insets == null) {
            // A view that isn't attached has no root insets, so it gets an empty Rect with all
            // four sides zero.
            return new Rect();
        }
        return new Rect(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
    }
}
