package com.lanmetra.thechurchapp.dataObjects;

/**
 * The phase of loading an app that a failure belongs to.
 */
public enum AppLoadContext {
    /** The app's setup: constants, display options, states. */
    Setup,
    /** The app's structure: its navigation items (tabs). */
    Structure
}
