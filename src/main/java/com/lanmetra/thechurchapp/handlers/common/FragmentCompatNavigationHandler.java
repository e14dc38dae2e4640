/*
 * Navigation handler that, when a lifecycle listener is set, sends parse completion to its
 * onAppear and load failure to its onDisappear instead of running the parent's handling. Without a
 * listener it behaves like its parent. It also parcels the title after the parent's fields.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.os.Parcel;
import android.util.Log;

import com.lanmetra.thechurchapp.api.LifecycleListener;

/**
 * A navigation handler that reports parse results to a fragment compat callback when one is set.
 */
public class FragmentCompatNavigationHandler extends NavigationHandler
{
    private LifecycleListener fragmentCompatCallback = null;

    public static final String TAG = "FragmentCompatNavigationHandler";

    @Override
    protected void onParseCompleted()
    {
        Log.d(TAG, "Parse completed");
        // A set callback replaces the parent's completion handling entirely, so
        // super.onParseCompleted does not run.
        if (fragmentCompatCallback != null)
        {
            fragmentCompatCallback.onAppear();
        }
        else
        {
            super.onParseCompleted();
        }
    }

    @Override
    public void loadDataFailed(FeedError error)
    {
        if (fragmentCompatCallback != null)
        {
            // The state is marked failed here because the parent's failure handling is skipped;
            // the error itself is not passed on.
            dataState = DataState.DOWNLOAD_FAILED;
            fragmentCompatCallback.onDisappear();
        }
        else
        {
            super.loadDataFailed(error);
        }
    }

    public void setHandlerFragmentCompatCallback(LifecycleListener handlerFragmentCompatCallback)
    {
        this.fragmentCompatCallback = handlerFragmentCompatCallback;
    }

    // region Parcelable

    @Override
    public void readFromParcel(Parcel in)
    {
        super.readFromParcel(in);
        setTitle(in.readString());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(getTitle());
    }

    // endregion
}
