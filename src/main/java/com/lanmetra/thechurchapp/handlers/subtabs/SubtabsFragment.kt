/*
 * Shows a handler's tabs through a NavigationController, which is a SubtabsAdapter unless a
 * subclass has already set one. Tabs are only pushed between onStart and onStop (or until
 * onSaveInstanceState); outside that window initializeContent returns without doing anything. The
 * selected tab index is read from the adapter when state is saved and restored in onCreateView.
 * The adapter is then passed back to setTabs. The adapter survives a view that is destroyed for a
 * configuration change; otherwise it is released and dropped.
 */
package com.lanmetra.thechurchapp.handlers.subtabs

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lanmetra.thechurchapp.ErrorFragment
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.util.ApplicationInstance
import com.lanmetra.util.ColorUtil
import com.lanmetra.thechurchapp.R
import com.lanmetra.thechurchapp.navigation.NavigationController
import com.lanmetra.thechurchapp.navigation.SubtabsAdapter

open class SubtabsFragment : HandlerFragment {

    private var initializing = false
    /**
     * Gates initializeContent; true only from onStart until onStop or onSaveInstanceState.
     */
    private var isReadyForContent = false

    /**
     * Tab to select when tabs are set; kept across recreation through the "selected_index" bundle
     * key.
     */
    private var selectedIndex = 0
    protected var adapter: NavigationController? = null
    private var errorFragment: ErrorFragment? = null

    constructor() {}

    @SuppressLint("ValidFragment")
    constructor(handler: NavigationHandler) : super(handler) {}

    override fun getLayoutResourceId(): Int {
        return R.layout.fragment_subtabs
    }

    override fun initializeContent() {

        if (!isReadyForContent) {
            return
        }

        initializing = true

        handler?.let { handler ->
            val tabs = (handler as SubtabsHandler).tabs

            adapter?.setTabs(tabs, selectedIndex)
        }

        showContent()

        initializing = false
    }

    override fun suppressesMainToolbarElevation(): Boolean {
        return true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        initializing = true

        if (savedInstanceState != null) {
            // The index is restored before super.onCreateView runs, so a later initializeContent
            // selects the saved tab.
            selectedIndex = savedInstanceState.getInt("selected_index")
        }

        val view = super.onCreateView(inflater, container, savedInstanceState)

        setBackgroundColor(ColorUtil.parseColorOrDefault(ApplicationInstance.themePalette.primary))

        // Reuses an adapter kept through a configuration change instead of creating a second one.
        if (adapter == null) adapter = SubtabsAdapter(this)

        return view
    }

    override fun onDestroyView() {

        activity?.let {
            // On a configuration change the adapter is kept for the recreated view; otherwise it
            // is released and cleared, so the next onCreateView builds a new one.
            if (!it.isChangingConfigurations) {
                adapter?.release()
                adapter = null
            }
        }

        errorFragment = null

        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // With no adapter the saved index falls back to 0.
        selectedIndex = adapter?.selectedIndex ?: 0

        outState.putInt("selected_index", selectedIndex)

        // No tabs are pushed after state is saved; onStart turns this back on.
        isReadyForContent = false
    }

    override fun onStart() {
        // Set before super.onStart, so an initializeContent reached from the superclass is not
        // skipped.
        isReadyForContent = true
        super.onStart()
    }

    override fun onStop() {
        isReadyForContent = false
        super.onStop()
    }

    override fun supportsConnectionBar(): Boolean {
        return false
    }

}
