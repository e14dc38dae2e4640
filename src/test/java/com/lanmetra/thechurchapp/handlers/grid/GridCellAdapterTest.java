package com.lanmetra.thechurchapp.handlers.grid;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetra.thechurchapp.dataObjects.ListDisplayOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class GridCellAdapterTest {

    /** Columns = ceil(screen width × content width ratio / max cell width); 800 px at mdpi here. */
    @Test
    @Config(qualifiers = "w800dp-h480dp-mdpi")
    public void columnCountFollowsWidthRatioAndMaxCellWidth() {
        assertEquals(8, columns(1f, 100));  // 800 / 100
        assertEquals(4, columns(0.5f, 100)); // 400 / 100
        assertEquals(3, columns(1f, 300));  // 2.67 rounds up
        assertEquals(1, columns(1f, 900));
    }

    private static int columns(float ratio, double maxWidth) {
        ListDisplayOptions options = new ListDisplayOptions();
        options.contentWidthRatio = ratio;
        options.itemOptions.maxWidth = maxWidth;
        options.applyLightTheme();
        options.validate();
        RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());
        new GridCellAdapter(RuntimeEnvironment.getApplication(), view, null, options, null, new ArrayList(), null);
        return ((GridLayoutManager) view.getLayoutManager()).getSpanCount();
    }
}
