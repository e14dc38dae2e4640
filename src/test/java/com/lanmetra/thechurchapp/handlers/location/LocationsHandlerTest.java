/*
 * Robolectric tests of the locations feature, reached through the last row of the sample More tab
 * feed served by a ContentServer on its default port. placeDevice grants fine location, enables
 * GPS and feeds the shadow LocationManager a fix. openFromMoreTab navigates that row's actions and
 * builds the started FragmentHostActivity. Intents pass through a Parcel before use, as they would
 * on a device. The tests cover sorting by distance, the nearby list and its updates, the detail
 * screen with directions and dialing, and the map controller. They also cover the fallback without
 * a position, maps URIs, distance formatting and parsing the JSON feed.
 */
package com.lanmetra.thechurchapp.handlers.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.lanmetra.contentserver.ContentServer;
import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.dataObjects.FieldItem;
import com.lanmetra.thechurchapp.handlers.common.ActionHandler;
import com.lanmetra.thechurchapp.handlers.common.HandlerFragment;
import com.lanmetra.thechurchapp.handlers.common.NavigationHandler;
import com.lanmetra.util.LocationUtils;
import com.lanmetra.util.images.FragmentImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/** The "Locations" row of the sample More tab, with the device at 36.24,-86.73 (near North Campus). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LocationsHandlerTest {

    private ContentServer server;
    /**
     * Shared by all helpers; its shadow records the activities started from it and the permissions
     * granted to it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        server = new ContentServer(Paths.get("stubs/content"), ContentServer.DEFAULT_PORT).start();
    }

    @After
    public void stop() {
        server.stop();
    }

    private void placeDevice(double latitude, double longitude) {
        // The permission and an enabled GPS provider are set up before the fix is simulated.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        // Both the wall-clock and the elapsed-realtime stamps are set to now, so the fix has a
        // current age.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        // Calling this again with new coordinates is how the nearby-list test moves the device.
        shadowOf(manager).simulateLocation(fix);
    }

    /** Taps the sample row as the More tab does and opens the screen it starts. */
    private FragmentHostActivity openFromMoreTab() throws Exception {
        JsonArray items = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/content/feeds/more.json")),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("items");
        // The locations row is the last item of the More feed, so it is taken by position; it is
        // navigated from the application context, so openStarted reads the intent from the
        // application's shadow.
        JsonArray actions = items.get(items.size() - 1).getAsJsonObject().getAsJsonArray("actions");
        ((NavigationHandler) ActionHandler.CreateHandler(actions.toString())).navigate(app);
        return openStarted();
    }

    /** Robolectric hands the started intent over as it is; a device parcels it, so do that here. */
    private static Intent parcelled(Intent intent) {
        // setDataPosition(0) rewinds the parcel so that createFromParcel reads from the start;
        // recycle runs only after the copy exists.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** A context that starts activities with the intent as parcelled at that moment. */
    private static Context parcelling(Context context) {
        // Only startActivity is overridden, so intents that code starts itself are copied through
        // a Parcel at the moment of the call.
        return new ContextWrapper(context) {
            @Override
            public void startActivity(Intent intent) {
                super.startActivity(parcelled(intent));
            }
        };
    }

    private FragmentHostActivity openStarted() {
        Intent started = parcelled(shadowOf(app).getNextStartedActivity());
        FragmentHostActivity activity = Robolectric.buildActivity(FragmentHostActivity.class, started).setup().get();
        // Polls at most 100 times with a 20 ms sleep, about two seconds in all, idling the main
        // looper each time so the download can finish; an interrupt ends the wait early.
        for (int i = 0; i < 100 && activity.navigationHandler.dataState == ActionHandler.DataState.DOWNLOADING; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        // A final idle runs UI work posted when the data arrived.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Lays the list out 360 × 2000 px and joins each title with its distance only when the
     * distance view is visible, giving "North Campus 0.9 mi" or just "Riverside Chapel".
     */
    private static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView distance = list.getChildAt(i).findViewById(R.id.distance);
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText()
                    + (distance.getVisibility() == View.VISIBLE ? " " + distance.getText() : ""));
        }
        return rows;
    }

    /**
     * Depth-first walk that collects the text of every shown TextView in view order; hidden views
     * are skipped, so the result matches what is on screen.
     */
    private static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && view.isShown()) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void theFeedIsParsedIntoLocationsSortedByDistance() throws Exception {
        placeDevice(36.24, -86.73);
        LocationsHandler handler = (LocationsHandler) openFromMoreTab().navigationHandler;
        // The sort uses the fix placed above, so the order runs from nearest to farthest.
        handler.sortLocations();
        List<String> titles = new ArrayList<>();
        for (Location location : handler.getLocations()) titles.add(location.title);
        assertEquals("[North Campus, East Campus, Downtown Campus, Riverside Chapel]", titles.toString());

        // After the distance sort, index 2 is Downtown Campus.
        Location downtown = handler.getLocations().get(2);
        assertEquals("100 Church Street Nashville, TN 37201", downtown.getCompleteAddress());
        List<String> fields = new ArrayList<>();
        // Each field prints as title=subtitle handlerName; Service Times has no handler, so it
        // prints "null".
        for (FieldItem item : downtown.getItems()) fields.add(item.title + "=" + item.subtitle + " " + item.handlerName);
        assertEquals("[Service Times=Sundays 9:00 and 11:00 null, Website=http://localhost:8765/rn/about externalBrowser, "
                + "Phone=615-555-0100 phone]", fields.toString());
        // generic field items follow the location's own rows
        assertEquals("Events", handler.getLocations().get(0).getItems().get(2).title);
    }

    @Test
    public void theNearbyListShowsEachLocationWithItsDistance() throws Exception {
        placeDevice(36.24, -86.73);
        FragmentHostActivity activity = openFromMoreTab();
        LocationsNearbyFragment fragment = (LocationsNearbyFragment) activity.navigationHandler.getFragment();
        assertEquals(HandlerFragment.VIEW_STATE_CONTENT, fragment.getViewState());
        assertEquals("[North Campus 0.9 mi, East Campus 4.5 mi, Downtown Campus 6.1 mi, Riverside Chapel]",
                rows(fragment.getRecyclerView()).toString());

        // the device moves: the list sorts again
        placeDevice(36.16, -86.78);
        // Idling delivers the new fix to the fragment, which sorts again before the rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Downtown Campus 0.2 mi", rows(fragment.getRecyclerView()).get(0));

        // the list closes: a later move, past the minute between updates, no longer reaches it
        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        // commitNow removes the fragment at once; the later fix and idle must then run without
        // error, and nothing more is asserted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        placeDevice(36.24, -86.73);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRowOpensTheDetailWithItsRowsAndDirections() throws Exception {
        placeDevice(36.24, -86.73);
        FragmentHostActivity list = openFromMoreTab();
        RecyclerView rows = ((LocationsNearbyFragment) list.navigationHandler.getFragment()).getRecyclerView();
        // rows() is called for its layout, so the children exist before child 2, Downtown Campus,
        // is clicked.
        rows(rows);
        rows.getChildAt(2).performClick();
        // navigate() sets the flag only while the intent is parcelled; Robolectric parcels it later
        LocationsHandler handler = (LocationsHandler) list.navigationHandler;
        // Clicking a row records its index on the handler; the flag below is set by hand because
        // this intent was not parcelled at navigate time.
        assertEquals(2, handler.selectedIndex);
        handler.showLocationDetail = true;

        FragmentHostActivity detail = openStarted();
        assertTrue(detail.navigationHandler.getFragment() instanceof LocationDetailFragment);
        // The shown texts in view order: the title, the address, the directions button, then each
        // label and value of the location's rows.
        assertEquals("[Downtown Campus, 100 Church Street Nashville, TN 37201, Get directions, Location, 100 Church Street\nNashville, TN 37201, "
                        + "Service Times, Sundays 9:00 and 11:00, Website, http://localhost:8765/rn/about, Phone, 615-555-0100]",
                texts(detail.findViewById(R.id.fragment_container), new ArrayList<>()).toString());

        detail.findViewById(R.id.directions).performClick();
        Intent directions = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // saddr is the device fix to six decimals, daddr the address form-encoded with spaces as
        // "+" and the comma as "%2C", and sll the location's own coordinates.
        assertEquals("https://maps.google.com/maps?saddr=36.240000,-86.730000&daddr=100+Church+Street+Nashville%2C+TN+37201&sll=36.162700,-86.781600",
                directions.getDataString());
        // the phone row hands its number on to the "phone" handler
        ViewGroup items = detail.findViewById(R.id.itemsContainer);
        // The last child of itemsContainer is the Phone row, the last of the location's fields.
        items.getChildAt(items.getChildCount() - 1).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL + " tel:615-555-0100", dial.getAction() + " " + dial.getDataString());
    }

    @Test
    public void withoutGooglePlayServicesTheMapTypeIsNoneAndTheListStandsIn() throws Exception {
        // Here getMapType reports NONE, so the handler shows the nearby list rather than a map.
        assertEquals(LocationUtils.MapType.NONE, LocationUtils.getMapType());
        placeDevice(36.24, -86.73);
        FragmentHostActivity activity = openFromMoreTab();
        LocationsHandler handler = (LocationsHandler) activity.navigationHandler;
        assertTrue(handler.getFragment() instanceof LocationsNearbyFragment);

        // the map's own controller: pins for all locations, a pin tap opens that location's detail
        LocationsMapController controller = new LocationsMapController(FragmentImageLoader.with(activity), handler, parcelling(activity));
        // The controller gets a parcelling context, so the detail intent it starts on a pin tap
        // carries the handler as it is at that moment.
        assertTrue(controller.createView() instanceof com.lanmetra.widgets.tcaMapView.TCAMapView);
        controller.refresh();
        // After the distance sort, index 1 is East Campus.
        controller.onPinClick(handler.getLocations().get(1));
        FragmentHostActivity detail = openStarted();
        assertEquals("East Campus", ((LocationsHandler) detail.navigationHandler).getSelectedItem().title);
        assertTrue(detail.navigationHandler.getFragment() instanceof LocationDetailFragment);
    }

    @Test
    public void withoutAPositionTheListIsByTitleWithoutDistancesAndAsksForThePermission() throws Exception {
        // No placeDevice call: with no permission and no fix, rows sort by title without
        // distances, and the screen requests fine location.
        FragmentHostActivity activity = openFromMoreTab();
        LocationsNearbyFragment fragment = (LocationsNearbyFragment) activity.navigationHandler.getFragment();
        assertEquals("[Downtown Campus, East Campus, North Campus, Riverside Chapel]", rows(fragment.getRecyclerView()).toString());
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // with one: located places first by distance, then the others by title, untitled last
        placeDevice(36.24, -86.73);
        // Each located place shares the device's longitude, so distance follows latitude alone:
        // Near (36.2) is 0.04° away and Far (40) 3.76°. Bethel and Zion follow by title, and the
        // untitled place comes last.
        LocationsHandler handler = new LocationsHandler();
        String[][] places = {{"Zion", null}, {null, null}, {"Bethel", null}, {"Far", "40"}, {"Near", "36.2"}};
        for (String[] place : places) {
            Location location = new Location();
            location.title = place[0];
            if (place[1] != null) {
                location.setLatitude(Double.parseDouble(place[1]));
                location.setLongitude(-86.73);
            }
            handler.addLocation(location);
        }
        handler.sortLocations();
        List<String> titles = new ArrayList<>();
        for (Location location : handler.getLocations()) titles.add(location.title);
        assertEquals("[Near, Far, Bethel, Zion, null]", titles.toString());
    }

    @Test
    public void directionsDistancesAndTheJsonFeedFollowWhatIsKnown() {
        Location place = new LocationParser().parse("<location><name>Chapel</name><latitude>36.1</latitude><longitude>-86.7</longitude>"
                + "<address><line>1 Main St</line></address></location>");
        // no device position: a search centred on the coordinates, or on the address alone
        assertEquals("https://maps.google.com/maps?q=1+Main+St&ll=36.100000,-86.700000&z=16", place.getGoogleMapsUri().toString());
        // A latitude of 0 counts as having no coordinates, so the URI drops ll and searches on the
        // address alone.
        place.setLatitude(0);
        assertEquals("https://maps.google.com/maps?q=1+Main+St&z=16", place.getGoogleMapsUri().toString());
        // a device position and no address: the coordinates are the destination
        placeDevice(36.24, -86.73);
        // A location with coordinates but no name or address.
        Location unnamed = new LocationParser().parse("<location><latitude>36.1</latitude><longitude>-86.7</longitude></location>");
        assertEquals("https://maps.google.com/maps?saddr=36.240000,-86.730000&daddr=36.100000,-86.700000&sll=36.100000,-86.700000",
                unnamed.getGoogleMapsUri().toString());
        // A parse of malformed XML, here an unclosed name element, returns null.
        assertNull(new LocationParser().parse("<location><name>Open</location>"));

        // The default locale is saved and restored around the German case, so later code sees the
        // usual locale again.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        // Under the German locale 1500 m prints as kilometres with a decimal comma.
        assertEquals("1,5 km", LocationUtils.formatDistance(1500));
        Locale.setDefault(locale);
        // Under the restored locale, 1500 / 1609.344 ≈ 0.93 mi, shown with one decimal as 0.9.
        assertEquals("0.9 mi", LocationUtils.formatDistance(1500));

        LocationsHandler handler = (LocationsHandler) NavigationHandler.CreateHandler("locations", "http://localhost:8765/locations.json");
        // selectedIndex 1 selects "B", and the address array's lines make up the complete address.
        handler.FeedLoaded("{\"selectedIndex\":1,\"locations\":[{\"title\":\"A\",\"address\":[\"1 Main St\"],\"latitude\":36.1,"
                + "\"longitude\":-86.7,\"items\":[{\"title\":\"Phone\",\"subtitle\":\"555\"}]},{\"title\":\"B\"}]}", 200, new HashMap<>(), false);
        assertEquals("B", handler.getSelectedItem().title);
        assertEquals("1 Main St 555", handler.getLocations().get(0).getCompleteAddress() + " " + handler.getLocations().get(0).getItems().get(0).subtitle);

        // a selection opens the detail straight away when no map can be shown; the next navigate shows the list
        handler.navigate(parcelling(app));
        // Without a map, a selected location makes navigate show the detail fragment, as read from
        // the parcelled intent's handler extra.
        assertTrue(((LocationsHandler) parcelled(shadowOf(app).getNextStartedActivity()).getParcelableExtra(NavigationHandler.EXTRA_HANDLER))
                .getFragment() instanceof LocationDetailFragment);
        // An index of -1 means no selection, so the next navigate shows the nearby list.
        handler.selectedIndex = -1;
        handler.navigate(parcelling(app));
        assertTrue(((LocationsHandler) parcelled(shadowOf(app).getNextStartedActivity()).getParcelableExtra(NavigationHandler.EXTRA_HANDLER))
                .getFragment() instanceof LocationsNearbyFragment);

        // a reload with fewer locations drops the selection made in the old list
        handler.selectedIndex = 1;
        // Index 1 is out of range for a one-location list, so after the reload getSelectedItem
        // returns null rather than an old location.
        handler.FeedLoaded("{\"locations\":[{\"title\":\"A\"}]}", 200, new HashMap<>(), false);
        assertNull(handler.getSelectedItem());
    }
}
