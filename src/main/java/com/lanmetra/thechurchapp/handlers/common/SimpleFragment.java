/*
 * Inflates a single layout chosen by the fragment's arguments. createBundle stores a layout id
 * under KEY_LAYOUT_ID, and onCreateView reads it back, falling back to the empty layout when the
 * arguments or the key are missing.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanmetra.thechurchapp.R;

public class SimpleFragment extends Fragment {

    private static final int DEFAULT_LAYOUT_ID = R.layout.empty;
    public static final String KEY_LAYOUT_ID = "layoutId";

    /**
     * Meant to be passed to setArguments, so the id is there when onCreateView runs.
     */
    public static Bundle createBundle(int layoutId) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_LAYOUT_ID, layoutId);
        return bundle;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int layoutId;
        if (getArguments() != null) {
            layoutId = getArguments().getInt(KEY_LAYOUT_ID, DEFAULT_LAYOUT_ID);
        } else {
            layoutId = DEFAULT_LAYOUT_ID;
        }
        // Inflated with no parent, so the layout's root layout params are not applied; the
        // container adds the returned view itself.
        return inflater.inflate(layoutId, null);
    }

}
