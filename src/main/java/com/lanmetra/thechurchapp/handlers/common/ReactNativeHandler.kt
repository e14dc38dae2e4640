/*
 * Describes a screen rendered by React Native and turns its settings into the props Bundle its
 * fragment passes to React Native. Gson-exposed fields carry the event key, styles and an optional
 * module command; the props getter gathers app keys, auth data, theme and styles, sending access
 * and sap tokens only when isContentDomainAuthorized allows. The module command is delivered once,
 * since props clears it after copying. Parcel writing and reading keep the same field order after
 * the base class's fields.
 */
package com.lanmetra.thechurchapp.handlers.common

import android.os.Bundle
import android.os.Parcel
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lanmetra.thechurchapp.NonRestoringFragmentHostActivity
import com.lanmetra.thechurchapp.ReactModalFragmentHostActivity
import com.lanmetra.thechurchapp.api.AppApi
import com.lanmetra.util.ApplicationInstance
import com.lanmetra.util.BundleHelper
import com.lanmetra.util.ServiceLocator

/**
 * Handler that directs the user to a new [View][android.view.View] implemented in React Native.
 */
open class ReactNativeHandler : NavigationHandler() {
    /***
     * Key passed to React Native and used to toggle its native events on resume and pause.
     */
    @Expose
    var nativeEventKey = defaultNativeEventKey

    /**
     * One-shot command for the React Native module; the next props read consumes and clears it.
     */
    @SerializedName("moduleCommand")
    @Expose
    var moduleCommand: JsonObject? = null

    /**
     * Scroll-dependent top bar style.
     */
    @Expose
    var onScrollTopBarStyle: HeaderStyle? = defaultOnScrollTopBarStyle

    /**
     * Custom style indicator for the left nav button.
     */
    @Expose
    var leftNavButtonStyle: String? = null

    /**
     * Supplies the initial nativeEventKey at construction; subclasses override it to change the
     * default.
     */
    open val defaultNativeEventKey: String?
        get() = null

    open val defaultOnScrollTopBarStyle: HeaderStyle
        get() = HeaderStyle.DEFAULT

    /**
     * Builds the props passed to the React Native view.
     */
    open val props: Bundle
        get() {
            val props = Bundle()

            props.putString("url", if (feedUri == null) null else feedUri.toString())
            props.putString("appKey", ApplicationInstance.getCurrentInstance().appKey)
            props.putString("rootAppKey", ApplicationInstance.getRootInstance().appKey)
            props.putString("screenshotAppKey", AppApi.getScreenshotAppKey())
            // With no matching provider, tokenUrl and accessToken are put as null.
            val provider = ServiceLocator.appComponent.session.authManager.getProvider(authProviderId)
            props.putString("tokenUrl", provider?.tokenUrl)
            props.putString("authProviderId", authProviderId)

            // tokens are only passed when the content domain is authorized
            if (isContentDomainAuthorized()) {
                props.putString("accessToken", provider?.accessToken)
                props.putString("sapToken", ApplicationInstance.getCurrentInstance().appUser.sapToken)
            } else {
                props.putString("accessToken", null)
                props.putString("sapToken", null)
            }
            props.putString("guestToken", ApplicationInstance.getCurrentInstance().guestToken)

            props.putString("nativeEventKey", nativeEventKey)
            props.putString("theme", theme)
            val palette = ApplicationInstance.getCurrentInstance().displayOptions.getPalette("brand")
            props.putString("brandColor", if (palette == null) null else palette.primary)
            // Gson serializes the enum to a JSON string primitive, so asString yields its
            // serialized name.
            props.putString("topBarStyle", GsonBuilder().create().toJsonTree(topBarStyle).asString)
            props.putString("leftNavButtonStyle", leftNavButtonStyle)
            props.putString("onScrollTopBarStyle", GsonBuilder().create().toJsonTree(onScrollTopBarStyle).asString)
            props.putString("presentationStyle", GsonBuilder().create().toJsonTree(presentationStyle).asString)

            // The local copy lets the null check smart-cast the mutable property.
            val moduleCommand = this.moduleCommand
            if (moduleCommand != null) {
                // A conversion failure is swallowed and the command is still cleared below, so it
                // is dropped.
                try {
                    props.putBundle("moduleCommand", BundleHelper.toBundle(moduleCommand))
                } catch (e: Exception) {
                }

                // clear the data once it's been put into the bundle
                this.moduleCommand = null
            }
            // Each read builds a fresh Bundle, so callers get the module command only on the first
            // read after it is set.
            return props
        }

    override fun getTargetActivityClass(): Class<*> {
        // KITMODAL presentation always uses the modal host; otherwise subclasses choose through
        // defaultActivityClass.
        return if (presentationStyle === PresentationStyle.KITMODAL) ReactModalFragmentHostActivity::class.java else defaultActivityClass
    }

    open val defaultActivityClass: Class<*>
        get() = NonRestoringFragmentHostActivity::class.java

    open fun isContentDomainAuthorized(): Boolean {
        // False when no provider matches authProviderId or the provider rejects feedUri.
        val sessionProvider = ServiceLocator.appComponent.session.authManager.getProvider(authProviderId)
        return sessionProvider != null && sessionProvider.isAuthorizedFor(feedUri)
    }

    override fun usesNativeAuthListeners(): Boolean {
        return false
    }

    override fun loadData(json: String?): Boolean {
        // As a React View, this handler is a passthrough: mark the data as already downloaded
        dataState = ActionHandler.DataState.DOWNLOAD_COMPLETE
        // Reports success without reading json.
        return true
    }

    override fun readFromParcel(`in`: Parcel) {
        super.readFromParcel(`in`)
        leftNavButtonStyle = `in`.readString()
        nativeEventKey = `in`.readString()
        // The writer always writes a name, falling back to the default style, so the value here is
        // never null.
        onScrollTopBarStyle = HeaderStyle.valueOf(`in`.readString()!!)
        try {
            // A null command was written as the JSON text null, which parses back to null.
            moduleCommand = GsonBuilder().create().fromJson(`in`.readString(), JsonObject::class.java)
        } catch (e: Exception) {
        }
    }

    /**
     * Field order must match readFromParcel exactly.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)
        out.writeString(leftNavButtonStyle)
        out.writeString(nativeEventKey)
        out.writeString(onScrollTopBarStyle?.name ?: defaultOnScrollTopBarStyle.name)
        try {
            out.writeString(GsonBuilder().create().toJson(moduleCommand))
        } catch (e: Exception) {
        }
    }
}
