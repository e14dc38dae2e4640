/*
 * Navigation handler for the app-detail screen. It holds the AppDetailData and the title and icon
 * flag that AppDetailFragment renders, supplies an AppDetailParser to fill them, and creates one
 * fragment lazily, reusing it until resetFragment clears it.
 */
package com.lanmetra.thechurchapp.handlers.appDetail;

import com.lanmetra.thechurchapp.api.Parser;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.HandlerType;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;

public class AppDetailHandler
    extends NavigationHandler
{


    public AppDetailHandler()
    {
        type = HandlerType.AppDetail;
        // Starts with empty data so its lists are non-null before parsing.
        app = new AppDetailData();
    }

    @Override
    public HandlerFragment getFragment()
    {
        if( fragment == null )
        {
            fragment = new AppDetailFragment( this );
        }

        return fragment;
    }

    @Override
    public Parser getParser()
    {
        return new AppDetailParser();
    }

    @Override
    public void resetFragment()
    {
        fragment = null;
    }


    public AppDetailData app;
    protected HandlerFragment fragment = null;
    public boolean iconPreRendered;
    public String theme;
    public String title;
}
