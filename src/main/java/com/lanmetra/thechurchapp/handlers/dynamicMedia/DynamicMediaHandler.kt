/*
 * Navigation handler for the dynamic media screen, identified by an optional listId. It creates
 * and caches a DynamicMediaFragment, passes listId to React as a prop, and keeps it through
 * parcelling and equality checks.
 */
package com.lanmetra.thechurchapp.handlers.dynamicMedia

import android.os.Bundle
import android.os.Parcel
import com.google.gson.annotations.Expose
import com.lanmetra.thechurchapp.ReactFullscreenFragmentActivity
import com.lanmetra.thechurchapp.handlers.common.ActionHandler
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment
import com.lanmetra.thechurchapp.handlers.common.HandlerType
import com.lanmetra.thechurchapp.handlers.common.HeaderStyle
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandler
import com.lanmetra.util.TimeFormatUtil

class DynamicMediaHandler : ReactNativeHandler {
    private var fragment: HandlerFragment? = null
    @Expose
    var listId: String? = null

    constructor() {
        type = HandlerType.DynamicMedia
        handlerName = JSON_VALUE
    }

    override val defaultActivityClass: Class<*> get() {
        return ReactFullscreenFragmentActivity::class.java
    }

    override fun getFragment(): HandlerFragment? {
        // The fragment is created once and reused until resetFragment clears it, after which the
        // next call builds a new one.
        if (fragment == null) {
            fragment = DynamicMediaFragment(this)
        }
        return fragment
    }

    override fun resetFragment() {
        fragment = null
    }

    override fun equals(other: ActionHandler?): Boolean {
        // Two handlers that match in the superclass's comparison still differ if their listIds
        // differ.
        return super.equals(other) && other is DynamicMediaHandler && TimeFormatUtil.equalsNullable(listId, other.listId)
    }

    override fun getDefaultTopBarStyle(): HeaderStyle? {
        return HeaderStyle.TRANSPARENT
    }

    /**
     * The top bar starts transparent and switches to the dark style on scroll.
     */
    override val defaultOnScrollTopBarStyle: HeaderStyle get() {
        return HeaderStyle.DARK
    }

    override val defaultNativeEventKey: String? get() {
        return JSON_VALUE
    }

    override val props: Bundle get() {
        // listId is added on top of the props built by the superclass. A null listId is passed as
        // null.
        val props = super.props
        props.putString("listId", listId)
        return props
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        // listId is written after the superclass's fields, and readFromParcel must read it back in
        // the same position.
        dest.writeString(listId)
    }

    override fun readFromParcel(`in`: Parcel) {
        super.readFromParcel(`in`)
        listId = `in`.readString()
    }

    companion object {
        /**
         * Used both as handlerName and as the native event key.
         */
        const val JSON_VALUE: String = "dynamicMedia"
    }
}
