package com.lanmetra.thechurchapp.api;

/**
 * Where the app's content server is and what kind of build this is.
 */
public final class ApiConfig {

    /** The port of the content server (the stand-in in stubs/ serves on it). */
    public static final int CONTENT_SERVER_PORT = 8765;

    /** The content server's base URL; every feed path below is relative to it. */
    public static final String BASE_URL = "http://localhost:" + CONTENT_SERVER_PORT + "/";

    /** The key of the app this build launches (the root app). */
    public static final String ROOT_APP_KEY = "2B67BG";

    private ApiConfig() {
    }

    /** Whether this build is the app-utility build (which starts AppUtilityActivity); this one is not. */
    public static boolean isAppUtility() {
        // Always false in this build.
        return false;
    }

    /** The setup feed of an app: constants, display options, states. */
    public static String getSetupUrl(String appKey) {
        // With app key K this is BASE_URL + "apps/K/setup.json".
        return BASE_URL + "apps/" + appKey + "/setup.json";
    }

    /** The structure feed of an app: its navigation items. */
    public static String getStructureUrl(String appKey) {
        return BASE_URL + "apps/" + appKey + "/structure.json";
    }

    /** The analytics URL template; {app_key} stands for the app's key. */
    public static String getAnalyticsTemplate() {
        // "{app_key}" is left in the string for the caller to replace.
        return BASE_URL + "apps/{app_key}/analytics";
    }
}
