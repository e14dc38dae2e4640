package com.lanmetra.thechurchapp.handlers.common;

import java.util.HashMap;

public class NavigationItemStates extends HashMap<String, NavigationItem> {
    public NavigationItem getNavigationItemForState(LoadState state){
        // Any state other than LOADING looks up the null key.
        return this.get(state == LoadState.LOADING ? "loading" : null);
    }
}
