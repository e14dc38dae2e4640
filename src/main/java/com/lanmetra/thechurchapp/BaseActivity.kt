/*
 * Base activity for the app's screens. It wires up the toolbar and title view, the options menu,
 * back navigation, runtime permission callbacks and activity result callbacks. The top bar view
 * and its helper are created on first use and cached until resetTopBar, which onDestroy calls. Top
 * bar styling goes through ThemeBuilder builders. applyTopBarStyle uses the current navigation
 * handler's fragment builder when there is a handler, and the activity's own builder otherwise.
 * Lifecycle callbacks report to TheChurchApp's session and activity tracking. setupToolbar must
 * run after a layout with main_toolbar is in place, because it creates the title listener that
 * setTitleClickable later attaches.
 */
package com.lanmetra.thechurchapp

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler
import com.facebook.react.modules.core.PermissionAwareActivity
import com.facebook.react.modules.core.PermissionListener
import com.lanmetra.thechurchapp.dataObjects.Constants
import com.lanmetra.thechurchapp.handlers.common.HeaderStyle
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.thechurchapp.media.MediaPlayback
import com.lanmetra.util.ActivityNavigator
import com.lanmetra.util.ApplicationInstance
import com.lanmetra.util.BackPressHandler
import com.lanmetra.util.PushUtil
import com.lanmetra.util.ThemeBuilder
import com.lanmetra.widgets.FadingTextView
import com.lanmetra.widgets.topBar.TopBarHelper
import com.lanmetra.widgets.topBar.TopBarMenuUtil
import com.lanmetra.widgets.topBar.TopBarView

/**
 * An activity that handles features related to header elements (action bar, options menu, etc.)
 */
open class BaseActivity : AppCompatActivity(), DefaultHardwareBackBtnHandler, BackPressHandler, PermissionAwareActivity {
    /**
     * Set by setupTitleView from createTitleClickListener and attached only by
     * setTitleClickable(true). If setTitleClickable runs before setupToolbar, it attaches null.
     */
    private var titleClickListener: View.OnClickListener? = null
    /**
     * Holds the listener from the most recent requestPermissions call. Nothing here clears it
     * after a result arrives, so every later permission result also reaches it.
     */
    private var permissionListener: PermissionListener? = null
    /**
     * Caches for the topBar and topBarHelper getters, both dropped by resetTopBar.
     */
    private var cachedTopBar: TopBarView? = null
    private var cachedTopBarHelper: TopBarHelper? = null
    private var activityResultListener: ActivityResultListener? = null

    override fun startSupportActionMode(callback: ActionMode.Callback): ActionMode? {
        val actionMode = super.startSupportActionMode(callback)
        // Styles the top bar for the new action mode. If topBarThemeBuilder is null, no styling
        // happens but the mode is still returned.
        topBarThemeBuilder?.setActionMode(actionMode)?.show()
        return actionMode
    }

    // region getters and setters
    protected open fun createTitleClickListener(titleTextView: FadingTextView?): View.OnClickListener? {
        return null
    }

    /**
     * Built on first read and reused afterwards. After resetTopBar, the next read builds a new
     * view for this activity.
     */
    val topBar: TopBarView
        get() {
            if (cachedTopBar == null) {
                cachedTopBar = TopBarView(this)
            }
            return cachedTopBar!!
        }

    val topBarHelper: TopBarHelper
        get() {
            if (cachedTopBarHelper == null) {
                cachedTopBarHelper = TopBarHelper(this)
            }
            return cachedTopBarHelper!!
        }

    /**
     * Each read builds a fresh builder, so settings made on one read are not kept for the next.
     */
    open val bottomBarThemeBuilder: ThemeBuilder.Builder?
        get() = ThemeBuilder.Builder(this)
                .setGroup("bottomBar")
                .setGravity(Gravity.BOTTOM)

    open val topBarThemeBuilder: ThemeBuilder.Builder?
        get() = ThemeBuilder.Builder(this)
                .setGroup("topBar")
                .setGravity(Gravity.TOP)

    open val currentNavigationHandler: NavigationHandler?
        get() = null

    /** What MainActivity keeps across a configuration change. */
    open fun getStructure(): Any? = null

    /**
     * The framework keeps whatever getStructure returns across a configuration change, and
     * getLastRetainedObject reads it back.
     */
    override fun onRetainCustomNonConfigurationInstance(): Any? = getStructure()

    fun getLastRetainedObject(): Any? = lastCustomNonConfigurationInstance

    fun getToolbar(): Toolbar? = findViewById(R.id.main_toolbar)

    fun resetTopBar() {
        cachedTopBar = null
        cachedTopBarHelper = null
    }

    /**
     * Becomes false as soon as finish() has been called, not only after destruction.
     */
    val isAlive: Boolean
        get() = !isFinishing && !isDestroyed

    open val isHomeUpSuppressed: Boolean
        get() = false

    open fun onStyleChanged() {

    }

    /**
     * Does nothing when the title view with Constants.ACTIONBAR_TITLE_ID is not in the layout.
     */
    fun setTitleClickable(value: Boolean) {
        val titleView = findViewById<FadingTextView>(Constants.ACTIONBAR_TITLE_ID)
        if (titleView != null) {
            titleView.isClickable = value
            titleView.setOnClickListener(if (value) titleClickListener else null)
        }
    }

    // endregion

    /** Sets the activity result listener. */
    fun setActivityResultListener(listener: ActivityResultListener?) {
        activityResultListener = listener
    }

    open fun applyTopBarStyle(style: HeaderStyle, persist: Boolean, animate: Boolean) {
        val handler = currentNavigationHandler
        // The style is always stored as the handler's customTopBarStyle. It becomes the handler's
        // topBarStyle only when persist is true.
        handler?.customTopBarStyle = style
        val builder: ThemeBuilder.Builder?
        if (handler != null) {
            val fragment = handler.fragment
            builder = fragment.themeBuilderForTopBar
        } else {
            builder = topBarThemeBuilder
        }
        builder?.setAnimated(animate)?.show()
        // Persisting also runs onStyleChanged, which subclasses such as FullscreenFragmentActivity
        // use to re-anchor their content.
        if (persist) {
            handler?.let {
                it.topBarStyle = style
            }
            onStyleChanged()
        }
    }

    fun setupToolbar() {
        val toolbar = findViewById<View>(R.id.main_toolbar)
        // Returns early when main_toolbar is absent or is not a Toolbar, so no support action bar
        // is installed.
        if (toolbar !is Toolbar) {
            return
        }
        setSupportActionBar(toolbar)
        setupTitleView(toolbar)

        val actionBar = supportActionBar
        if (actionBar != null) {
            // shouldShowActionBar decides both whether the bar is visible and whether the up arrow
            // appears. isHomeUpSuppressed removes only the arrow and leaves the bar visible.
            val shouldShowActionBar = shouldShowActionBar()
            setBackButtonVisible(shouldShowActionBar)
            if (shouldShowActionBar && !isHomeUpSuppressed) {
                actionBar.setDisplayHomeAsUpEnabled(true)
                val home = TheChurchApp.getAppContext().resources.getString(R.string.accessibility_navigate_back)
                actionBar.setHomeActionContentDescription(home)
            } else {
                actionBar.setDisplayHomeAsUpEnabled(false)
                actionBar.setDisplayShowHomeEnabled(false)
            }
        }
    }

    override fun setTitle(title: String) {
        val titleTextView = findViewById<FadingTextView>(Constants.ACTIONBAR_TITLE_ID)
        // Writes only to the custom title view, not to the action bar's own title; does nothing if
        // that view is absent.
        titleTextView?.text = title
    }

    protected open fun setupTitleView(inViewGroup: ViewGroup) {
        val titleTextView = inViewGroup.findViewById<FadingTextView>(Constants.ACTIONBAR_TITLE_ID)
        if (titleTextView != null) {
            // The title starts unclickable until setTitleClickable(true) attaches the listener.
            titleTextView.isClickable = false
        }
        titleClickListener = createTitleClickListener(titleTextView)
    }

    fun setBackButtonVisible(visible: Boolean) {
        val actionBar = supportActionBar
        // Shows or hides the whole support action bar, not just the up arrow.
        if (visible) actionBar?.show() else actionBar?.hide()
    }

    fun setToolbarElevated(elevated: Boolean) {
        val toolbar = findViewById<View>(R.id.main_toolbar)
        if (toolbar != null) {
            val resources = TheChurchApp.getAppContext().resources
            val value = resources.getDimension(R.dimen.toolbar_elevation)
            // Uses the toolbar_elevation dimension when elevated, otherwise 0.
            ViewCompat.setElevation(toolbar, if (elevated) value else 0f)
        }
    }

    /** Should the action bar be shown by default */
    open fun shouldShowActionBar(): Boolean {
        // Any non-null "suppress_actionbar" extra hides the bar; for example, a value of "1"
        // returns false. With no such extra, or no intent, the result is true.
        return intent?.let {
            it.getStringExtra("suppress_actionbar") == null
        } ?: true
    }

    // region event override methods


    /**
     * Override callback for handling activity results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs after super, and the listener's Boolean result is ignored.
        activityResultListener?.handleActivityResult(requestCode, resultCode, data)
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The session is updated here and again in onStart.
        TheChurchApp.updateSession(this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        if (menu != null) {
            // Items are added here and again on every onPrepareOptionsMenu call.
            TopBarMenuUtil.addMenuItems(menu, this)
        }
        return true
    }

    public override fun onDestroy() {
        super.onDestroy()
        // Drops the cached top bar objects that refer to this activity.
        resetTopBar()
        // onLaunch runs only when the activity is really finishing, not when it is recreated for a
        // configuration change.
        if (isFinishing) {
            TheChurchApp.onLaunch()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        return if (id == android.R.id.home) {
            // Navigates up and then finishes this activity, so it leaves the back stack.
            ActivityNavigator.navigateUp(this)
            finish()
            true
        } else if (id == R.id.menuitem_chat) {
            ActivityNavigator.openChat()
            return true
        } else if (id == R.id.nowPlayingButton) {
            MediaPlayback.getInstance().openPlaylist(this)
            return true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    public override fun onPause() {
        super.onPause()
        // Pausing, not stopping, is what gets reported as onActivityStopped.
        TheChurchApp.onActivityStopped()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        TopBarMenuUtil.addMenuItems(menu, this)
        return true
    }

    open override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray) {
        // The stored listener gets every result first, whatever the request code.
        permissionListener?.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // For the push permission request, a local "pushRegEvent" broadcast goes out whatever the
        // outcome. Registration follows only if the first result is granted: [GRANTED] registers,
        // while an empty array (a cancelled request) only broadcasts.
        if (requestCode == PushUtil.PERMISSION_REQUEST_CODE) {
            val intent = Intent("pushRegEvent")
            intent.putExtra(PushUtil.EXTRA_EVENT, PushUtil.EventType.PERMISSION_CHANGE)
            LocalBroadcastManager.getInstance(TheChurchApp.getAppContext()).sendBroadcast(intent)
            // if permission was granted, register for push
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                val instance = ApplicationInstance.getCurrentInstance()
                PushUtil.registerDevice(instance)
            }
        }
    }

    public override fun onResume() {
        super.onResume()
        TheChurchApp.onActivityResumed(this)
    }

    override fun onStart() {
        // The session is updated before super.onStart runs.
        TheChurchApp.updateSession(this)
        super.onStart()
    }

    // endregion

    open fun showBottomBar() {
        bottomBarThemeBuilder?.show()
    }

    override fun requestPermissions(
            permissions: Array<out String>,
            requestCode: Int,
            listener: PermissionListener) {
        // The listener is stored first so that onRequestPermissionsResult can forward the
        // framework's answer to it.
        permissionListener = listener
        requestPermissions(permissions, requestCode)
    }

    override fun invokeDefaultOnBackPressed() {
        // Calls the framework's back handling directly, skipping any override of onBackPressed in
        // this class hierarchy.
        super.onBackPressed()
    }

    /**
     * onActivityResult ignores the Boolean this returns.
     */
    interface ActivityResultListener {
        fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean
    }
}
