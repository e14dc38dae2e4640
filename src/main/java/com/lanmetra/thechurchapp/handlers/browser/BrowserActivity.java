package com.lanmetra.thechurchapp.handlers.browser;

import com.lanmetra.thechurchapp.FullscreenFragmentActivity;

import resources.LayoutResources;

/**
 * Full-screen host for the internal browser, chosen by BrowserHandler when its style is Internal.
 */
public class BrowserActivity extends FullscreenFragmentActivity
{
    @Override
    protected int getLayoutResId()
    {
        return LayoutResources.browser_activity;
    }

    @Override
    public void onStyleChanged()
    {

    }
}
