/*
 * Robolectric tests of choosing pickup and drop points, on the place picker screen and by tapping
 * the home map, plus a saved home place and a drop the ride request refuses. A @Before method runs
 * riderAtStation, so each test starts from that rider, and the ServerRule provides StandInServer.
 * The choices pass through StaticVariables fields (pick and drop latitude, longitude and place),
 * which tests set before an activity is built and read back after. The choose helper works an
 * AutoCompleteTextView the way a rider picks a suggestion, and findInput finds the search box
 * inside a saved-place row.
 */
package com.zalralio.wifycab;

import static com.zalralio.wifycab.HomeRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.PlaceBufferResponse;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Tasks;
import com.zalralio.wifycab.Activities.MainPageActivity;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.Activities.PickDropActivity;
import com.zalralio.wifycab.Backend.StaticVariables;
import com.zalralio.wifycab.Backend.Utilities.ExpandableEditText;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

/** Job 6: pickup and drop by map tap and by search, saved places, the service area. */
@RunWith(RobolectricTestRunner.class)
public class PickDropTest {
    /**
     * Used both as a preset pickup and as a map tap target; the tap test expects the pick text to
     * start with "Azara" afterwards.
     */
    static final LatLng AZARA = new LatLng(26.1060, 91.5900);
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own rule.
     */
    @Rule public ServerRule server = new ServerRule();

    @Before
    public void rider() {
        // Runs before each test, so every test begins from the rider state that riderAtStation
        // builds.
        riderAtStation();
    }

    @Test
    public void searchSetsTheDropAndHomeIsSaved() throws Exception {
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before the fields are looked up.
        PickDropActivity pickDrop = Robolectric.buildActivity(PickDropActivity.class).setup().get();
        AutoCompleteTextView drop = pickDrop.findViewById(R.id.drop_place_autocomplete_text);
        // Typing only "Disp" depends on the first suggestion being Dispur; the checks below
        // compare the latitude to 1e-6 and require the place text to start with "Dispur".
        choose(drop, "Disp");
        // DROP_LAT is set only after the completion's lookup returns, so the test waits for it to
        // become non-zero before comparing.
        await(() -> StaticVariables.DROP_LAT != 0.0);
        assertEquals(DISPUR.latitude, StaticVariables.DROP_LAT, 1e-6);
        assertTrue(StaticVariables.DROP_PLACE.startsWith("Dispur"));

        ViewGroup homePlace = pickDrop.findViewById(R.id.homePlace);
        // Opens the home row, clicks its child with id 1002, searches, then clicks the child with
        // id 1001; the checks that follow expect this sequence to store the chosen place.
        homePlace.performClick();
        homePlace.findViewById(1002).performClick();
        idle(Duration.ofSeconds(1));
        choose(findInput(homePlace), "Beltola");
        idle(Duration.ofSeconds(1));
        homePlace.findViewById(1001).performClick();
        // The saved home is checked in two places, the profile kept on the phone and the rider
        // record on StandInServer, both as the same "latitude,longitude" text.
        await(() -> "26.122,91.796".equals(new StorageManager(pickDrop).LoadProfile().get("home")));
        assertEquals("26.122,91.796", StandInServer.rider(MOBILE).get("Home"));

        // The go button must start MainPageActivity and finish this screen, so the picker is not
        // left on the back stack.
        pickDrop.findViewById(R.id.places_go_button).performClick();
        idle(Duration.ofSeconds(1));
        Intent next = shadowOf(pickDrop).getNextStartedActivity();
        assertEquals(MainPageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pickDrop.isFinishing());
    }

    @Test
    public void aReopenedScreenKeepsThePickupAndKeysAndAFailedLookupLeaveThePlaces() throws Exception {
        // Setting the pickup fields before the activity is built is what "reopened" means here:
        // the pick field must be filled from PICK_PLACE, and the coordinate must stay as it was.
        StaticVariables.PICK_LAT = AZARA.latitude;
        StaticVariables.PICK_LONG = AZARA.longitude;
        StaticVariables.PICK_PLACE = "Azara, Guwahati, Assam 781017";
        setDrop(DISPUR, "Dispur, Guwahati, Assam 781006");
        PickDropActivity pickDrop = Robolectric.buildActivity(PickDropActivity.class).setup().get();
        AutoCompleteTextView pick = pickDrop.findViewById(R.id.pickup_place_autocomplete_text);
        assertEquals("Azara, Guwahati, Assam 781017", pick.getText().toString());
        assertEquals(AZARA.latitude, StaticVariables.PICK_LAT, 1e-6);

        // a lookup answered with a network error, for each field
        for (String callback : new String[]{"mUpdatePickDetailsCallback", "mUpdateDropDetailsCallback"}) {
            // The callbacks are private fields, so reflection fetches them and they are called
            // directly with a task already failed with NETWORK_ERROR; both place texts must stay
            // unchanged.
            OnCompleteListener<PlaceBufferResponse> details = ReflectionHelpers.getField(pickDrop, callback);
            details.onComplete(Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR))));
            idle(Duration.ofMillis(100));
        }
        assertEquals("Azara, Guwahati, Assam 781017", StaticVariables.PICK_PLACE);
        assertEquals("Dispur, Guwahati, Assam 781006", StaticVariables.DROP_PLACE);

        // delete takes a letter off either field; Enter in the drop field leaves the screen
        AutoCompleteTextView drop = pickDrop.findViewById(R.id.drop_place_autocomplete_text);
        for (AutoCompleteTextView field : new AutoCompleteTextView[]{pick, drop}) {
            field.requestFocus();
            // Moving the cursor to the end makes the delete key remove the last letter; each field
            // must be exactly one character shorter afterwards.
            field.setSelection(field.length());
            int length = field.length();
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            assertEquals(length - 1, field.length());
        }
        // Delete must not close the screen; only Enter in the drop field is expected to finish it.
        assertFalse(pickDrop.isFinishing());
        drop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(pickDrop.isFinishing());
    }

    @Test
    public void mapTapMovesDropAndPickAndDrawsTheRoute() throws Exception {
        setDrop(DISPUR, "Dispur, Guwahati, Assam 781006");
        MainPageActivity home = startHome();
        GoogleMap map = map(home);
        // The first polyline is the route drawn for the preset Dispur drop; the taps start only
        // once it exists.
        await(() -> !map.getPolylines().isEmpty());

        // With no field selected, a map tap moves the drop; the latitude is compared only to 1e-3,
        // looser than the 1e-6 used after a search.
        tapMap(home, KHANAPARA);
        await(() -> text(home, R.id.main_page_drop_text).startsWith("Khanapara"));
        assertEquals(KHANAPARA.latitude, StaticVariables.DROP_LAT, 1e-3);
        assertEquals("Khanapara, Guwahati, Assam 781022", StaticVariables.DROP_PLACE);

        // Clicking the pick text changes which point the next map tap moves.
        home.findViewById(R.id.main_page_pick_text).performClick();
        idle(Duration.ofSeconds(1));
        tapMap(home, AZARA); // far from the pins, which take the taps that land on them
        await(() -> text(home, R.id.main_page_pick_text).startsWith("Azara"));
        // After the pickup moves, the map holds two polylines, and the second must start within
        // 1e-3 latitude of Azara, so the route is drawn again from the new pickup.
        await(() -> map.getPolylines().size() == 2 && !map.getPolylines().get(1).getPoints().isEmpty()
                && Math.abs(map.getPolylines().get(1).getPoints().get(0).latitude - AZARA.latitude) < 1e-3);
    }

    @Test
    public void aDropOutsideTheServiceAreaIsRefused() throws Exception {
        // A MINI is put online at Paltan, so when the request is refused the reason is the
        // Shillong drop, not a missing driver.
        setDrop(SHILLONG, "Police Bazaar, Shillong, Meghalaya 793001");
        MainPageActivity home = startHome();
        await(() -> !map(home).getPolylines().isEmpty());
        waitForDriverFeed();
        driversOnline("MINI", "9876500001", PALTAN);
        idle(Duration.ofSeconds(1));
        ((ViewGroup) home.findViewById(R.id.main_page_vehicles_ll)).getChildAt(0).performClick();
        home.findViewById(R.id.main_page_ride_now_button).performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(dialogText().contains("No outstation rides available right now."));
    }

    @Test
    public void theDrawnRouteEndsAtTheDrop() throws Exception {
        setDrop(DISPUR, "Dispur, Guwahati, Assam 781006");
        ShadowChoreographer.setPaused(true); // frames only as the clock moves, to see the line grow
        MainPageActivity home = startHome();
        await(() -> map(home) != null && map(home).getPolylines().size() == 2);
        GoogleMap map = map(home);
        // The first polyline holds the whole route. The second must at some point have fewer
        // points, then equal it, so it is drawn growing frame by frame until it reaches the drop.
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        await(() -> map.getPolylines().get(1).getPoints().size() < route.size());
        await(() -> map.getPolylines().get(1).getPoints().equals(route));
    }

    @Test
    public void aFailedPlaceLookupIsNoCrash() {
        PickDropActivity pickDrop = Robolectric.buildActivity(PickDropActivity.class).setup().get();
        ExpandableEditText home = pickDrop.findViewById(R.id.homePlace);
        // What the Places client answers for a chosen suggestion when the network is down.
        OnCompleteListener<PlaceBufferResponse> details = ReflectionHelpers.getField(home, "mUpdateDetailsCallback");
        // After the failed lookup the row's addr field must still be empty and nothing may throw.
        details.onComplete(Tasks.forException(new ApiException(new Status(CommonStatusCodes.NETWORK_ERROR))));
        idle(Duration.ofSeconds(1));
        assertEquals("", ReflectionHelpers.getField(home, "addr"));
    }

    /** Types into a place field and picks the first suggestion, as the rider does. */
    static void choose(AutoCompleteTextView field, String typed) throws InterruptedException {
        field.requestFocus();
        field.setText(typed);
        // Suggestions come from an asynchronous lookup, so completion waits until the adapter has
        // at least one row.
        await(() -> field.getAdapter().getCount() > 0);
        // performCompletion takes the list selection only while the drop-down is showing, so the
        // list is shown and row 0 selected first; the short idles let each step's posted work run.
        field.showDropDown();
        idle(Duration.ofMillis(100));
        field.setListSelection(0);
        idle(Duration.ofMillis(100));
        field.performCompletion();
        idle(Duration.ofMillis(100));
    }

    private static AutoCompleteTextView findInput(ViewGroup group) {
        // Searches direct children only, not nested groups; a row without a search box fails the
        // test with an AssertionError.
        for (int i = 0; i < group.getChildCount(); i++)
            if (group.getChildAt(i) instanceof AutoCompleteTextView) return (AutoCompleteTextView) group.getChildAt(i);
        throw new AssertionError("no search box");
    }
}
