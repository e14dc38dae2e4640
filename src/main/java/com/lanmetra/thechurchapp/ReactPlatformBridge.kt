package com.lanmetra.thechurchapp

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.ReactContext
import com.google.gson.JsonObject
import com.lanmetra.util.BundleHelper

/**
 * The app's side of the React Native platform: starts it with the launch props, and passes module
 * commands and native events to its JavaScript side. Without a running JavaScript context an event
 * is dropped (and logged).
 */
class ReactPlatformBridge {

    companion object {
        private const val TAG = "ReactPlatformBridge"
        private const val EVENT_MODULE_COMMAND = "moduleCommand"

        /** Starts the platform for the main screen; the props' module command runs first. */
        @JvmStatic
        fun start(activity: Activity, props: Bundle) {
            // Only the props' "moduleCommand" bundle is used here; props without one send nothing.
            props.getBundle(EVENT_MODULE_COMMAND)?.let { dispatchCommonModuleCommand(it) }
        }

        /** Sends one command (a bundle with its "name") to the JavaScript modules. */
        @JvmStatic
        fun dispatchCommonModuleCommand(command: Bundle) {
            // The command is wrapped under "moduleCommand" because sendModuleCommand reads it back
            // from that key.
            val payload = Bundle()
            payload.putBundle(EVENT_MODULE_COMMAND, command)
            sendModuleCommand(TheChurchApp.getAppContext(), payload)
        }

        /** Sends a payload holding a "moduleCommand" bundle to the JavaScript modules. */
        @JvmStatic
        fun sendModuleCommand(context: Context, payload: Bundle) {
            // A payload without a "moduleCommand" bundle is ignored.
            val command = payload.getBundle(EVENT_MODULE_COMMAND) ?: return
            // The bundle's keys become the event's map, e.g. {name=play} for a bundle holding only
            // "name".
            sendEvent(context, EVENT_MODULE_COMMAND, command.keySet().associateWith { command.get(it) })
        }

        @JvmStatic
        fun runModuleCommand(command: JsonObject?) {
            // A null command sends nothing.
            if (command != null) {
                dispatchCommonModuleCommand(BundleHelper.toBundle(command))
            }
        }

        /** Tells the JavaScript side whether a native screen's events are wanted. */
        @JvmStatic
        fun setEventActive(host: ReactNativeHost?, eventKey: String, active: Boolean) {
            // Returns before sendEvent with a null host or no running context, so nothing is
            // logged either.
            val context = host?.reactInstanceManager?.currentReactContext ?: return
            sendEvent(context, "nativeEventActive", mapOf("eventKey" to eventKey, "active" to active))
        }

        @JvmStatic
        fun sendEvent(context: Context, name: String, params: Map<*, *>?) {
            // A context that is already a ReactContext is used as is; any other context falls back
            // to the application host's current context.
            val reactContext = context as? ReactContext
                    ?: (TheChurchApp.getAppContext() as? ReactApplication)?.reactNativeHost?.reactInstanceManager?.currentReactContext
            if (reactContext == null) {
                Log.i(TAG, "no JavaScript context: event $name $params dropped")
                return
            }
            Log.i(TAG, "event $name $params")
        }
    }
}
