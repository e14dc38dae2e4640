/*
 * Tests how GridCellAdapter lays out a grid. The first test builds adapters with different width
 * ratios and maximum cell widths on an 800 dp mdpi screen. It reads the span count that the
 * constructor gave the RecyclerView's GridLayoutManager. The second test loads a feed with a
 * header and 30 rows through a TableHandler and lays the list out before and after scrolling. At
 * each position it compares the bottoms of the separators the item decoration draws with the
 * bottoms of the item rows on screen.
 */
package com.lanmetra.thechurchapp.handlers.grid;

import static org.junit.Assert.assertEquals;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanmetra.thechurchapp.dataObjects.ListDisplayOptions;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.thechurchapp.handlers.table.TableHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GridCellAdapterTest {

    /** Columns = ceil(screen width × content width ratio / max cell width); 800 px at mdpi here. */
    @Test
    @Config(qualifiers = "w800dp-h480dp-mdpi")
    public void columnCountFollowsWidthRatioAndMaxCellWidth() {
        // At mdpi one dp is one pixel, so the width used is 800 px, and 800 × 1 / 100 gives 8.
        assertEquals(8, columns(1f, 100));  // 800 / 100
        assertEquals(4, columns(0.5f, 100)); // 400 / 100
        assertEquals(3, columns(1f, 300));  // 2.67 rounds up
        // 800 / 900 ≈ 0.89 rounds up to 1, so a maximum cell width wider than the screen still
        // yields a single column.
        assertEquals(1, columns(1f, 900));
    }

    /** The separators go under the item rows on screen, also once the header has scrolled away. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-mdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void rowSeparatorsFollowTheItemRowsOnScreen() {
        // Builds the items JSON with a comma before every row but the first, giving {"title":"Row
        // 0"},{"title":"Row 1"},… up to Row 29.
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            items.append(i > 0 ? "," : "").append("{\"title\":\"Row ").append(i).append("\"}");
        }
        TableHandler handler = (TableHandler) NavigationHandler.CreateHandler("grid", "http://localhost:8765/feeds/rows.json");
        // FeedLoaded parses the feed into the handler's displayOptions, tableRows and header, and
        // the adapter below is built from those three fields.
        handler.FeedLoaded("{\"header\":{\"title\":\"Header\"},\"displayOptions\":{\"style\":\"rows\"},\"items\":["
                + items + "]}", 200, new HashMap<>(), false);
        RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());
        GridCellAdapter adapter = new GridCellAdapter(RuntimeEnvironment.getApplication(), view, null, handler.displayOptions, null,
                handler.tableRows, handler.header);
        // The scroll adds up across passes: the first pass draws at the top, and the second
        // scrolls the list laid out in the first pass by 1000 px.
        for (int scroll : new int[]{0, 1000}) {
            view.scrollBy(0, scroll);
            view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 360, 400);
            List<Integer> separators = new ArrayList<>();
            // The Canvas subclass records each drawRect's rounded bottom edge and draws nothing,
            // so separators can be compared as numbers; NATIVE graphics mode is what lets a real
            // Canvas be created.
            adapter.itemDecoration.onDraw(new Canvas() {
                @Override
                public void drawRect(RectF rect, Paint paint) {
                    separators.add(Math.round(rect.bottom));
                }
            }, view, new RecyclerView.State());
            List<Integer> rows = new ArrayList<>();
            for (int i = 0; i < view.getChildCount(); i++) {
                // Children at adapter positions below itemIndexOffset are skipped, because
                // separators are expected only under item rows.
                if (view.getChildAdapterPosition(view.getChildAt(i)) >= adapter.itemIndexOffset()) {
                    rows.add(view.getChildAt(i).getBottom());
                }
            }
            // Both lists are sorted because child order and drawing order need not match; equal
            // lists mean exactly one separator per visible item row, at that row's bottom.
            Collections.sort(rows);
            Collections.sort(separators);
            assertEquals(rows, separators);
        }
    }

    /**
     * Builds themed, validated options and an adapter over an empty row list only to read the span
     * count; the options are complete before the adapter constructor reads them.
     */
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
