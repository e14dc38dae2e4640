package com.lanmetra.thechurchapp.media

import java.util.TimerTask

/**
 * The [TimerTask] that [MediaPlaybackService] schedules every five seconds.
 */
internal class ProgressTimerTask : TimerTask() {

    /**
     * Intentionally empty.
     */
    override fun run() {
        // no periodic work is done
    }

}
