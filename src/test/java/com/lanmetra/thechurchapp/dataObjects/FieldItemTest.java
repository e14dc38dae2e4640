/*
 * Checks that FieldItemsParser turns each fielditem element into a FieldItem. It also checks that
 * an item's navigation handler, with its URL parameters, survives a Parcel round trip.
 */
package com.lanmetra.thechurchapp.dataObjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FieldItemTest {

    @Test
    public void fieldItemsOpenTheirHandlerWithParamsAndSurviveAParcel() {
        List<FieldItem> items = FieldItemsParser.parse("<location><name>Main</name>"
                + "<fielditem title=\"Website\" subtitle=\"Visit\" handler=\"app\" url=\"http://127.0.0.1/site\">"
                + "<param name=\"ref\">app</param></fielditem>"
                + "<fielditem title=\"Service Times\" subtitle=\"Sun 10:00\"/></location>");
        assertEquals(2, items.size());
        // An item with no handler or url attribute has no navigation handler.
        assertNull(items.get(1).getNavigationHandler());

        Parcel parcel = Parcel.obtain();
        items.get(0).writeToParcel(parcel, 0);
        // The read position must go back to 0 before the Parcel can be read from the start.
        parcel.setDataPosition(0);
        FieldItem copy = FieldItem.CREATOR.createFromParcel(parcel);
        assertEquals("Visit", copy.subtitle);
        assertEquals("http://127.0.0.1/site?ref=app", copy.getNavigationHandler().getFeedUri().toString());
        assertEquals("app", copy.getNavigationHandler().getHandlerName());
    }
}
