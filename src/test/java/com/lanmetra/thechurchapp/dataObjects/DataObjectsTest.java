/*
 * Checks that the app's data objects read and write their JSON and pick values as the screens
 * expect. It covers DisplayOptions with named and linked palettes, the app tint taken from the
 * brand palette, how ImageSet chooses an image for a size and tag, and a MetricsRequestData round
 * trip. GSON is configured as the data objects require: fields without @Expose are skipped, and
 * palette maps go through ColorPaletteMapTypeAdapter.
 */
package com.lanmetra.thechurchapp.dataObjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanmetra.thechurchapp.handlers.common.ColorPaletteMapTypeAdapter;
import com.lanmetra.util.ApplicationInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class DataObjectsTest {

    private static final Gson GSON = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapterFactory(ColorPaletteMapTypeAdapter.FACTORY).create();

    @Test
    public void displayOptionsReadPalettesAndLinks() {
        DisplayOptions options = GSON.fromJson("{\"showBottomBar\":false,\"style\":\"rows\",\"palettes\":{"
                + "\"theme\":{\"primary\":\"#000000\",\"primaryAccent\":\"#FFFFFF\"},"
                + "\"brand\":{\"primary\":\"#FF0000\",\"primaryAccent\":\"#00FF00\"},"
                + "\"brandableElements\":{\"colors\":\"brand\"}}}", DisplayOptions.class);
        assertFalse(options.showBottomBar);
        // showTopBar is absent from the JSON yet true, so the field's default survives parsing.
        assertTrue(options.showTopBar);
        assertEquals(DisplayOptions.Style.Rows, options.style);
        // Palette strings are parsed as colours, so "#000000" comes back as Color.BLACK.
        assertEquals(Color.BLACK, options.getPalette("theme").getPrimaryColor());
        // a {"colors": key} entry is the linked palette itself, so it counts as the brand palette
        assertSame(options.getPalette("brand"), options.getPalette("brandableElements"));
        assertTrue(options.isBrandPalette(options.getPalette("brandableElements")));
        assertFalse(options.isBrandPalette(options.getPalette("theme")));
        // An unknown palette name gives null rather than a default palette.
        assertNull(options.getPalette("missing"));

        // the app's tint is the brand accent; the theme palette falls back to the light one
        ApplicationInstance app = ApplicationInstance.getInstance("tint");
        // Before any display options are set, the tint is 0.
        assertEquals(0, app.getTintColor());
        app.displayOptions = options;
        // The brand palette's primaryAccent "#00FF00" becomes the tint, Color.GREEN.
        assertEquals(Color.GREEN, app.getTintColor());
        assertEquals("#FFFFFF", ApplicationInstance.getThemePalette().primary);
    }

    @Test
    public void imageSetPicksSmallestCoveringElseLargest() throws Exception {
        ImageSet images = new ImageSet();
        // Images are added out of size order, so the choice below cannot depend on the order of
        // insertion.
        images.addItem(new URL("http://127.0.0.1/64.png"), 64, null);
        images.addItem(new URL("http://127.0.0.1/256.png"), 256, null);
        images.addItem(new URL("http://127.0.0.1/128.png"), 128, null);
        images.addItem(new URL("http://127.0.0.1/title.png"), 32, "title");
        // For 100x100 the 64 image is too small and both 128 and 256 cover it, so the smallest
        // covering image, 128, is chosen.
        assertEquals("http://127.0.0.1/128.png", images.getOptimalUrlString(100, 100, null));
        // No image reaches width 500, so the largest, 256, is chosen; the height of 0 sets no
        // limit.
        assertEquals("http://127.0.0.1/256.png", images.getOptimalUrlString(500, 0, null));
        // Asking with the "title" tag returns the 32 image even though it is smaller than 100.
        assertEquals("http://127.0.0.1/title.png", images.getOptimalUrlString(100, 100, "title"));
        // An unknown tag gives null rather than an untagged image.
        assertNull(images.getOptimalUrl(10, 10, "icon_circle"));
    }

    @Test
    public void metricsRoundTripWithUtcDates() {
        MetricsRequestData data = new MetricsRequestData();
        MetricData metric = new MetricData();
        metric.type = "notification_event";
        metric.action = "opened";
        data.addMetric(metric);
        String json = data.toJson();
        // The date is written in UTC as yyyy-MM-ddTHH:mm:ss.SSSZ, with milliseconds and a literal
        // Z.
        assertTrue(json, json.matches(".*\"date\":\"\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z\".*"));

        MetricsRequestData parsed = new MetricsRequestData();
        parsed.parseJson(json);
        // Parsing and writing the result again gives the same JSON, so the date survives the round
        // trip unchanged.
        assertEquals(json, parsed.toJson());
    }
}
