/*
 * Robolectric tests of a ride from vehicle choice to the bill: promotions and the fare estimate,
 * the request written to StandInServer and its cancel, the no-driver timeout, a driver accepting,
 * the ride in progress with the distress panel, and the rating. The tests act as the driver app by
 * writing ACCEPTED_RIDE, ONGOING_RIDE and RIDE_REQUEST nodes themselves, then wait for the home
 * screen to react. rideNow brings the home screen to the request panel with a fare shown. request
 * taps the button and returns the ride code once the server holds it, and accept builds an
 * accepted ride from the request. Each test starts from the rider at the station with the drop
 * preset to Dispur.
 */
package com.zalralio.wifycab;

import static com.zalralio.wifycab.HomeRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.zalralio.wifycab.Activities.MainPageActivity;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.Activities.RideBillActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** Jobs 7 to 10: promotions and fare, request, search, driver on the way, the ride, the bill. */
@RunWith(RobolectricTestRunner.class)
public class RideFlowTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own rule.
     */
    @Rule public ServerRule server = new ServerRule();

    @Before
    public void rider() {
        riderAtStation();
        // Every test needs this drop; the request test expects TO_PLACE to be exactly this text.
        setDrop(DISPUR, "Dispur, Guwahati, Assam 781006");
    }

    @Test
    public void promotionsAndFareEstimate() throws Exception {
        // One promotion is a Percentage of 50 limited by DROP LOCATION to Khanapara; the other is
        // a LumpSum of 20 for any ride. With both, the spinner has three entries, and index 0 is
        // the no-promotion choice it falls back to.
        StandInServer.addPromotion(MOBILE, "KHANA50", "DROP LOCATION", "Percentage", "50").put("Location", "Khanapara");
        StandInServer.addPromotion(MOBILE, "FLAT20", "GENERAL", "LumpSum", "20");
        MainPageActivity home = rideNow();
        Spinner promos = home.findViewById(R.id.main_page_ride_request_spinner);
        await(() -> promos.getAdapter() != null && promos.getAdapter().getCount() == 3 && fare(home) > 0);
        double full = fare(home);

        promos.setSelection(2);
        // Worked: with a full fare of 80, choosing the lump sum must show 60, so the 20 comes off
        // the fare without promotion.
        await(() -> fare(home) == full - 20);

        promos.setSelection(1);
        // The drop is Dispur, so the Khanapara promotion is refused with a dialog, and the spinner
        // must return to index 0 with the full fare.
        await(() -> dialogText().contains("Drop location doesn't match!"));
        await(() -> promos.getSelectedItemPosition() == 0 && fare(home) == full);
    }

    @Test
    public void requestWritesTheRideAndCancelRemovesIt() throws Exception {
        // With a German default, locale-aware formatting writes a decimal comma; the checks below
        // still expect "26.181700", so the request must carry dotted coordinates whatever the
        // default locale.
        Locale.setDefault(Locale.GERMANY); // a decimal comma
        MainPageActivity home = rideNow();
        String code = request(home);
        Map<String, Object> ride = read("RIDE_REQUEST/MINI/" + code);
        assertEquals("26.181700", ride.get("FROM_LATITUDE"));
        assertEquals("26.143000", ride.get("TO_LATITUDE"));
        assertEquals("Dispur, Guwahati, Assam 781006", ride.get("TO_PLACE"));
        // The OTP saved with the request is exactly four digits.
        assertTrue(ride.get("RIDE_OTP").toString().matches("\\d{4}"));
        assertTrue(shown(home, R.id.main_page_ride_searching));

        home.findViewById(R.id.main_page_cancel_ride_before_start_button).performClick();
        // On the server a cancel shows as isCustomerBookStatus "0" on the ride and as the
        // RIDE_REQUEST node being gone.
        await(() -> "0".equals(StandInServer.ride(code).get("isCustomerBookStatus")));
        assertNull(read("RIDE_REQUEST/MINI/" + code));
        idle(Duration.ofSeconds(1));
        assertFalse(shown(home, R.id.main_page_ride_searching));
    }

    @Test
    public void rideNowAndLaterBeforeTheRouteIsBackDoNothing() throws Exception {
        // The whole block holds the monitor of the object stored under that system property, and
        // every check is made before the monitor is released.
        synchronized (System.getProperties().get("standin.server.state")) { // a slow server: no route yet
            MainPageActivity home = startHome();
            waitForDriverFeed();
            driversOnline("MINI", DRIVER, PALTAN);
            idle(Duration.ofSeconds(1));
            ((ViewGroup) home.findViewById(R.id.main_page_vehicles_ll)).getChildAt(0).performClick();
            home.findViewById(R.id.main_page_ride_now_button).performClick();
            home.findViewById(R.id.main_page_ride_later_button).performClick();
            idle(Duration.ofSeconds(1));
            // Neither button may act without a route: the request panel stays hidden and no time
            // picker fragment is added.
            assertFalse(shown(home, R.id.main_page_ride_request_ll));
            assertNull(home.getSupportFragmentManager().findFragmentByTag("dialog_time"));
        }
    }

    @Test
    public void searchCancelledBeforeTheServerAnswersThenRequestedAgain() throws Exception {
        MainPageActivity home = rideNow();
        // Request and cancel are clicked back to back, before the server answers; the code is then
        // read from local storage, and the test waits for the server to hold it.
        home.findViewById(R.id.b_request_ride_button).performClick();
        home.findViewById(R.id.main_page_cancel_ride_before_start_button).performClick();
        String first = new StorageManager(home).loadRideRequestInfo().get("ride_code");
        await(() -> StandInServer.ride(first) != null);
        idle(Duration.ofSeconds(1));

        // Choosing the drop again and redrawing the route brings the screen back to where a fresh
        // request can be made.
        home.findViewById(R.id.main_page_drop_text).performClick();
        tapMap(home, DISPUR);
        await(() -> !map(home).getPolylines().isEmpty());
        ((ViewGroup) home.findViewById(R.id.main_page_vehicles_ll)).getChildAt(0).performClick();
        home.findViewById(R.id.main_page_ride_now_button).performClick();
        await(() -> shown(home, R.id.main_page_ride_request_ll) && fare(home) > 0);
        // The new request must get a new ride code, not reuse the cancelled one.
        assertNotEquals(first, request(home));
    }

    @Test
    public void noDriverFound() throws Exception {
        MainPageActivity home = rideNow();
        String code = request(home);
        // Writing IS_TIMEOUT "YES" on the request node must bring the no-driver dialog and remove
        // the request.
        node("RIDE_REQUEST/MINI/" + code + "/IS_TIMEOUT").setValue("YES");
        await(() -> dialogText().contains("no suitable driver is found"));
        assertNull(read("RIDE_REQUEST/MINI/" + code));
    }

    @Test
    public void driverOnTheWayCallAndCancel() throws Exception {
        MainPageActivity home = rideNow();
        String code = request(home);
        waitForDriverFeed();
        // The MINI online here has a different number from DRIVER, the driver named in the
        // accepted ride, so the screen must work without any feed for that driver yet.
        driversOnline("MINI", "9876500007", PALTAN); // the driver's own heartbeat is late
        accept(code);
        await(() -> shown(home, R.id.main_page_driver_on_way));
        idle(Duration.ofSeconds(1));
        // A latitude above 25 shows the camera stayed near the ride's points, which all lie near
        // 26.
        assertTrue("camera stays in Guwahati", map(home).getCameraPosition().target.latitude > 25);
        assertEquals("Name : RAHUL DAS", text(home, R.id.main_page_after_driver_accept_driver_name));
        // The OTP shown must be the one in ACCEPTED_RIDE, which accept copies from the request.
        assertEquals(read("ACCEPTED_RIDE/MINI/" + code).get("RIDE_OTP"), text(home, R.id.main_page_after_driver_accept_otp_text));
        // The vehicle name is awaited rather than asserted at once, unlike the driver name and
        // OTP.
        await(() -> text(home, R.id.main_page_after_driver_accept_driver_vehicle_name).equals("Vehicle : Maruti Swift"));

        home.findViewById(R.id.main_page_after_driver_call_button).performClick();
        // Calling the driver only starts a dial intent with the driver's number and places no call
        // itself.
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + DRIVER, dial.getDataString());

        home.findViewById(R.id.main_page_after_driver_accept_cancel_button).performClick();
        await(() -> "0".equals(StandInServer.ride(code).get("isCustomerBookStatus")));
        // A rider cancel after acceptance resets the server flag and also marks CANCELLED_BY_RIDER
        // "1" on the accepted ride.
        assertEquals("1", read("ACCEPTED_RIDE/MINI/" + code).get("CANCELLED_BY_RIDER"));
        assertFalse(shown(home, R.id.main_page_driver_on_way));
    }

    @Test
    public void driverOnTheWayWithAVehicleTypeOutsideTheSix() throws Exception {
        MainPageActivity home = rideNow();
        // "AUTO" goes in as VEHICLE_TYPE, yet the vehicle name shown is expected to be "Maruti
        // Swift", the same as for MINI.
        accept(request(home), "AUTO");
        await(() -> text(home, R.id.main_page_after_driver_accept_driver_vehicle_name).equals("Vehicle : Maruti Swift"));
    }

    @Test
    public void rideDistressCallBillAndReview() throws Exception {
        ArrayList<HashMap<String, String>> sos = new ArrayList<>();
        HashMap<String, String> mother = new HashMap<>();
        mother.put("name", "Mother");
        mother.put("number", "9812345678");
        sos.add(mother);
        // One SOS contact is stored before the home screen starts, so the distress panel below has
        // it to list.
        new StorageManager(org.robolectric.RuntimeEnvironment.getApplication()).storeSOSContacts(sos);
        MainPageActivity home = rideNow();
        String code = request(home);
        accept(code);
        await(() -> shown(home, R.id.main_page_driver_on_way));

        // The test writes the ongoing ride itself. RIDE_FINISHED "NO" brings the on-ride panel,
        // and the later "YES" brings the bill.
        Map<String, Object> ongoing = new HashMap<>();
        ongoing.put("DRIVER_ID", DRIVER);
        ongoing.put("VEHICLE", "MINI");
        ongoing.put("DISTANCE_TRAVELLED", "2.4");
        ongoing.put("TO_PLACE", "DISPUR, GUWAHATI");
        ongoing.put("TOTAL_FARE", "52");
        ongoing.put("RIDE_FINISHED", "NO");
        node("ONGOING_RIDE/MINI/" + code).setValue(ongoing);
        await(() -> shown(home, R.id.main_page_on_ride_ll));
        assertEquals("Distance travelled : 2.4 km", text(home, R.id.main_page_on_ride_distance));
        assertEquals("Total Fare : Rs. 52", text(home, R.id.main_page_on_ride_fare));
        // The upper-case TO_PLACE "DISPUR, GUWAHATI" is shown as "Dispur, Guwahati", so the
        // destination is re-cased for display.
        assertEquals("Dispur, Guwahati", text(home, R.id.main_page_on_ride_destination));

        home.findViewById(R.id.distress_frame_text).performClick();
        ListView contacts = home.findViewById(R.id.distress_panel_list);
        // There are two rows for one stored contact; the second row, index 1, dials tel:100, so
        // the list has one entry besides the stored contacts.
        assertEquals(2, contacts.getAdapter().getCount());
        contacts.getAdapter().getView(1, null, contacts).performClick();
        assertEquals("tel:100", shadowOf(home).getNextStartedActivity().getDataString());

        node("ONGOING_RIDE/MINI/" + code + "/RIDE_FINISHED").setValue("YES");
        await(() -> shown(home, R.id.main_page_ride_bill_ll));
        String amount = text(home, R.id.main_page_ride_bill_amount);
        // The bill amount must be the rupee sign, a space and a number with two decimals, for
        // example "₹ 52.00".
        assertTrue(amount, amount.matches("\u20B9 \\d+\\.\\d\\d"));

        home.findViewById(R.id.main_page_ride_bill_rate).performClick();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(code, rate.getStringExtra("ride_code"));
        // The rating screen is built from the intent the rate button started, which carries the
        // ride code, and it must show the same amount as the bill.
        RideBillActivity rating = Robolectric.buildActivity(RideBillActivity.class, rate).setup().get();
        await(() -> shown(rating, R.id.ride_bill_layout));
        assertEquals(amount, text(rating, R.id.ride_bill_amount));
        ((RadioButton) rating.findViewById(R.id.ride_bill_review2)).setChecked(true);
        ((RatingBar) rating.findViewById(R.id.ride_bill_rating_star)).setRating(4);
        // Review option 2 must be stored as "Car was clean" and four stars as "4.0" in the first
        // review on the server.
        rating.findViewById(R.id.ride_bill_close_button).performClick();
        await(rating::isFinishing);
        assertEquals("4.0", StandInServer.reviews().get(0).get("Star"));
        assertEquals("Car was clean", StandInServer.reviews().get(0).get("Review"));

        ((EditText) home.findViewById(R.id.main_page_ride_bill_review)).setText("Smooth ride");
        // A review from the bill panel on the home screen is stored after the rating screen's
        // review, making two in all.
        home.findViewById(R.id.main_page_ride_bill_submit).performClick();
        await(() -> StandInServer.reviews().size() == 2);
        assertEquals("Smooth ride", StandInServer.reviews().get(1).get("Review"));
    }

    /** Panels dropped and shown again at once: the request panel stays, and a search cancelled at once leaves no pulse. */
    @Test
    public void requestPanelAndSearcherChangedAtOnce() throws Exception {
        MainPageActivity home = rideNow();
        // Back hides the request panel, and ride now is pressed again at once; after a second the
        // panel must be showing, not left hidden by the earlier hide.
        home.onBackPressed();
        home.findViewById(R.id.main_page_ride_now_button).performClick();
        idle(Duration.ofSeconds(1));
        assertTrue(shown(home, R.id.main_page_ride_request_ll));

        await(() -> fare(home) > 0);
        home.findViewById(R.id.b_request_ride_button).performClick();
        home.findViewById(R.id.main_page_cancel_ride_before_start_button).performClick();
        idle(Duration.ofSeconds(2));
        // A scale of exactly 0 two seconds after the quick cancel means the search pulse was
        // stopped, not left running.
        assertEquals(0, home.findViewById(R.id.ride_searching_circle).getScaleX(), 0);
    }

    /** Pickup at the station, drop at Dispur, a MINI close by and chosen, then "ride now". */
    private static MainPageActivity rideNow() throws Exception {
        // homeWithMini leaves a MINI chosen; the wait lasts until both the request panel and a
        // non-zero fare are shown.
        MainPageActivity home = homeWithMini();
        home.findViewById(R.id.main_page_ride_now_button).performClick();
        await(() -> shown(home, R.id.main_page_ride_request_ll) && fare(home) > 0);
        return home;
    }

    private static double fare(MainPageActivity home) {
        // Every character except digits and dots is removed: "₹ 85.00" gives 85.0, and text with
        // no digits gives 0, which the callers' "fare > 0" waits treat as not yet loaded.
        String fare = text(home, R.id.b_request_ride_fare).replaceAll("[^0-9.]", "");
        return fare.isEmpty() ? 0 : Double.parseDouble(fare);
    }

    /** Taps "request ride"; the ride code once RIDE_REQUEST holds the ride. */
    private static String request(MainPageActivity home) throws Exception {
        home.findViewById(R.id.b_request_ride_button).performClick();
        // The code is read from local storage and must also be known to the server; the
        // RIDE_REQUEST node is then awaited separately.
        await(() -> new StorageManager(home).loadRideRequestInfo().get("ride_code") != null
                && StandInServer.ride(new StorageManager(home).loadRideRequestInfo().get("ride_code")) != null);
        String code = new StorageManager(home).loadRideRequestInfo().get("ride_code");
        await(() -> {
            // read declares InterruptedException, so the condition rethrows it as an unchecked
            // exception.
            try {
                return read("RIDE_REQUEST/MINI/" + code) != null;
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        return code;
    }

    /** The driver app takes the ride: ACCEPTED_RIDE written, then the request removed. */
    private static void accept(String code) throws Exception {
        accept(code, "MINI");
    }

    private static void accept(String code, String vehicleType) throws Exception {
        // Nine fields, OTP included, are copied from the request, so later checks on the OTP
        // compare against what the rider sent.
        Map<String, Object> req = read("RIDE_REQUEST/MINI/" + code);
        Map<String, Object> a = new HashMap<>();
        for (String k : new String[]{"FROM_LATITUDE", "FROM_LONGITUDE", "FROM_PLACE", "TO_LATITUDE", "TO_LONGITUDE",
                "TO_PLACE", "ESTIMATED_DISTANCE", "ESTIMATED_FARE", "RIDE_OTP"})
            a.put(k, req.get(k));
        a.put("RIDE_ID", code);
        a.put("DRIVER_ID", "D101");
        a.put("USER_MOBILE", MOBILE);
        a.put("DRIVER_MOBILE", DRIVER);
        a.put("DRIVER_NAME", "RAHUL DAS");
        a.put("DRIVER_RATING", "4.5");
        a.put("VEHICLE_TYPE", vehicleType);
        a.put("VEHICLE_NO", "AS01 X 1000");
        a.put("CANCELLED_BY_RIDER", "0");
        // Operator "D101" on the server ride matches the DRIVER_ID written below.
        StandInServer.ride(code).put("Operator", "D101");
        // ACCEPTED_RIDE is written before RIDE_REQUEST is removed, with an idle after each, so the
        // app handles the two changes one at a time in that order.
        node("ACCEPTED_RIDE/MINI/" + code).setValue(a);
        idle(Duration.ofMillis(200));
        node("RIDE_REQUEST/MINI/" + code).removeValue();
        idle(Duration.ofMillis(200));
    }
}
