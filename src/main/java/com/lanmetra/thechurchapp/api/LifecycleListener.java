/*
 * Declares two callbacks, onAppear and onDisappear, which take no arguments and return nothing.
 */
package com.lanmetra.thechurchapp.api;

public interface LifecycleListener {
    void onAppear();
    void onDisappear();
}
