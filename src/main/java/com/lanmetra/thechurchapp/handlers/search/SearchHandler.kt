/*
 * Describes the search screen: the content domains it searches, flags for the app and media
 * domains, and how it is compared, parceled and passed to React as props. getFragment builds one
 * SearchFragment lazily and reuses it until resetFragment clears it. The props getter fills
 * domains from the flags when none were given. writeToParcel and readFromParcel must keep the same
 * field order after the superclass data.
 */
package com.lanmetra.thechurchapp.handlers.search

import android.os.Bundle
import android.os.Parcel
import com.google.gson.annotations.Expose
import com.lanmetra.thechurchapp.handlers.common.ActionHandler
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment
import com.lanmetra.thechurchapp.handlers.common.HandlerType
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandler

/**
 * Handler for the app-wide search experience.
 */
class SearchHandler : ReactNativeHandler() {

    private var fragment: HandlerFragment? = null

    /**
     * Content domains associated with the search.
     */
    @Expose
    var domains: List<String>? = null

    /**
     * Enables the app search domain.
     */
    @Expose
    var appSearchEnabled: Boolean = true

    /**
     * Enables the media content domain.
     */
    @Expose
    var mediaSearchEnabled: Boolean = true

    init {
        this.type = HandlerType.Search
        this.handlerName = JSON_VALUE
        this.appSearchEnabled = true
        this.mediaSearchEnabled = true
    }

    // region Overridden Methods

    /**
     * @suppress
     */
    override val defaultActivityClass: Class<*>
        get() = SearchActivity::class.java

    /**
     * Equal only when the base fields match and the other handler is a SearchHandler with the same
     * domains, both flags and the same module command. List equality compares elements, and two
     * null lists also match.
     */
    override fun equals(objectToCompare: ActionHandler): Boolean {
        return (super.equals(objectToCompare)
                && objectToCompare is SearchHandler
                && (domains == objectToCompare.domains || domains != null && domains == objectToCompare.domains)
                && appSearchEnabled == objectToCompare.appSearchEnabled
                && mediaSearchEnabled == objectToCompare.mediaSearchEnabled
                && (moduleCommand == objectToCompare.moduleCommand || moduleCommand != null && moduleCommand == objectToCompare.moduleCommand))
    }

    /**
     * @suppress
     */
    override fun getFragment(): HandlerFragment {
        if (fragment == null) {
            fragment = SearchFragment(this)
        }

        return fragment!!
    }

    /**
     * @suppress
     */
    override val props: Bundle get() {
        val props: Bundle = super.props

        // The defaults are stored in domains, so later reads and parceling see them. With both
        // flags true the list is ["apps", "library"], and with both false it is empty.
        if (domains == null) {
            val defaultdomains = mutableListOf<String>()

            if (appSearchEnabled == true) defaultdomains.add("apps")
            if (mediaSearchEnabled == true) defaultdomains.add("library")

            domains = defaultdomains
        }

        props.putStringArray("domains", domains?.toTypedArray())

        return props
    }

    /** @suppress  */
    override fun isContentDomainAuthorized(): Boolean
        = true

    /**
     * @suppress
     */
    override fun shouldPopToMainTabsBeforeDeepLink(): Boolean {
        return false
    }

    /**
     * @suppress
     */
    override fun readFromParcel(parcel: Parcel) {
        super.readFromParcel(parcel)

        val domains = mutableListOf<String?>()

        parcel.readStringList(domains)
        // An empty list comes back as null, so the next props read rebuilds the defaults from the
        // flags.
        this.domains = if (domains.size > 0) domains as List<String> else null

        // Any positive int counts as true, which matches the 1 or 0 that writeToParcel writes.
        this.appSearchEnabled = parcel.readInt() > 0
        this.mediaSearchEnabled = parcel.readInt() > 0
    }

    /**
     * Clears the cached fragment, so that a new fragment is created.
     */
    override fun resetFragment() {
        fragment = null
    }

    /**
     * @suppress
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // The order must match readFromParcel: base data, the domains list, the app flag and then
        // the media flag.
        super.writeToParcel(out, flags)

        out.writeStringList(domains)
        out.writeInt(if (appSearchEnabled == true) 1 else 0)
        out.writeInt(if (mediaSearchEnabled == true) 1 else 0)
    }

    // endregion

    companion object {

        /**
         * The JSON value for this handler.
         */
        const val JSON_VALUE = "search"
    }
}
