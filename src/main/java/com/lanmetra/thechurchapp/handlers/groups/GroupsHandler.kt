/*
 * Binds the "groups" handler name and Groups type to a cached GroupsFragment shown in
 * GroupsActivity. It adds the current app key to the props passed to React Native. Before
 * navigating, it makes sure an auth provider id is set, and it reports its content domain as
 * authorized.
 */
package com.lanmetra.thechurchapp.handlers.groups

import android.content.Context
import android.os.Bundle
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment
import com.lanmetra.thechurchapp.handlers.common.HandlerType
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandler
import com.lanmetra.util.ApplicationInstance

class GroupsHandler : ReactNativeHandler() {

    companion object {
        const val JSON_VALUE = "groups"
    }

    private var fragment: HandlerFragment? = null

    init {
        type = HandlerType.Groups
        handlerName = JSON_VALUE
    }

    /**
     * Builds a new value on each read: it takes the base props and adds "appKey" from the current
     * ApplicationInstance.
     */
    override val props: Bundle
        get() {
            val props = super.props.apply {
                putString("appKey", ApplicationInstance.getCurrentInstance().appKey)
            }

            return props
        }


    override fun getFragment(): HandlerFragment {
        if (fragment == null) {
            fragment = GroupsFragment(this)
        }

        return fragment!!
    }

    /**
     * Fills in a fixed provider id only when none was set, so a configured authProviderId is kept.
     * The base navigation then runs with that id.
     */
    override fun navigate(context: Context, errorMessageId: Int, flags: Int) {
        if (authProviderId == null) {
            authProviderId = "YOUR_AUTH_PROVIDER_ID"
        }

        super.navigate(context, errorMessageId, flags)
    }

    override fun resetFragment() {
        fragment = null
    }

    override val defaultActivityClass: Class<*> get() {
        return GroupsActivity::class.java
    }

    override fun isContentDomainAuthorized(): Boolean {
        return true
    }

    /**
     * Returns false so a deep link to this screen does not first return to the main tabs.
     */
    override fun shouldPopToMainTabsBeforeDeepLink(): Boolean {
        return false
    }
}
