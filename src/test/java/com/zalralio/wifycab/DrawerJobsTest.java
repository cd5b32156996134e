package com.zalralio.wifycab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.Activities.MainPageUser.URLs;
import com.zalralio.wifycab.Activities.PastRideActivity;
import com.zalralio.wifycab.Activities.PastRideListItemActivity;
import com.zalralio.wifycab.Activities.PromOffersActivity;
import com.zalralio.wifycab.Activities.ReferAndEarnActivity;
import com.zalralio.wifycab.Backend.Utilities.CustomSpinner;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.server.StandInServer;

/** The drawer's screens, each started as the drawer starts it, on the rider's data in the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {
    @Rule public ServerRule server = new ServerRule();

    /** A registered rider whose profile is stored as a login stores it (lower-case keys). */
    static Map<String, String> loggedIn(String mobile, String name) {
        Map<String, String> profile = new HashMap<>();
        for (Map.Entry<String, String> e : StandInServer.addRider(mobile, "secret", name).entrySet())
            profile.put(e.getKey().toLowerCase(), e.getValue());
        StorageManager storage = new StorageManager(RuntimeEnvironment.getApplication());
        storage.SaveProfile(profile);
        storage.LoggedIn();
        return profile;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void promotionsListTheRidersOffersOrSayThereAreNone() throws Exception {
        loggedIn("9864012345", "Asha Das");
        StandInServer.addPromotion("9864012345", "FIRST50", "FIRST RIDE", "LumpSum", "50").put("Apply_Times_remain", "2");
        StandInServer.addPromotion("9864012345", "TEN", "GENERAL", "Percentage", "10");
        StandInServer.addPromotion("9864099999", "OTHER", "GENERAL", "LumpSum", "20");
        PromOffersActivity promo = Robolectric.buildActivity(PromOffersActivity.class).setup().get();
        ListView list = promo.findViewById(R.id.promo_list);
        ServerRule.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("First Ride discount", ((TextView) first.findViewById(R.id.promo_list_item_title)).getText().toString());
        assertEquals("Rs.50 on your next 2 rides", ((TextView) first.findViewById(R.id.promo_list_item_amount_info)).getText().toString());
        String expiry = new SimpleDateFormat("dd MMM yyyy").format(java.sql.Date.valueOf(LocalDate.now().plusDays(30)));
        assertEquals("Expires on " + expiry, ((TextView) first.findViewById(R.id.promo_list_item_validity_info)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("10% on your next ride", ((TextView) second.findViewById(R.id.promo_list_item_amount_info)).getText().toString());

        loggedIn("9864077777", "Ravi Nath");
        PromOffersActivity none = Robolectric.buildActivity(PromOffersActivity.class).setup().get();
        ServerRule.waitFor(() -> none.findViewById(R.id.promo_no_discount).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.promo_list).getVisibility());
    }

    @Test
    public void referAndEarnSharesTheCodeInAShortLink() throws Exception {
        String code = loggedIn("9864012345", "Asha Das").get("referral_code");
        ReferAndEarnActivity refer = Robolectric.buildActivity(ReferAndEarnActivity.class).setup().get();
        assertEquals(code, text(refer, R.id.referral_code_text));
        refer.findViewById(R.id.referral_code_button_overlay).performClick();
        ServerRule.waitFor(() -> shadowOf(refer).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*\nhttps://rides\\.example/\\w{17}\n.*"));
    }

    /** A form POST to the server stand-in, as the app (or the driver's app) sends it. */
    static String post(String path, String... keysAndValues) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + URLs.server + path).openConnection();
        c.setDoOutput(true);
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2)
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** A ride from the railway station to Chandmari, requested and then (done) taken by driver D101 and billed. */
    static String ride(String code, String mobile, String vehicle, String km, LocalDate date, boolean done) throws IOException {
        post("/app/php/ride.php", "action", "set_ride", "Ride_ID", code, "User_Mobile", mobile, "Vehicle", vehicle,
                "Distance", km + " km", "From_Latitude", "26.1817", "From_Longitude", "91.7510", "To_Latitude", "26.1850",
                "To_Longitude", "91.7750", "Ride_Date", date.toString(), "Ride_Time", "14:05:00");
        if (!done) return code;
        StandInServer.ride(code).put("Operator", "D101");
        post("/app/php/ride.php", "action", "get_bill_from_ride_code", "ride_code", code);
        return StandInServer.ride(code).get("Gross_Amount");
    }

    static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Taps the day cell showing this text in the range picker. */
    static boolean tap(View v, String text) {
        if (v instanceof TextView && v.hasOnClickListeners() && ((TextView) v).getText().toString().equals(text))
            return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    @Test
    public void pastRidesAreListedByPeriodWithTheirTotalAndShowTheirBillAndDriver() throws Exception {
        loggedIn("9864012345", "Asha Das");
        float today = Float.valueOf(ride("R1", "9864012345", "MINI", "5", LocalDate.now(), true));
        today += Float.valueOf(ride("R2", "9864012345", "SEDAN", "8", LocalDate.now(), true));
        ride("R3", "9864012345", "SUV", "3", LocalDate.now().minusDays(100), true);
        post("/app/php/ride.php", "action", "cancel_ride", "ride_code", ride("R4", "9864012345", "MINI", "2", LocalDate.now().minusDays(100), false));
        ride("R5", "9864099999", "MINI", "4", LocalDate.now(), true);
        PastRideActivity past = Robolectric.buildActivity(PastRideActivity.class,
                new Intent().putExtra("mobile", "9864012345")).setup().get();
        ListView list = past.findViewById(R.id.past_ride_list_view);
        CustomSpinner filter = past.findViewById(R.id.past_ride_list_filter);
        ServerRule.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("Today", text(past, R.id.past_ride_filter_view));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("₹" + today, text(past, R.id.past_ride_total_amount));

        filter.setSelection(4);
        frames();
        assertEquals("Lifetime", text(past, R.id.past_ride_filter_view));
        assertEquals(4, list.getAdapter().getCount());
        float lifetime = today + Float.valueOf(StandInServer.ride("R3").get("Gross_Amount"));
        assertEquals("₹" + lifetime, text(past, R.id.past_ride_total_amount));

        // a custom range with no rides: the 1st and 2nd of last month
        View range = past.findViewById(R.id.past_ride_range_selector);
        filter.setSelection(5);
        frames();
        assertEquals(View.VISIBLE, past.findViewById(R.id.past_ride_range_selector_root).getVisibility());
        tap(range, "<");
        tap(range, "1");
        tap(range, "2");
        assertEquals("No rides.", text(past, R.id.past_ride_loader_text));
        assertEquals("₹0.0", text(past, R.id.past_ride_total_amount));
        past.findViewById(R.id.past_ride_range_selector_ok).performClick();
        frames();
        assertEquals(View.GONE, past.findViewById(R.id.past_ride_range_selector_root).getVisibility());
        // choosing Custom again re-opens the picker: today alone
        filter.setSelection(5);
        frames();
        assertEquals(View.VISIBLE, past.findViewById(R.id.past_ride_range_selector_root).getVisibility());
        String day = String.valueOf(LocalDate.now().getDayOfMonth());
        tap(range, ">");
        tap(range, day);
        tap(range, day);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("₹" + today, text(past, R.id.past_ride_total_amount));

        list.performItemClick(null, 0, 0);
        PastRideListItemActivity detail = Robolectric.buildActivity(PastRideListItemActivity.class,
                shadowOf(past).getNextStartedActivity()).setup().get();
        ServerRule.waitFor(() -> detail.findViewById(R.id.driver_info_layout).getVisibility() == View.VISIBLE
                && detail.findViewById(R.id.past_ride_item_billlayout).getVisibility() == View.VISIBLE
                && !text(detail, R.id.past_ride_item_drop).contains("Loading"));
        assertEquals("₹30", text(detail, R.id.past_ride_item_basefare));
        assertEquals("₹45", text(detail, R.id.past_ride_item_ridefare));
        assertEquals("₹3.76", text(detail, R.id.past_ride_item_tax));
        assertEquals("₹78.76", text(detail, R.id.past_ride_item_totalfare));
        assertEquals("Rahul Das", text(detail, R.id.past_ride_item_driver_name));
        assertEquals("Pick at : Station Road, Paltan Bazaar, Guwahati, Assam 781001", text(detail, R.id.past_ride_item_pick));
        assertTrue(text(detail, R.id.past_ride_item_drop).startsWith("Drop at : Chandmari"));
        assertEquals(View.GONE, detail.findViewById(R.id.cancel_text).getVisibility());
    }
}
