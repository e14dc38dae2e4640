/*
 * Turns navigation into a diagnostic trigger: navigate runs a test picked by name instead of
 * opening a screen. "sentry_crash" asks the "sentry" module to crash, and "sentry_error" sends a
 * "test_error" error with the app key. Both go through ReactPlatformBridge.sendModuleCommand as a
 * "moduleCommand" bundle. A null or other name sends nothing. name is parcelled after the
 * superclass fields.
 */
package com.lanmetra.thechurchapp.handlers.test

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import com.google.gson.annotations.Expose
import com.lanmetra.thechurchapp.ReactPlatformBridge
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.util.ApplicationInstance

class TestHandler : NavigationHandler() {

    @Expose
    var name: String? = null

    private fun runTest(context: Context) {

        if (name == null) return

        if (name == "sentry_crash") {

            val commandArgs = Bundle()
            commandArgs.putString("name", "sentry")
            // Only the "crash" flag distinguishes this command from the error test below.
            commandArgs.putBoolean("crash", true)

            val payload = Bundle()
            payload.putBundle("moduleCommand", commandArgs)

            ReactPlatformBridge.sendModuleCommand(context, payload)

        } else if (name == "sentry_error") {

            val commandArgs = Bundle()
            commandArgs.putString("name", "sentry")
            commandArgs.putString("error", "test_error")
            // The root instance's app key travels with the error command.
            commandArgs.putString("appKey", ApplicationInstance.getRootInstance().appKey)

            val payload = Bundle()
            payload.putBundle("moduleCommand", commandArgs)

            ReactPlatformBridge.sendModuleCommand(context, payload)

        }
    }

    /**
     * errorMessageId and flags are ignored; navigating only runs the test.
     */
    override fun navigate(context: Context, errorMessageId: Int, flags: Int) {
        runTest(context)
    }

    override fun readFromParcel(parcel: Parcel) {
        super.readFromParcel(parcel)
        // Must be read in the same order writeToParcel writes: superclass fields first, then name.
        name = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(name)
    }

}
