/*
 * Describes a block page navigation target. Gson fills its title, fallback resource, gradient flag
 * and raw blocks JSON, and props hands them to the React Native view. It opens in
 * ReactFullscreenFragmentActivity and keeps one BlockPageFragment until resetFragment. Its fields
 * go to a Parcel and come back in the same order.
 */
package com.lanmetra.thechurchapp.handlers.blockPage

import android.os.Bundle
import android.os.Parcel
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lanmetra.thechurchapp.ReactFullscreenFragmentActivity
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment
import com.lanmetra.thechurchapp.handlers.common.HandlerType
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandler

class BlockPageHandler : ReactNativeHandler() {

    companion object {
        const val JSON_VALUE = "blockPage"
    }

    @Expose var fallbackResource: String? = null

    @SerializedName("title") @Expose var blockPageTitle: String? = null

    @Expose var pageGradientEnabled: Boolean = false

    /**
     * Kept as an untyped JSON tree so the block structure passes through without a model class.
     */
    @Expose var blocks: JsonElement? = null

    // Cache
    private var fragment: HandlerFragment? = null

    init {
        this.type = HandlerType.BlockPage
        this.handlerName = JSON_VALUE
    }

    // Overrides

    override val defaultActivityClass: Class<*> get() {
        return ReactFullscreenFragmentActivity::class.java
    }

    override fun getFragment(): HandlerFragment {
        if (fragment == null) {
            fragment = BlockPageFragment(this)
        }
        return fragment!!
    }

    override val props: Bundle get() {

        val props = super.props

        // The data prop carries the handler's JSON from toJson, and fallbackResource and
        // pageGradientEnabled are also sent as separate entries.
        props.putString("data", toJson())
        props.putString("fallbackResource", fallbackResource)
        props.putBoolean("pageGradientEnabled", pageGradientEnabled)

        return props
    }

    // Parcelable
    override fun readFromParcel(`in`: Parcel) {
        super.readFromParcel(`in`)

        fallbackResource = `in`.readString()
        blockPageTitle = `in`.readString()
        // The flag travels as an int, 1 for true and 0 for false. Any positive value reads back as
        // true.
        pageGradientEnabled = `in`.readInt() > 0
        try {
            // A null string gives null blocks. A parse exception is caught and leaves blocks at
            // its previous value.
            blocks = GsonBuilder().create().fromJson(`in`.readString(), JsonElement::class.java)
        } catch (e: Exception) {
            // prevent crash
        }
    }

    override fun resetFragment() {
        fragment = null
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)

        out.writeString(fallbackResource)
        out.writeString(blockPageTitle)
        out.writeInt(if (pageGradientEnabled) 1 else 0)
        try {
            // Blocks are written last as a JSON string, matching the final read in readFromParcel.
            out.writeString(GsonBuilder().create().toJson(blocks))
        } catch (e: Exception) {
            // prevent crash
        }
    }
}
