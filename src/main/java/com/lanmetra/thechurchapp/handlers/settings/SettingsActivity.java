package com.lanmetra.thechurchapp.handlers.settings;

import com.lanmetra.thechurchapp.FragmentHostActivity;

/** The host of the settings screen; the settings list shows no header of its own here. */
public class SettingsActivity extends FragmentHostActivity
{
}
