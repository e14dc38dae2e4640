package com.lanmetra.thechurchapp

import android.os.Bundle
import androidx.appcompat.view.ActionMode
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.util.TitleHost

/**
 * Hosts the screen (fragment) of one handler, which comes in the intent or is set by a subclass,
 * under the top bar; the handler's title shows in the bar.
 */
open class FragmentHostActivity : BaseActivity(), TitleHost {

    @JvmField
    var navigationHandler: NavigationHandler? = null

    protected open val layoutResId: Int
        get() = R.layout.fragment_host_activity

    override val currentNavigationHandler: NavigationHandler?
        get() = navigationHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The handler comes first: a subclass may pick its theme from it before the views exist.
        val restored = restoreHandler(savedInstanceState ?: intent.extras)
        setContentView(layoutResId)
        setupToolbar()
        if (restored) {
            // restoreHandler returned true only with a non-null handler, so this cannot throw.
            val handler = navigationHandler!!
            setTitleText(handler.title ?: "")
            val fragment = handler.fragment
            // The fragment is read from the handler before loadData runs and is shown after it.
            handler.loadData()
            showFragment(fragment)
        }
    }

    /** Takes the handler from the bundle; false when it holds none. */
    open fun restoreHandler(bundle: Bundle?): Boolean {
        // A bundle without a handler keeps any handler already set, such as one a subclass
        // assigned before calling this.
        navigationHandler = bundle?.getParcelable(NavigationHandler.EXTRA_HANDLER) ?: navigationHandler
        return navigationHandler != null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A null handler is saved as null, so after a restart restoreHandler falls back to
        // whatever is already set.
        outState.putParcelable(NavigationHandler.EXTRA_HANDLER, navigationHandler)
    }

    fun showFragment(fragment: HandlerFragment?) {
        // The identity check skips a transaction when this exact fragment is already in the
        // container.
        if (fragment != null && supportFragmentManager.findFragmentById(R.id.fragment_container) !== fragment) {
            // commitNow puts the fragment in place before the call returns, not on a later frame.
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).commitNow()
        }
    }

    fun beginActionMode(callback: ActionMode.Callback): ActionMode? = startSupportActionMode(callback)

    override fun setTitleText(title: String) {
        setTitle(title)
    }
}
