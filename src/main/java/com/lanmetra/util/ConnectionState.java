/*
 * Lists three connectivity levels: Online, Limited and Offline.
 */
package com.lanmetra.util;

public enum ConnectionState {
    Online,
    Limited,
    Offline
}
