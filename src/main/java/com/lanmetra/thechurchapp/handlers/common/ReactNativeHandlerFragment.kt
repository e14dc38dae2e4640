package com.lanmetra.thechurchapp.handlers.common

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.facebook.react.ReactApplication
import com.facebook.react.ReactDelegate
import com.facebook.react.ReactNativeHost
import com.lanmetra.thechurchapp.BaseActivity
import com.lanmetra.thechurchapp.ReactPlatformBridge
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions
import com.lanmetra.util.BundleHelper
import com.lanmetra.util.ThemeBuilder
import com.lanmetra.thechurchapp.reactnative.PassThroughReactDelegate
import com.lanmetra.thechurchapp.R

abstract class ReactNativeHandlerFragment : HandlerFragment {
    /**
     * The delegate that renders the React Native view into our view hierarchy.
     */
    private var mReactDelegate: ReactDelegate? = null
    protected open fun createReactDelegate(activity: Activity?, reactNativeHost: ReactNativeHost?,
                                           mainComponentName: String, props: Bundle?): ReactDelegate? {
        // The pass-through delegate is used only when a subclass enables it, and it is always set
        // to pass touches through.
        return if (reactNativePassThroughTouchesEnabled()) {
            val passThroughReactDelegate = PassThroughReactDelegate(activity, reactNativeHost, mainComponentName, props)
            passThroughReactDelegate.setPassThroughTouches(true)
            passThroughReactDelegate
        } else {
            ReactDelegate(activity, reactNativeHost, mainComponentName, props)
        }
    }

    /**
     * @return the name of the main React component registered from JavaScript. This is used to schedule
     * rendering of the component.
     *
     *
     * e.g. "MoviesApp"
     */
    abstract fun getReactMainComponentName(): String
    protected open fun reactNativePassThroughTouchesEnabled(): Boolean {
        return false
    }

    /**
     * Override to hide or show the main toolbar for a Fragment.
     *
     * @return True if the main toolbar should be hidden, false if not.
     */
    override fun suppressMainToolbar(): Boolean {
        // The toolbar is hidden for a HIDDEN top bar or any kit modal presentation.
        return handler?.topBarStyle === HeaderStyle.HIDDEN || handler?.presentationStyle === PresentationStyle.KITMODAL
    }

    /**
     * Hook for subclasses to set up their theme before the view is created.
     */
    open fun initializeTheme() {
        // do nothing by default
    }

    protected open val reactNativeHost: ReactNativeHost
        get() {
            val callingApplication = activity?.application
            // Valid only while attached to an activity, and the application must implement
            // ReactApplication, or the cast throws.
            return (callingApplication as ReactApplication).reactNativeHost
        }

    @SuppressLint("ValidFragment")
    constructor(handler: NavigationHandler) : super(handler) {}
    constructor() : super() {}

    /**
     * Passes the back-press event to [ReactDelegate.onBackPressed], or to the default handling when there is no delegate.
     *
     * @return whether or not the event was handled
     */
    override fun onBackKeyPressed(): Boolean {
        // Falls back to the default handling only when there is no delegate, as after
        // onDestroyView.
        return mReactDelegate?.onBackPressed() ?: super.onBackKeyPressed()
    }

    /**
     * Passes results to the [ReactDelegate]
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (mReactDelegate != null) {
            // The true argument forwards the result on to the React instance.
            mReactDelegate!!.onActivityResult(requestCode, resultCode, data, true)
        }
    }

    /**
     * Allows a [HandlerFragment] to specify a custom theme
     */
    override fun getThemeBuilderForTopBar(): ThemeBuilder.Builder {
        var builder = super.getThemeBuilderForTopBar()
        val handler = this.handler
        val presentationStyle = if (handler == null) null else handler.presentationStyle
        val presentationStyleOrDefault = presentationStyle ?: PresentationStyle.DEFAULT
        var topBarStyle = if (handler == null) null else handler.customTopBarStyle
        // NONE means no custom style, so the handler's regular topBarStyle applies; e.g. custom
        // NONE with topBarStyle HIDDEN gives a transparent bar.
        if (topBarStyle === HeaderStyle.NONE) topBarStyle = if (handler == null) null else handler.topBarStyle
        // Kit modal takes precedence over every top bar style.
        if (presentationStyleOrDefault === PresentationStyle.KITMODAL) {
            builder = builder.setBackgroundDrawable(null).setElevation(0)
        } else if (topBarStyle === HeaderStyle.HIDDEN || topBarStyle === HeaderStyle.TRANSPARENT || topBarStyle === HeaderStyle.TRANSPARENT_ON_DARK) {
            builder = builder.setBackgroundColor(Color.TRANSPARENT)
                    .setTextColor(DisplayOptions.getDarkThemePalette().getPrimaryAccentColor())
                    .setTitle(null)
                    .setIcon(null)
        } else if (topBarStyle === HeaderStyle.TRANSPARENT_ON_LIGHT) {
            builder = builder.setBackgroundColor(Color.TRANSPARENT)
                    .setTextColor(DisplayOptions.getLightThemePalette().getPrimaryAccentColor())
                    .setTitle(null)
                    .setIcon(null)
        }
        return builder
    }

    /**
     * Forwards key events to the React delegate.
     *
     * @param event The key event.
     * @return Whether the delegate consumed this key event.
     */
    open fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // A null event is passed through with key code 0.
        return mReactDelegate != null && mReactDelegate!!.shouldShowDevMenuOrReload(if (event == null) 0 else event.getKeyCode(), event)
    }

    /**
     * @return the [react_container][R.layout.react_container] layout resource to represent this component
     */
    override fun getLayoutResourceId(): Int {
        return R.layout.react_container
    }

    /**
     * Builds the props from the handler and supplies them to the React Native subsystem.
     *
     * @return The React Native Root View from the Delegate, if available.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initializeTheme()
        var props: Bundle? = null
        if (handler is ReactNativeHandler) {
            props = (handler as ReactNativeHandler).props
            // Assumes the host is a BaseActivity; props is freshly built on each access, so these
            // values reach only this view.
            props.putBoolean("isNativeNavStackAtRoot", (activity as BaseActivity).isHomeUpSuppressed)
            props.putBoolean("headerShown", suppressMainToolbar())
        }
        // Create the React delegate for this component and its props
        mReactDelegate = createReactDelegate(activity,
                reactNativeHost, getReactMainComponentName(), props)
        // loadApp runs only when the delegate has no root view yet, so an existing root view is
        // never loaded twice.
        if (mReactDelegate?.reactRootView == null) {
            // Load the React Native app when no root view exists yet
            mReactDelegate?.loadApp()
        }

        updateBackgroundColor(mReactDelegate?.reactRootView)
        return mReactDelegate?.reactRootView
    }

    // Color.WHITE doubles as "no background override"
    open fun updateBackgroundColor(view: View?): Int {
        if (view == null) return Color.WHITE
        // Precedence: kit modal is transparent, then the dark or light palette primary, otherwise
        // white.
        val backgroundColor = if (handler?.presentationStyle === PresentationStyle.KITMODAL) Color.TRANSPARENT else if ("dark" == handler?.theme) DisplayOptions.getDarkThemePalette().getPrimaryColor() else if ("light" == handler?.theme) DisplayOptions.getLightThemePalette().getPrimaryColor() else Color.WHITE
        // A theme colour equal to Color.WHITE is likewise left unapplied.
        if (backgroundColor != Color.WHITE) view.setBackgroundColor(backgroundColor)
        return backgroundColor
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The host is destroyed before the reference is dropped; later back or result callbacks
        // then see no delegate.
        if (mReactDelegate != null) mReactDelegate!!.onHostDestroy()
        mReactDelegate = null
    }

    /**
     * Pauses the React delegate and deactivates the handler's native events.
     */
    override fun onPause() {
        super.onPause()
        BundleHelper.pause(mReactDelegate)
        // Only handlers with a nativeEventKey toggle events; the default key is null, so plain
        // handlers skip this.
        val eventKey = (handler as? ReactNativeHandler)?.nativeEventKey
        if (eventKey != null) {
            ReactPlatformBridge.setEventActive(reactNativeHost, eventKey, false)
        }
    }

    /**
     * Resumes the React delegate and activates the handler's native events.
     */
    override fun onResume() {
        super.onResume()
        if (mReactDelegate != null) mReactDelegate!!.onHostResume()
        // Events are reactivated after the delegate resumes, mirroring onPause.
        val eventKey = (handler as? ReactNativeHandler)?.nativeEventKey
        if (eventKey != null) {
            ReactPlatformBridge.setEventActive(reactNativeHost, eventKey, true)
        }
    }
}
