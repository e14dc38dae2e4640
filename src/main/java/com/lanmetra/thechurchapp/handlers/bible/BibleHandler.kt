/*
 * Describes a Bible navigation target. Gson fills its reading-plan fields from JSON, props passes
 * them to the React Native view, and the Parcel methods carry them across. It opens in
 * ReactFullscreenFragmentActivity and defaults to a transparent top bar. It builds one
 * BibleFragment and reuses it until resetFragment drops it. Before navigating, it supplies a fixed
 * auth provider id when none is set.
 */
package com.lanmetra.thechurchapp.handlers.bible

import android.content.Context
import android.os.Bundle
import android.os.Parcel
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lanmetra.thechurchapp.ReactFullscreenFragmentActivity
import com.lanmetra.thechurchapp.handlers.common.ActionHandler
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment
import com.lanmetra.thechurchapp.handlers.common.HandlerType
import com.lanmetra.thechurchapp.handlers.common.HeaderStyle
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandler

class BibleHandler : ReactNativeHandler() {

    companion object {

        const val JSON_VALUE = "bible"

    }

    /**
     * These fields are read from JSON only under their serialized names and stay null when absent.
     */
    @SerializedName("reading_plan_id") @Expose private var readingPlanId: String? = null
    @SerializedName("reading_plan_url") @Expose private var readingPlanUrl: String? = null
    @SerializedName("reading_plan_start_date") @Expose private var readingPlanStartDate: String? = null
    @SerializedName("reading_plan_title") @Expose private var readingPlanTitle: String? = null

    // Cache
    private var fragment: HandlerFragment? = null

    init {
        this.type = HandlerType.Bible
        this.handlerName = JSON_VALUE
        this.topBarStyle = HeaderStyle.TRANSPARENT
    }



    /**
     * Check to see if another Bible handler is the same as this one
     * @param otherHandler another bible handler
     * @return true if it's the same as this one
     */
    override fun equals(otherHandler: ActionHandler): Boolean {
        // Matches only when the base comparison holds, the other handler is a BibleHandler, and
        // both moduleCommand values are equal, with two nulls counting as equal.
        return (super.equals(otherHandler)
                && otherHandler is BibleHandler
                && (this.moduleCommand == otherHandler.moduleCommand || this.moduleCommand?.equals(otherHandler.moduleCommand) == true))
    }

    override val defaultActivityClass: Class<*> get() {
        return ReactFullscreenFragmentActivity::class.java
    }

    override fun getFragment(): HandlerFragment {
        // Built lazily, so repeated calls return the same fragment until resetFragment clears the
        // cache.
        if (fragment == null) {
            fragment = BibleFragment(this)
        }
        return fragment!!
    }

    override val props: Bundle get() {

        // Adds the four reading-plan entries on top of the base props, and null fields are stored
        // as null strings.
        val props = super.props

        props.putString("readingPlanId", readingPlanId)
        props.putString("readingPlanUrl", readingPlanUrl)
        props.putString("readingPlanStartDate", readingPlanStartDate)
        props.putString("readingPlanTitle", readingPlanTitle)

        return props
    }

    /**
     * Always reports the content domain as authorized, whatever the content is.
     */
    override fun isContentDomainAuthorized(): Boolean {
        return true
    }

    override fun navigate(context: Context, errorMessageId: Int, flags: Int) {
        // Only fills in a missing provider, so an id from JSON or a parcel is kept. It is set
        // before super.navigate so the base navigation already sees it.
        if (authProviderId == null) {

            // If we don't already have an auth provider specified, use the default one
            authProviderId = "19bc7532-7e56-440c-bd2e-171026dd5195"
        }

        super.navigate(context, errorMessageId, flags)
    }

    //region Parcelable

    override fun readFromParcel(`in`: Parcel) {
        // The four fields are read after the base fields, in the same order writeToParcel writes
        // them. Changing one order without the other shifts every value.
        super.readFromParcel(`in`)

        readingPlanId = `in`.readString()
        readingPlanUrl = `in`.readString()
        readingPlanStartDate = `in`.readString()
        readingPlanTitle = `in`.readString()

    }

    override fun resetFragment() {
        // The next getFragment call then builds a fresh BibleFragment.
        fragment = null

    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        super.writeToParcel(out, flags)

        out.writeString(readingPlanId)
        out.writeString(readingPlanUrl)
        out.writeString(readingPlanStartDate)
        out.writeString(readingPlanTitle)
    }

    //endregion
}
