/*
 * Navigation handler that shows an online resource either in the app's own browser screen or
 * through another app, depending on its style. For the internal style it targets BrowserActivity
 * and lazily creates a BrowserFragment, which it keeps until resetFragment. For the external style
 * it builds an ACTION_VIEW intent for the content URI. navigate first hands URIs recognised as sap
 * or lanmetra links to the action handler built from them. When a content URI is present, loadData
 * marks the data complete at once and asks any attached fragment to reload.
 */
package com.lanmetra.thechurchapp.handlers.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.ActivityNavigator;
import com.lanmetra.util.ConnectivityUtil;
import com.lanmetra.util.NetworkUtil;
import com.lanmetra.util.SharingData;
import com.lanmetra.util.StringUtils;

import javax.annotation.Nullable;

/**
 * A handler that presents a browser or something that displays an online resource.
 */
public class BrowserHandler extends NavigationHandler
{

    public static final String CALLBACK_HOST = "callback";

    /**
     * Gets whether the browser should show controls (url bar, and nav controls).
     */
    @Expose
    public boolean showBrowserControls;
    /**
     * Set the URL of an external resource
     */
    @Expose
    @SerializedName(value = "contentUrl")
    public Uri contentUri;
    /**
     * The style of browser to present.
     */
    @Expose
    protected BrowserStyle style = BrowserStyle.Internal;

    public enum BrowserStyle
    {
        @SerializedName(value = "internal")
        Internal,
        @SerializedName(value = "external")
        External
    }

    protected HandlerFragment fragment = null;

    @Expose(serialize = false)
    @SerializedName(value = "actionSheet")
    public SharingData sharingData = null;

    private static final String TAG = "BrowserHandler";

    public static final String JSON_VALUE = "browser";

    public Uri getContentUri()
    {
        return contentUri;
    }

    /**
     * Gets the content URI for content handlers that represent an online resource.
     */
    @Override
    protected Uri getRequestUri()
    {
        Uri uri = getContentUri();
        // Falls back to the parent's request URI when no content URI is set, so subclasses that
        // override getContentUri also change what is requested.
        return uri == null ? super.getRequestUri() : uri;
    }

    /**
     * Creates a navigation intent for this action.
     *
     * @param context the context.
     * @return the intent.
     */
    @Override
    @Nullable
    public Intent getIntent(Context context)
    {
        if (style == BrowserStyle.External)
        {
            // Without a URI there is nothing to view, so no intent is returned; navigate then
            // shows the error message.
            if (getContentUri() == null)
            {
                return null;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW);
            // NEW_TASK lets the intent start from a non-activity context, since navigate accepts
            // any Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(ConnectivityUtil.normalizeUri(getContentUri()));

            return intent;
        }
        else
        {
            return super.getIntent(context);
        }
    }

    @Override
    public Class<?> getTargetActivityClass()
    {
        if (style == BrowserStyle.Internal)
        {
            return BrowserActivity.class;
        }
        else
        {
            return super.getTargetActivityClass();
        }
    }

    @Override
    public HandlerFragment getFragment()
    {
        // Only the internal style creates a fragment; for the external style this returns whatever
        // setFragment stored, possibly null.
        if (fragment == null && style == BrowserStyle.Internal)
        {
            fragment = new BrowserFragment(this);
        }

        return fragment;
    }

    @Override
    protected void onAuthRefreshSucceeded(boolean refreshFeed)
    {
        // After re-authentication the fragment is marked for reload. When controls are hidden, the
        // page currently shown is stored as originalUrl before the parent's refresh runs.
        if (fragment instanceof BrowserFragment)
        {
            BrowserFragment browserFragment = (BrowserFragment) fragment;
            browserFragment.setNeedsReload();

            if (browserFragment.getWebView() != null && browserFragment.getWebView().getUrl() != null && !showBrowserControls)
            {
                browserFragment.originalUrl = browserFragment.getWebView().getUrl();
            }
        }

        super.onAuthRefreshSucceeded(refreshFeed);
    }

    public void setFragment(HandlerFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void resetFragment()
    {
        this.fragment = null;
    }

    @Override
    public void navigate(Context context, int errorMessageId, int activityFlags)
    {
        Uri uri = getContentUri();

        // sap and lanmetra URIs go to the action handler created from the URI, but only when
        // context is an Activity. If that handler is null or not a NavigationHandler, nothing
        // happens and no error is shown.
        if (context instanceof Activity && (NetworkUtil.isSapUri(uri) || NetworkUtil.isLanmetraUri(uri)))
        {
            ActionHandler actionHandler = ActionHandler.createSapActionItem(uri);

            if (actionHandler != null)
            {
                if (actionHandler instanceof NavigationHandler)
                {
                    NavigationHandler navigationAction = (NavigationHandler) actionHandler;
                    navigationAction.navigate((Activity) context);
                }
            }
        }
        else if (style == BrowserStyle.External)
        {
            boolean success = false;
            Intent it = getIntent(context);

            // An intent whose scheme contains "http" is started without a resolve check; any other
            // scheme is started only if an activity resolves it. For example, "https" passes
            // directly, while "mailto" needs an installed app that handles it.
            if (it != null &&
                    ((it.getData().getScheme() != null && it.getData().getScheme().contains("http")) ||
                            it.resolveActivity(context.getPackageManager()) != null))
            {
                success = true;
                // The caller's flags are added on top of NEW_TASK.
                it.addFlags(activityFlags);
                context.startActivity(it);
            }

            if (!success)
            {
                String messageToDisplay = context.getString(errorMessageId);
                ActivityNavigator.showMessage(context, messageToDisplay);
            }
        }
        else
        {
            super.navigate(context, errorMessageId, activityFlags);
        }
    }

    @Override
    public boolean loadData()
    {
        // With a content URI there is no feed to fetch. The state is marked complete at once. If a
        // fragment exists, it is flagged to reload and shows loading, and it initializes content
        // only while attached to an activity.
        if (getContentUri() != null)
        {
            dataState = DataState.DOWNLOAD_COMPLETE;

            if (fragment != null)
            {
                if (fragment instanceof BrowserFragment)
                {
                    BrowserFragment browserFragment = (BrowserFragment) fragment;
                    browserFragment.setNeedsReload();
                }

                fragment.showLoading();

                if (fragment.getActivity() != null)
                {
                    fragment.initializeContent();
                }
            }

            return true;
        }
        else
        {
            return super.loadData();
        }
    }

    // region Parceler

    public static final Parcelable.Creator<NavigationHandler> CREATOR = new NavigationHandlerCreator();

    @Override
    public void readFromParcel(Parcel in)
    {
        // The order must match writeToParcel: parent fields, URI string, style name, controls
        // flag, and then the handler's JSON, which is parsed back last.
        super.readFromParcel(in);
        contentUri = StringUtils.parseUri(TAG, in.readString());
        // writeToParcel never writes a null name here, because a null style is written as
        // Internal.
        style = Enum.valueOf(BrowserStyle.class, in.readString());
        showBrowserControls = in.readInt() > 0;

        String json = in.readString();
        safeParseJson(json);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(contentUri != null ? contentUri.toString() : null);
        dest.writeString((style != null ? style : BrowserStyle.Internal).name());
        dest.writeInt(showBrowserControls ? 1 : 0);
        dest.writeString(toJson());
    }

    //endregion

    public static class CallbackContent
    {

    }
 }
