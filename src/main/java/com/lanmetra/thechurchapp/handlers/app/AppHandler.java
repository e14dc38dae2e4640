/*
 * Acts as the navigation handler for app-level commands. navigate reads the command string and
 * either requests location permission, registers or unregisters push notifications, reloads or
 * closes the current screen, or, when only an app key is set, restarts the main activity for
 * another app or goes home. dispatchPromptForPushNotification builds a two-choice prompt whose
 * confirm item carries a second AppHandler set to the enable-push command, so choosing it leads
 * back into navigate. The appKey and command fields are read by every branch, and push support
 * stays off until setPushTokenUrl has supplied a URL.
 */
package com.lanmetra.thechurchapp.handlers.app;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.BaseActivity;
import com.lanmetra.thechurchapp.MainActivity;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.api.AppApi;
import com.lanmetra.thechurchapp.dataObjects.DisplayOptions;
import com.lanmetra.thechurchapp.dataObjects.ImageSet;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.common.NavigationItem;
import com.lanmetra.thechurchapp.handlers.common.NavigationItemStates;
import com.lanmetra.util.ActivityNavigator;
import com.lanmetra.util.ApplicationInstance;
import com.lanmetra.util.PushUtil;
import com.lanmetra.util.StringUtils;
import com.lanmetra.widgets.showcase.PromptHandler;
import com.lanmetra.widgets.showcase.ShowcaseContentHandler;

import java.util.ArrayList;
import java.util.Locale;

public class AppHandler
    extends NavigationHandler
{

    /**
     * Values compared against the command field in navigate; COMMAND_RELOAD only takes effect in
     * the final branch, which needs an app key.
     */
    public static final String COMMAND_CLOSE_ACTIVE_SCREEN = "closeActiveScreen";
    public static final String COMMAND_ENABLE_LOCATION = "enableLocation";
    public static final String COMMAND_ENABLE_PUSH_NOTIFICATIONS = "enablePushNotifications";
    public static final String COMMAND_RELOAD = "reload";
    public static final String COMMAND_RELOAD_ACTIVE_SCREEN = "reloadActiveScreen";
    public static final String COMMAND_UNREGISTER_PUSH_NOTIFICATIONS = "unregisterPushNotifications";

    private static final String TAG = "AppHandler";

    public AppHandler()
    {
        type = HandlerType.App;
        handlerName = "app";
    }

    /**
     * Used when the target app is known up front; appKey is what the push and app-switch branches
     * of navigate depend on.
     */
    public AppHandler(String appKey)
    {
        type = HandlerType.App;
        handlerName = "app";
        this.appKey = appKey;
    }

    /**
     * Shows an opt-in prompt over the current activity; only the confirm item is given a handler,
     * the dismiss item has none.
     */
    public void dispatchPromptForPushNotification()
    {
        ShowcaseContentHandler showcaseContentHandler = new ShowcaseContentHandler();
        showcaseContentHandler.title = "Don't miss anything";
        showcaseContentHandler.body = String.format( "Enable notifications to receive updates from %s", this.getTitle() );
        ArrayList<NavigationItem> items = new ArrayList<NavigationItem>();
        NavigationItem confirmItem = new NavigationItem();
        confirmItem.title = "Turn on notifications";
        AppHandler appHandler = new AppHandler();
        appHandler.appKey = this.appKey;
        appHandler.command = AppHandler.COMMAND_ENABLE_PUSH_NOTIFICATIONS;
        confirmItem.setNavigationHandler( appHandler );
        NavigationItem dismissItem = new NavigationItem();
        dismissItem.title = "Not now";
        items.add( confirmItem );
        items.add( dismissItem );
        showcaseContentHandler.items = items;
        ImageSet imageSet = new ImageSet();
        ImageSet.ImageSpec imageSpec = new ImageSet.ImageSpec();
        // Scales the fixed size by screen density so the artwork keeps its physical size; at
        // density 2.0 this gives 178 pixels, used for the URL and for both width and height.
        final int iconSize = (int)( TheChurchApp.getAppContext().getResources().getDisplayMetrics().density * 89f );
        // Locale.US keeps the numbers formatted with plain ASCII digits whatever the device locale
        // is.
        imageSpec.url = StringUtils.prepareUrl( TAG, String.format( Locale.US, "https://artwork.lanmetra.com/images/cdn/%s/%d/%d/ios/circle.png", this.appKey, iconSize, iconSize ) );
        imageSpec.width = iconSize;
        imageSpec.height = iconSize;
        imageSet.add( imageSpec );
        showcaseContentHandler.images = imageSet;
        showcaseContentHandler.displayOptions = this.getDisplayOptions();

        PromptHandler promptHandler = new PromptHandler( showcaseContentHandler );
        promptHandler.navigate( TheChurchApp.getCurrentActivity() );
    }

    public DisplayOptions getDisplayOptions()
    {
        return null;
    }

    public String getPushTokenUrl()
    {
        return this.pushTokenUrl;
    }

    @Override
    public boolean hasData()
    {
        return true;
    }

    public boolean isLaunchedFromNetworkApp()
    {
        return false;
    }

    @Override
    public void navigate(Context context, int errorMessageId, int flags)
    {
        // Branches are tried in order; a null command, reload or any unmatched command falls
        // through to the app-key branch at the end.
        if( (COMMAND_ENABLE_LOCATION.equals( command ) ) )
        {
            TheChurchApp.checkPermission( Manifest.permission.ACCESS_FINE_LOCATION );
        }
        else if( (COMMAND_ENABLE_PUSH_NOTIFICATIONS.equals( command )) )
        {
            // Registers only when the key maps to a loaded instance that itself reports push
            // support; otherwise the command does nothing.
            if( ( (appKey != null) && (ApplicationInstance.hasInstanceForKey( appKey )) ) && (ApplicationInstance.getInstance( appKey ).supportsPushNotifications()) )
            {
                PushUtil.registerForPushNotifications( ApplicationInstance.getInstance( appKey ) );
            }
        }
        else if( (COMMAND_UNREGISTER_PUSH_NOTIFICATIONS.equals( command )) )
        {
            // With a null key nothing is unregistered, no toast appears, and the method ends
            // without further action.
            if( appKey != null )
            {
                PushUtil.unregisterPushNotifications( this );
                Toast.makeText( context, "Unregistered Push Notifications", Toast.LENGTH_SHORT ).show();
                return;
            }
        }
        else if( COMMAND_RELOAD_ACTIVE_SCREEN.equals( command ) )
        {
            // Reloads whatever handler the foreground BaseActivity reports as current; any other
            // kind of activity leaves activeHandler null and nothing happens.
            Activity activity = TheChurchApp.getCurrentActivity();
            ActionHandler activeHandler = null;
            if( activity instanceof BaseActivity )
            {
                activeHandler = ( (BaseActivity)activity ).getCurrentNavigationHandler();
            }

            if( activeHandler != null )
            {
                // Marks the data INVALIDATED first so loadData sees it as stale.
                activeHandler.dataState = ActionHandler.DataState.INVALIDATED;
                activeHandler.loadData();
            }
        }
        else if( COMMAND_CLOSE_ACTIVE_SCREEN.equals( command ) )
        {
            Activity activity = TheChurchApp.getCurrentActivity();
            // MainActivity is excluded so this command never closes the root screen.
            if( ( activity instanceof BaseActivity ) && !( activity instanceof MainActivity ) )
            {
                ( (BaseActivity)activity ).finish();
            }
        }
        else if( appKey != null )
        {
            // Stores the key in upper case; the comparison below ignores case anyway, so a key
            // "abc" against a current key "ABC" counts as the same app.
            appKey = appKey.toUpperCase();
            if( !appKey.equalsIgnoreCase( ApplicationInstance.getCurrentInstance().getAppKey() ) )
            {
                // A different app gets a fresh MainActivity in a new, cleared task, replacing the
                // current back stack.
                MainActivity.start( appKey, context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                return;
            }

            // For the current app, reload restarts it the same way, while any other command,
            // including null, navigates to the home screen.
            if( COMMAND_RELOAD.equals( command ) )
            {
                MainActivity.start( appKey, context, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                return;
            }
            else
            {
                NavigationHandler.navigate( "home", null, TheChurchApp.getAppContext() );
            }
        }
    }

    public void setPushTokenUrl(String pushTokenUrl)
    {
        this.pushTokenUrl = pushTokenUrl;
    }

    @Override
    public boolean shouldPopToMainTabsBeforeDeepLink()
    {
        // True only for a null command or reload, the cases navigate sends to the app itself
        // rather than to the current screen.
        if( (command == null) || (command.equals( "reload" )) )
        {
            return true;
        }

        return false;
    }


    public boolean supportsPushNotifications()
    {
        // All four must hold: AppApi.getDefaultFlag() is false, isLaunchedFromNetworkApp is false
        // (which it always is here), a token URL has been set, and ActivityNavigator reports
        // support for the app context.
        return !(AppApi.getDefaultFlag()) && !(isLaunchedFromNetworkApp()) && (getPushTokenUrl() != null) && (ActivityNavigator.isSupported( TheChurchApp.getAppContext() ));
    }

    /**
     * Set through setPushTokenUrl; while it is null, supportsPushNotifications returns false.
     */
    public String pushTokenUrl;
    /**
     * Bound to the JSON key "appkey" rather than to the field name.
     */
    @Expose
    @SerializedName("appkey")
    public String appKey = null;
    @Expose
    public NavigationItemStates states;
}
