/*
 * Hosts the app's tabbed main screen and drives startup. onCreate sets an edge-to-edge window,
 * inflates rootView, creates the BottomBarHost and either reuses a retained ApplicationStructure
 * or asks AppApi to load an app key. The load result reaches onAppLoaded or onAppLoadFailed, which
 * call initializeContent. initializeContent attaches the title view and rootView, starts the React
 * bridge, fills the bottom bar, sets contentReady and runs queued handlers. contentReady is shared
 * with the pre-draw gate and the loading screen, and selectedIndex carries the chosen tab across
 * saved state.
 */
package com.lanmetra.thechurchapp

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.lanmetra.thechurchapp.api.ApiConfig
import com.lanmetra.thechurchapp.api.AppApi
import com.lanmetra.thechurchapp.api.AppLoadListener
import com.lanmetra.thechurchapp.dataObjects.AppLoadContext
import com.lanmetra.thechurchapp.dataObjects.Constants
import com.lanmetra.thechurchapp.handlers.common.ActionHandler
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment
import com.lanmetra.thechurchapp.handlers.common.HeaderStyle
import com.lanmetra.thechurchapp.handlers.common.LoadState
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler
import com.lanmetra.thechurchapp.handlers.common.NavigationItem
import com.lanmetra.thechurchapp.handlers.common.ReactNativeHandlerFragment
import com.lanmetra.thechurchapp.handlers.common.UniversalLinkHelper
import com.lanmetra.thechurchapp.handlers.playlist.PlaylistLibrary
import com.lanmetra.util.ActivityNavigator
import com.lanmetra.util.AppLaunchTracker
import com.lanmetra.util.ApplicationInstance
import com.lanmetra.util.DeviceUtil
import com.lanmetra.util.StringUtils
import com.lanmetra.util.ThemeBuilder
import com.lanmetra.util.ViewUtils
import com.lanmetra.widgets.FadingTextView
import com.lanmetra.widgets.topBar.TopBarView

import com.lanmetra.util.images.GlideApp.with
import com.lanmetra.util.images.ImageLoader
import com.lanmetra.thechurchapp.navigation.BottomBarHost
import com.lanmetra.thechurchapp.services.SdkInitializer
import com.lanmetra.thechurchapp.startup.AppStartup

/**
 * Implements AppLoadListener and passes itself to AppApi.switchAppKey, so app-key loads report
 * back through onAppLoaded and onAppLoadFailed.
 */
open class MainActivity : BaseActivity(), AppLoadListener {

    /**
     * Inflated once in onCreate and set as the content view either there or in initializeContent.
     * Being lateinit, any access before onCreate throws.
     */
    private lateinit var rootView: View

    /**
     * Rebuilt on each initializeContent and placed into the toolbar's React title container by
     * setupTitleView.
     */
    private var titleView: TopBarView? = null
    private var navigation: BottomBarHost? = null
    private var structure: ApplicationStructure? = null
    /**
     * Tab index restored from saved state. It is the fallback when navigation reports no current
     * tab and the starting tab passed to setNavigationItems.
     */
    private var selectedIndex = 0
    /**
     * False from onCreate until the end of initializeContent. While false, the pre-draw listener
     * cancels drawing and setupLoadingScreen may run.
     */
    @JvmField
    var contentReady = false

    /**
     * Returns null once the structure already has content, so a loaded app is not reloaded.
     * Otherwise it returns the intent's "appKey" extra, which start() sets. With no extra and the
     * default flag off it returns ROOT_APP_KEY; with no extra and the flag on it returns null.
     */
    private val appKeyFromIntent: String?
        get() {
            if (structure != null && structure!!.hasContent()) return null

            var appKey: String? = intent.getStringExtra("appKey")
            val useDefaultAppKey = AppApi.getDefaultFlag()
            if (appKey == null && !useDefaultAppKey) appKey = ApiConfig.ROOT_APP_KEY
            return appKey
        }

    override val isHomeUpSuppressed: Boolean
        get() = true

    private fun initTitleView() {
        removeTitleView()

        titleView = createTitleView()
    }

    private fun createTitleView(): TopBarView {
        val view = TopBarView(this)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return view
    }

    private fun releaseTitleView() {
        removeTitleView()
        titleView = null
    }

    /**
     * Forwards a title tap to the current tab's navigation handler as an ACTIONBAR_TITLE_ID
     * action; a null anywhere in the chain makes the tap do nothing.
     */
    override fun createTitleClickListener(titleTextView: FadingTextView?): View.OnClickListener {
        return View.OnClickListener {
            val nav = navigation
            val navigationItem = nav?.getCurrentNavigationItem()
            val handler = navigationItem?.getNavigationHandler()
            handler?.onActionItemClicked(Constants.ACTIONBAR_TITLE_ID)
        }
    }

    override fun getStructure(): Any? {
        return structure
    }

    /**
     * Takes the tab from navigation, then selectedIndex, then 0. Example: with navigation null
     * (-1) and selectedIndex 2, the handler comes from navigationItems[2].
     */
    override val currentNavigationHandler: NavigationHandler?
        get() {
        var tabIndex = if (navigation != null) {
            navigation!!.getCurrentIndex()
        } else {
            -1
        }

        if (tabIndex < 0)
            tabIndex = selectedIndex

        if (tabIndex < 0)
            tabIndex = 0

        val items = if (structure != null) structure!!.navigationItems else null
        val item = if (items != null) items[tabIndex] else null
        return if (item != null) item.getNavigationHandler() else null
    }

    /**
     * Uses the current tab fragment's top bar theme and falls back to the base activity's theme.
     */
    override val topBarThemeBuilder: ThemeBuilder.Builder?
        get() {
        val handler = currentNavigationHandler
        val fragment = if (handler != null) handler.getFragment() else null
        val themeBuilder = if (fragment != null) fragment.themeBuilderForTopBar else null
        return themeBuilder ?: super.topBarThemeBuilder
    }

    /**
     * Same fallback as the top bar, then binds the chosen builder to the bottom navigation view,
     * or to null if there is no navigation host.
     */
    override val bottomBarThemeBuilder: ThemeBuilder.Builder?
        get() {
        val handler = currentNavigationHandler
        val fragment = if (handler != null) handler.getFragment() else null
        var themeBuilder = if (fragment != null) fragment.themeBuilderForBottomBar else null

        if (themeBuilder == null)
            themeBuilder = super.bottomBarThemeBuilder

        themeBuilder = themeBuilder?.setView(if (navigation != null) navigation!!.getBottomNavigationView() else null)
        return themeBuilder
    }

    /**
     * A structure with content is reused: each tab handler's fragment is reset before
     * initializeContent, which reads the structure from the current instance again. Any other
     * instance is reloaded by its appKey.
     */
    fun applyInstance(instance: ApplicationInstance?) {
        if (instance == null) return

        if (instance.structure != null && instance.structure!!.hasContent()) {
            structure = instance.structure

            val navigationItems = structure!!.navigationItems
            if (navigationItems != null)
                for (navigationItem in navigationItems) {
                    val handler = navigationItem!!.getNavigationHandler()
                    handler?.resetFragment()
                }

            initializeContent()
        } else {
            loadAppByKey(instance.appKey)
        }
    }

    /**
     * Ignores loads for an instance that is no longer current, so a stale load cannot replace the
     * active app's content.
     */
    override fun onAppLoaded(appInstance: ApplicationInstance) {
        if (appInstance !== ApplicationInstance.getCurrentInstance())
            return

        initializeContent()
    }

    /**
     * Logs every failure, even when the activity is gone. After that, dead activities and stale
     * instances are ignored.
     */
    override fun onAppLoadFailed(appInstance: ApplicationInstance, appLoadContext: AppLoadContext, e: Exception?) {
        val message = e?.toString() ?: "unknown"
        Log.e("MainActivity", "App Key Resolver Error: $message")

        if (!isAlive)
            return

        if (appInstance !== ApplicationInstance.getCurrentInstance())
            return

        // A Setup failure is ignored when constants are already present, and a Structure failure
        // when a structure with content exists. Every other case falls through to placeholder
        // content.
        when (appLoadContext) {
            AppLoadContext.Setup ->
                if (StringUtils.hasContent(appInstance.constants))
                    return
            AppLoadContext.Structure -> if (appInstance.structure != null && appInstance.structure!!.hasContent()) {
                return
            }
            else -> {
            }
        }

        initializeContent()

        // Fall back to four placeholder list tabs
        val navigationItems = ArrayList<NavigationItem>()
        // The structure is recreated on each pass but always holds the same list, so after the
        // loop it has all four list handlers.
        for (i in 0..3) {
            val item = NavigationItem()

            val handler = NavigationHandler.CreateHandler("list", null as String?)
            item.setNavigationHandler(handler)

            navigationItems.add(item)
            structure = ApplicationStructure()
            structure!!.navigationItems = navigationItems
        }

        // Shows the placeholder tabs in the bottom bar, keeping the saved tab selection.
        if (navigation != null)
            navigation!!.setNavigationItems(if (structure != null) structure!!.navigationItems else null, selectedIndex)
    }

    /**
     * Window layout flags are set before super.onCreate. API 31+ uses
     * setDecorFitsSystemWindows(false); older versions use the stable and fullscreen layout flags
     * so content can draw behind the system bars.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val decorView = window.decorView
        val apiLevel = Build.VERSION.SDK_INT

        if (apiLevel >= Build.VERSION_CODES.S) {
            window.setDecorFitsSystemWindows(false)
        } else {
            var flags = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = flags
        }

        Log.i("MainActivity", "starting onCreate()")

        super.onCreate(savedInstanceState)

        // A failing SDK initialization is only logged, so startup continues without it.
        try {
            SdkInitializer.initialize(this)
        } catch (e: Exception) {
            Log.e("MainActivity", "SDK initialization failed", e)
        }

        contentReady = false
        TheChurchApp.resetSessionId()

        // Zero resources disable the enter animation for this activity.
        overridePendingTransition(0, 0)

        this.window.setFormat(PixelFormat.RGBA_8888)

        // On a fresh launch below API 31 the splash layout is shown and rootView waits for
        // initializeContent. On API 31+ rootView is shown at once and deferFirstDraw holds the
        // frame. A restored launch reads the saved tab and shows rootView directly.
        @LayoutRes val layoutID = R.layout.main_activity
        rootView = ViewUtils.inflate(layoutID, null, this)
        if (savedInstanceState == null) {
            if (apiLevel < Build.VERSION_CODES.S)
                DataBindingUtil.setContentView<ViewDataBinding>(this, R.layout.splash)
            else
                setContentView(rootView)
        } else {
            selectedIndex = savedInstanceState.getInt("selected_index")
            setContentView(rootView)
        }

        PlaylistLibrary.checkAndMigrateMediaDownloads(this)
        ActivityNavigator.setCurrentActivity(this)

        // Built on rootView, so it exists even while the splash layout is on screen.
        navigation = BottomBarHost(this, rootView)

        // A retained structure survives configuration changes. When it has content, the app is
        // initialized from it without a network load.
        structure = getLastRetainedObject() as? ApplicationStructure

        deferFirstDraw()

        // Loading locks phones to sensor portrait and records the launch. The reuse path returns
        // early, so the finishing log only appears on the load path.
        val needsInitialization = structure == null || !structure!!.hasContent()
        if (needsInitialization) {
            if (!DeviceUtil.isTablet())
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            loadAppByKey(appKeyFromIntent)
            AppLaunchTracker.trackLaunch()
        } else {
            initializeContent()
            return
        }

        Log.i("MainActivity", "finishing onCreate()")
    }

    // Holds the first draw until the content is initialized
    private fun deferFirstDraw() {
        val apiLevel = Build.VERSION.SDK_INT
        if (apiLevel >= Build.VERSION_CODES.S) {
            val content = findViewById<View>(android.R.id.content)

            content!!.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                override fun onPreDraw(): Boolean {
                    var ret = false
                    if (contentReady) {
                        content.viewTreeObserver.removeOnPreDrawListener(this)
                        ret = true
                    }
                    return ret
                }
            })
        }
    }

    /**
     * Runs its block only on the first start of a session. onDestroy marks the session inactive
     * again, so the next start after a destroy counts as a new launch.
     */
    override fun onStart() {
        super.onStart()
        if (!TheChurchApp.isSessionActive()) {
            showDebugModeMessage()
            TheChurchApp.incrementLaunchCount()
            TheChurchApp.markSessionActive()
        }
    }

    public override fun onDestroy() {
        super.onDestroy()

        releaseTitleView()

        // The navigation host is released only on a real destroy, not on a configuration change.
        if (!isChangingConfigurations) {
            if (navigation != null) {
                navigation!!.release()
            }
        }
        TheChurchApp.markSessionInactive()
    }

    /**
     * Reads the live tab from navigation; -1 (no selection) or a missing host is stored as 0.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // Save UI state changes to the savedInstanceState. This bundle will be passed to onCreate if
        // the process is killed and restarted.
        selectedIndex = if (navigation != null) navigation!!.getCurrentIndex() else 0
        if (selectedIndex < 0) selectedIndex = 0

        savedInstanceState.putInt("selected_index", selectedIndex)
    }

    /**
     * A React Native fragment in the current tab gets the key first. Because || short-circuits,
     * super sees the event only when the fragment did not consume it.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        var dispatched = false
        val current = if (navigation != null) navigation!!.getFragmentAt(navigation!!.getCurrentIndex()) else null

        if (navigation != null && current is ReactNativeHandlerFragment)
            dispatched = current.dispatchKeyEvent(event)

        return if (dispatched || super.dispatchKeyEvent(event)) true else false
    }

    /**
     * Back is offered to the current tab's HandlerFragment only when a toolbar exists. The
     * fragment consumes it only by returning exactly true, since the result may be null.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        if (keyCode == KeyEvent.KEYCODE_BACK && getToolbar() != null) {

            val navigation = navigation
            if (navigation != null) {
                val currentItem = navigation.getCurrentIndex()

                val fragment = if (this.navigation != null) this.navigation!!.getFragmentAt(currentItem) else null
                if (fragment is HandlerFragment && fragment.onBackKeyPressed() == true) {
                    return true
                }
            }
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Permission results are passed on to the current tab's fragment only when that fragment is a
     * HandlerFragment.
     */
    public override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        val navigation = this.navigation
        if (navigation != null) {

            val curIdx = navigation.getCurrentIndex()

            val fragment = if (this.navigation != null) this.navigation!!.getFragmentAt(curIdx) else null
            if (fragment is HandlerFragment) {
                fragment.handleRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    /**
     * Sends the new configuration as a broadcast with action "onConfigurationChanged" and extra
     * "newConfig" for receivers elsewhere in the app.
     */
    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Notify listeners of the new configuration
        val i = Intent("onConfigurationChanged")
        i.putExtra("newConfig", newConfig)
        this.sendBroadcast(i)
    }

    /**
     * Clears analytics session data before switching keys. A null key is passed through unchanged.
     */
    private fun loadAppByKey(appKey: String?) {
        TheChurchApp.clearAnalyticsSessionData()
        AppApi.getInstance().switchAppKey(this, appKey, this)
    }

    /**
     * Order matters. Structure and stack cleanup come first, then the pending-link check, title
     * view, content view and toolbar, then the bridge and tabs, and contentReady only at the end.
     */
    private fun initializeContent() {
        Log.i("MainActivity", "initializeContent()")
        structure = ApplicationInstance.getCurrentInstance().structure
        ApplicationInstance.removeSavedAppStack()

        // The structure is read and the saved app stack removed even when the activity is no
        // longer alive.
        if (!isAlive)
            return

        if (!DeviceUtil.isTablet())
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

        // A pending universal-link key replaces the current app and returns early, so contentReady
        // stays false for this pass.
        val appKey = UniversalLinkHelper.getPendingAppKey()
        if (appKey != null) {
            UniversalLinkHelper.clearPendingAppKey()
            loadAppByKey(appKey)
            return
        }
        UniversalLinkHelper.processPendingLink()

        initTitleView()

        // setContentView is overridden to detach the title view first, which is why initTitleView runs
        // before it and setupToolbar runs after it.
        setContentView(rootView)
        setupToolbar()

        // The bridge's appKey is the default key when it is non-empty, otherwise the root key.
        // Example: an empty default key yields the root key, which then appears in both props.
        val rootAppKey = ApiConfig.ROOT_APP_KEY
        val defaultAppKey = AppApi.getDefaultAppKey()
        val appKeyInit = if (StringUtils.isNotEmpty(defaultAppKey)) defaultAppKey else rootAppKey
        val props = Bundle()
        props.putString("appKey", appKeyInit)
        props.putString("rootAppKey", rootAppKey)
        props.putString("screenshotAppKey", AppApi.getScreenshotAppKey())
        val command = Bundle()
        command.putString("name", "app_launch")
        props.putBundle("moduleCommand", command)
        ReactPlatformBridge.start(this, props)

        // Hides the bottom tab bar when the display options turn it off; tabs are still set on the
        // navigation host.
        val showBottomBar = ApplicationInstance.getCurrentInstance().displayOptions.showBottomBar
        ViewUtils.setVisible(rootView.findViewById(R.id.bottom_tabbar), showBottomBar)
        if (navigation != null)
            navigation!!.setNavigationItems(if (structure != null) structure!!.navigationItems else null, selectedIndex)

        AppStartup.onContentReady()

        onStyleChanged()

        // Setting this releases the deferred first draw on the next pre-draw pass, after styles
        // are applied.
        contentReady = true
        processPendingHandlers()
    }

    /**
     * Drains the shared pending list from the front, removing each handler before navigating so it
     * is not handled twice; the loop ends only once the list is empty.
     */
    private fun processPendingHandlers() {
        while (TheChurchApp.pendingHandlers.size > 0) {
            val handler = TheChurchApp.pendingHandlers[0]
            TheChurchApp.pendingHandlers.remove(handler)
            navigateToHandler(handler)
        }
    }

    /**
     * Only NavigationHandler instances are handled; any other handler is ignored. The target tab
     * is found by equality with each tab's handler.
     */
    fun navigateToHandler(handler: ActionHandler?) {
        if (handler == null)
            return

        if (handler is NavigationHandler) {
            val navigationItems = if (structure != null) structure!!.navigationItems else null
            var targetIndex = -1
            if (navigationItems != null) {
                for (i in navigationItems.indices) {
                    val curHandler = navigationItems[i].getNavigationHandler()
                    if (handler == curHandler) {
                        targetIndex = i
                        break
                    }
                }
            }

            // A matching tab is selected in the bottom bar, using the index as the item id, only
            // while the bar is shown; the host then switches to it. A handler with no matching tab
            // goes to navigateOrShowError with the unavailable-content message.
            if (targetIndex >= 0) {
                if (navigation != null) {
                    val showBottomBar = ApplicationInstance.getCurrentInstance().displayOptions.showBottomBar
                    if (showBottomBar) {
                        val bottomNavigationView = if (navigation != null) navigation!!.getBottomNavigationView() else null
                        bottomNavigationView?.setSelectedItemId(targetIndex)
                    }
                    navigation!!.selectIndex(targetIndex)
                }
            } else {
                NavigationHandler.navigateOrShowError(handler, this, R.string.error_content_is_unavailable, 0)
            }
        }
    }

    /**
     * Transparent or hidden headers pin the view pager to the parent's top so content runs under
     * the toolbar. Every other style, including a null one, places it below toolbar_container.
     */
    override fun onStyleChanged() {
        super.onStyleChanged()

        val contentView = findViewById<View>(R.id.viewPager)
        val params = if (contentView != null) contentView.layoutParams else null
        val constraintParams = if (params is ConstraintLayout.LayoutParams) params else null

        val handler = currentNavigationHandler
        val topBarStyle = if (handler != null) handler.topBarStyle else null

        val shouldOverlapTitlebar = topBarStyle == HeaderStyle.TRANSPARENT || topBarStyle == HeaderStyle.TRANSPARENT_ON_DARK || topBarStyle == HeaderStyle.TRANSPARENT_ON_LIGHT || topBarStyle == HeaderStyle.HIDDEN

        if (shouldOverlapTitlebar) {
            constraintParams?.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            constraintParams?.topToBottom = ConstraintLayout.LayoutParams.UNSET
        } else {
            constraintParams?.topToTop = ConstraintLayout.LayoutParams.UNSET
            constraintParams?.topToBottom = R.id.toolbar_container
        }

        // Reassigning the layout params applies the changed constraints to the view.
        if (constraintParams != null && contentView != null) {
            contentView.layoutParams = constraintParams
        }
    }

    /**
     * Does nothing once content is ready. Only sub-apps continue, because the main app keeps the
     * splash layout.
     */
    fun setupLoadingScreen() {
        if (contentReady)
            return

        val appLoadingDefaultLayoutId: Int
        if (ApplicationInstance.getCurrentInstance().isSubApp) {
            appLoadingDefaultLayoutId = R.layout.app_loading_view
        } else {
            appLoadingDefaultLayoutId = R.layout.splash
        }

        if (appLoadingDefaultLayoutId == R.layout.splash)
            return

        // When the current layout has no loading image view (for example the splash),
        // loading_image_view is absent, so the layout is swapped for app_loading_view.
        val loadingImageView = findViewById<View>(R.id.loading_image_view)
        val appLoadingLayoutId = if (loadingImageView != null) R.layout.app_loading_view else R.layout.splash

        if (appLoadingLayoutId != appLoadingDefaultLayoutId)
            DataBindingUtil.setContentView<ViewDataBinding>(this, appLoadingDefaultLayoutId)

        // Both bars get a white background with black foreground during loading.
        ThemeBuilder.Builder(this).setBackgroundColor(Color.WHITE).setForegroundColor(Color.BLACK).setGravity(Gravity.TOP).applyTheme()
        ThemeBuilder.Builder(this).setBackgroundColor(Color.WHITE).setForegroundColor(Color.BLACK).setGravity(Gravity.BOTTOM).applyTheme()

        val item = if (ApplicationInstance.getCurrentInstance().states != null) ApplicationInstance.getCurrentInstance().states.getNavigationItemForState(LoadState.LOADING) else null

        val imageView = findViewById<ImageView>(R.id.loading_image_view)
        if (imageView != null) {
            val dimenId = R.dimen.app_loading_view_image_size
            val imageSizePx = resources.getDimensionPixelSize(dimenId)
            val images = if (item != null) item.images else null
            // Requests the best image for a square of the dimension's pixel size with the
            // "icon_circle" variant.
            val loadingImageUrl = images?.getOptimalUrl(imageSizePx, imageSizePx, "icon_circle")

            if (loadingImageUrl != null) {
                // The image container is shown only after the image is ready. Both callbacks
                // return false, so the image is still set into the view.
                ImageLoader.load(loadingImageUrl.toString(), with(this)).listener(object : RequestListener<Drawable> {

                    override fun onResourceReady(resource: Drawable, model: Any, target: Target<Drawable>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        val container = findViewById<View>(R.id.loading_image_view_container)
                        ViewUtils.setVisible(container, true)
                        return false
                    }

                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                        return false
                    }
                }).into(imageView)
            }
        }

        val textView = findViewById<TextView>(R.id.loading_text_view)
        if (textView != null) {
            // The title is shown only when the loading item has images; otherwise the text is set
            // to null.
            val text = if (item?.images != null) item.title else null
            ViewUtils.setText(textView, text, true)
        }

        val cancelButton = findViewById<Button>(R.id.loading_cancel_button)
        // Cancelling restores the app stack saved by start().
        cancelButton?.setOnClickListener { view -> ApplicationInstance.restoreSavedAppStack() }
    }

    /**
     * The action bar shows only when both the base class and the display options allow it.
     */
    override fun shouldShowActionBar(): Boolean {
        val superShould = super.shouldShowActionBar()
        val showTopBar = ApplicationInstance.getCurrentInstance().displayOptions.showTopBar
        return superShould && showTopBar
    }

    /**
     * Hides the default title and adds titleView to the React title container only while the
     * container is empty, so it is never added twice.
     */
    override fun setupTitleView(viewGroup: ViewGroup) {
        val originalTitleView = viewGroup.findViewById<View>(Constants.ACTIONBAR_TITLE_ID)
        if (originalTitleView != null)
            originalTitleView.visibility = View.GONE

        val container = viewGroup.findViewById<FrameLayout>(R.id.react_container_for_title_view)
        if (titleView != null && container != null && container.childCount <= 0)
            container.addView(titleView)

        container?.visibility = View.VISIBLE
    }

    /**
     * Skips the base behavior entirely when the current layout has no content_container, such as a
     * loading layout.
     */
    override fun showBottomBar() {
        val container = findViewById<View>(R.id.content_container) ?: return

        super.showBottomBar()
    }

    /**
     * Detaches the title view before each content swap so it can be added to the new toolbar
     * without an existing parent.
     */
    override fun setContentView(contentView: View) {
        removeTitleView()
        super.setContentView(contentView)
    }

    /**
     * removeAllViews clears every child of the title view's parent, not just the title view.
     */
    private fun removeTitleView() {
        val parent = if (titleView != null) titleView!!.parent else null

        if (parent is ViewGroup) {
            parent.removeAllViews()
        }
    }


    private fun showDebugModeMessage() {
        ActivityNavigator.showMessage("Debug mode is ON")
    }

    companion object {
        @JvmStatic
        fun start(appKey: String, context: Context, extraFlags: Int) {
            ApplicationInstance.saveStack()

            val currentInstance = ApplicationInstance.getInstance(appKey)
            var targetClass: Class<*> = MainActivity::class.java
            if (currentInstance.isSubApp) {
                targetClass = SubAppMainActivity::class.java
            }

            val intent = Intent(context, targetClass)
            intent.addFlags(extraFlags)
            intent.putExtra("appKey", appKey)
            context.startActivity(intent)
            if (context is Activity) {
                context.overridePendingTransition(0, 0)
            }
        }
    }
}
