package com.lanmetra.thechurchapp.handlers.common;

import java.util.HashMap;
import java.util.Locale;

public class NavigationItemStates extends HashMap<String, NavigationItem> {
    public NavigationItem getNavigationItemForState(LoadState state){
        // Each state is looked up under its lower-case name, e.g. "loading" or "default".
        return this.get(state.name().toLowerCase(Locale.US));
    }
}
