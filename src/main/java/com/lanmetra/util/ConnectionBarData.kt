package com.lanmetra.util

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField

/**
 * What the connection bar above each screen shows: the connection state, and whether the bar is
 * visible (only when not fully online). Bound as a layout variable of `connection_bar`.
 */
class ConnectionBarData {
    @JvmField
    val state = ObservableField(ConnectionState.Online)

    @JvmField
    val visible = ObservableBoolean(false)

    fun update(newState: ConnectionState) {
        state.set(newState)
        // Limited shows the bar just as Offline does; only Online hides it.
        visible.set(newState != ConnectionState.Online)
    }
}
