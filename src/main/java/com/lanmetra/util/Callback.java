/*
 * Declares a single no-argument action, run, for callers to pass along.
 */
package com.lanmetra.util;

public interface Callback {
    void run();
}
