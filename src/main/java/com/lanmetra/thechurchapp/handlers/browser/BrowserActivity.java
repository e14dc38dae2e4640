/*
 * Full-screen activity that inflates the browser_activity layout and takes no action when the
 * style changes.
 */
package com.lanmetra.thechurchapp.handlers.browser;

import com.lanmetra.thechurchapp.FullscreenFragmentActivity;

import com.lanmetra.thechurchapp.R;

public class BrowserActivity extends FullscreenFragmentActivity
{
    @Override
    protected int getLayoutResId()
    {
        return R.layout.browser_activity;
    }

    @Override
    public void onStyleChanged()
    {

    }
}
