/*
 * Robolectric tests that choose each drawer item of the home screen for a rider whose records live
 * in StandInServer, covering profile viewing and editing with a cropped photo, password change,
 * past rides with their filters and detail, promotions, refer and earn, the about pages and
 * logout. Every test calls loggedIn first, so the rider exists at the server and in StorageManager
 * before startHome or any screen opens. choose fires the menu item and returns whatever Intent it
 * started, and open builds that activity from the Intent. post and ride write ride records through
 * the app's own PHP paths. Tests that point URLs fields at a missing page put the old value back
 * in a finally block.
 */
package com.zalralio.wifycab;

import static com.zalralio.wifycab.HomeRun.await;
import static com.zalralio.wifycab.HomeRun.idle;
import static com.zalralio.wifycab.HomeRun.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalralio.wifycab.Activities.EditProfileActivity;
import com.zalralio.wifycab.Activities.LoginActivity;
import com.zalralio.wifycab.Activities.MainPageActivity;
import com.zalralio.wifycab.Activities.MainPageUser.PastRidesDriver.PastRideListModel;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.Activities.MainPageUser.URLs;
import com.zalralio.wifycab.Activities.OTPChangePassActivity;
import com.zalralio.wifycab.Activities.PastRideActivity;
import com.zalralio.wifycab.Activities.ReferAndEarnActivity;
import com.zalralio.wifycab.Backend.Utilities.CropImage.CropImage;
import com.zalralio.wifycab.Backend.Utilities.CustomSpinner;
import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import standin.server.StandInServer;

/** The drawer's items, each chosen from the home screen's drawer, on the rider's data in the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {
    /**
     * JUnit applies this rule around each test method, and each test gets a fresh instance of the
     * class.
     */
    @Rule public ServerRule server = new ServerRule();

    /** A registered rider, logged in at the station, whose profile is stored as a login stores it. */
    static Map<String, String> loggedIn(String name) {
        HomeRun.riderAtStation();
        Map<String, String> profile = new HashMap<>();
        // Lowercases the server's keys, so that "Name" is stored as "name"; the tests read
        // "state", "photo", "password" and "referral_code" from the profile in this form.
        for (Map.Entry<String, String> e : StandInServer.addRider(HomeRun.MOBILE, "secret1", name).entrySet())
            profile.put(e.getKey().toLowerCase(), e.getValue());
        // The returned map holds the same entries as the saved profile, which lets tests compare
        // LoadProfile against it.
        new StorageManager(RuntimeEnvironment.getApplication()).SaveProfile(profile);
        return profile;
    }

    /** Chooses the drawer item and returns what it started (null: nothing). */
    static Intent choose(Activity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Reads the started activity only after idle has run for 600 ms.
        idle(Duration.ofMillis(600));
        // getNextStartedActivity removes the Intent it returns; null means the item showed a
        // dialog or started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // Loads the class named in the Intent's component; the unchecked cast is only correct if
        // the caller's T matches that class. setup takes the activity through create, start and
        // resume.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    static MaterialDialog dialog() {
        // Throws ClassCastException if the latest dialog is not a MaterialDialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A form POST to the server stand-in, as the app (or the driver's app) sends it. */
    static String post(String path, String... keysAndValues) throws IOException {
        // Plain HTTP to the host in URLs.server, so the request goes wherever the app's requests
        // go.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + URLs.server + path).openConnection();
        c.setDoOutput(true);
        StringBuilder form = new StringBuilder();
        // Arguments come in key, value pairs and only values are URL-encoded: ("action",
        // "set_ride", "Distance", "5 km") becomes "action=set_ride&Distance=5+km". An odd number
        // of arguments throws at i + 1.
        for (int i = 0; i < keysAndValues.length; i += 2)
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=').append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        // Reading the response sends the request; a non-2xx status throws IOException from
        // getInputStream.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** A ride from the railway station to Chandmari, requested and then (done) taken by driver D101 and billed. */
    static String ride(String code, String mobile, String vehicle, String km, LocalDate date, boolean done) throws IOException {
        // Coordinates and time are fixed, and km has " km" appended, so "5" is sent as "5 km".
        post("/app/php/ride.php", "action", "set_ride", "Ride_ID", code, "User_Mobile", mobile, "Vehicle", vehicle,
                "Distance", km + " km", "From_Latitude", "26.1817", "From_Longitude", "91.7510", "To_Latitude", "26.1850",
                "To_Longitude", "91.7750", "Ride_Date", date.toString(), "Ride_Time", "14:05:00");
        // An unfinished ride returns its code, which the R4 setup below passes to cancel_ride.
        if (!done) return code;
        // The driver is written straight into StandInServer's record, so the bill request that
        // follows sees a taken ride.
        StandInServer.ride(code).put("Operator", "D101");
        post("/app/php/ride.php", "action", "get_bill_from_ride_code", "ride_code", code);
        // Returns the Gross_Amount string read from the ride record after billing, as used by the
        // total-amount checks.
        return StandInServer.ride(code).get("Gross_Amount");
    }

    /** Taps the view showing this text (a day of the range picker). */
    static boolean tap(View v, String text) {
        // Depth-first: only a clickable TextView whose text matches exactly is clicked, so "1"
        // never matches "10" or "21".
        if (v instanceof TextView && v.hasOnClickListeners() && ((TextView) v).getText().toString().equals(text))
            return v.performClick();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (tap(((ViewGroup) v).getChildAt(i), text)) return true;
        // Callers ignore this result, so a day that is not found only shows up as a failed
        // assertion later.
        return false;
    }

    @Test
    public void profileEditedWithACroppedPhotoIsUploadedAndComesBackAfterARestart() throws Exception {
        loggedIn("ASHA DAS");
        MainPageActivity home = startHome();
        // My Info opens a dialog and starts no activity, hence the null.
        assertNull(choose(home, R.id.nav_myinfo));
        View info = dialog().getCustomView();
        // The name is stored in upper case but shown in title case.
        assertEquals("Name : Asha Das", text(info, R.id.myinfo_name));
        assertEquals("Mobile : " + HomeRun.MOBILE, text(info, R.id.myinfo_mobile));
        assertEquals("No mail set, Set one...", text(info, R.id.myinfo_email));
        assertEquals("5.0", text(info, R.id.myinfo_ratingtext));
        info.findViewById(R.id.myinfo_edit).performClick();
        // The edit button finishes the home screen before it starts the editor.
        assertTrue(home.isFinishing());
        Activity edit = open(shadowOf(home).getNextStartedActivity());
        Spinner state = edit.findViewById(R.id.edit_profile_state);
        // Waits for the state list to fill; the search for Assam then starts at index 2, past
        // "Select state".
        ServerRule.waitFor(() -> state.getAdapter().getCount() > 2);
        assertEquals("Select state", state.getSelectedItem());
        int assam = 2;
        while (!state.getAdapter().getItem(assam).equals("Assam")) assam++;
        state.setSelection(assam);

        // the photo: the crop screen picks it from the gallery and crops it round, 256 x 256
        edit.findViewById(R.id.edit_profile_upload).performClick();
        ShadowActivity.IntentForResult toCrop = shadowOf(edit).getNextStartedActivityForResult();
        // The request code the editor sends with the crop screen; its result is routed back under
        // the same code below.
        assertEquals(203, toCrop.requestCode);
        Activity crop = open(toCrop.intent);
        ShadowActivity.IntentForResult chooser = shadowOf(crop).getNextStartedActivityForResult();
        // The crop screen starts a chooser whose wrapped Intent asks for content.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        File picked = new File(crop.getCacheDir(), "gallery.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // A blank 400 x 300 PNG; the 256 x 256 check below shows that the output size does not
            // follow the input size.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(crop).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop.findViewById(R.id.crop_image_done).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Robolectric does not pass results between separately built activities, so the crop
        // result is handed to the editor by hand.
        shadowOf(edit).receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Reads only the image dimensions and decodes no pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(CropImage.getActivityResult(shadowOf(crop).getResultIntent()).getUri().getPath(), size);
        assertEquals(256, size.outWidth);
        assertEquals(256, size.outHeight);

        ((TextView) edit.findViewById(R.id.edit_profile_name)).setText("Asha Devi");
        ((TextView) edit.findViewById(R.id.edit_profile_email)).setText("asha@example.com");
        ((TextView) edit.findViewById(R.id.edit_profile_city)).setText("Guwahati");
        edit.findViewById(R.id.edit_profile_savedetails).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        Map<String, String> atServer = StandInServer.rider(HomeRun.MOBILE);
        // The positive button turning into DISMISS marks the end of the save.
        ServerRule.waitFor(() -> dialog().getActionButton(DialogAction.POSITIVE).getText().toString().equals("DISMISS"));
        String photo = new StorageManager(edit).LoadProfile().get("photo");
        assertEquals("Asha Devi", atServer.get("Name"));
        // The photo name stored locally must equal the name the server saved, and a file must have
        // been uploaded under customer/ with that name.
        assertEquals(photo, atServer.get("Photo"));
        assertEquals("AS", atServer.get("State"));
        assertEquals("asha@example.com", atServer.get("Email"));
        assertTrue(StandInServer.upload("customer/" + photo).length > 0);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Dismissing the dialog sends the editor back to the main page.
        assertEquals(MainPageActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());

        // a restart: the drawer shows the new name and the uploaded photo from data/customer/
        home = startHome();
        assertEquals("Asha Devi", text(home, R.id.name_profile));
        ImageView photoView = home.findViewById(R.id.img_profile);
        // Waits until the drawer photo is a 256-wide bitmap, which is the cropped upload rather
        // than a placeholder.
        await(() -> photoView.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) photoView.getDrawable()).getBitmap().getWidth() == 256);
        choose(home, R.id.nav_myinfo);
        assertEquals("Email : asha@example.com", text(dialog().getCustomView(), R.id.myinfo_email));
    }

    @Test
    public void cropCancelledOrFailingAndAWrongEmailChangeNothing() throws Exception {
        Map<String, String> profile = loggedIn("ASHA DAS");
        Activity edit = open(new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class)
                .putExtra("profile_map", new HashMap<>(profile)));
        // Two rounds: a null pick stands for a cancelled chooser, and a missing file for a pick
        // that cannot be read.
        for (Uri picked : new Uri[]{null, Uri.fromFile(new File(edit.getCacheDir(), "gone.png"))}) {
            edit.findViewById(R.id.edit_profile_upload).performClick();
            ShadowActivity.IntentForResult toCrop = shadowOf(edit).getNextStartedActivityForResult();
            Activity crop = open(toCrop.intent);
            Intent chooser = shadowOf(crop).getNextStartedActivityForResult().intent;
            shadowOf(crop).receiveResult(chooser, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, new Intent().setData(picked));
            assertTrue(crop.isFinishing());
            // A cancel yields RESULT_CANCELED; an unreadable file yields result code 204, with an
            // IOException as its error.
            assertEquals(picked == null ? Activity.RESULT_CANCELED : 204, shadowOf(crop).getResultCode());
            if (picked != null) assertTrue(CropImage.getActivityResult(shadowOf(crop).getResultIntent()).getError() instanceof IOException);
            // Both results are fed to the editor, and the checks at the end show neither changed
            // the profile.
            shadowOf(edit).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        }
        TextView email = edit.findViewById(R.id.edit_profile_email);
        email.setText("asha@");
        edit.findViewById(R.id.edit_profile_savedetails).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The invalid email is replaced by the warning text, which is cleared again after 3
        // seconds.
        assertEquals("Invaild email", email.getText().toString());
        idle(Duration.ofSeconds(3));
        assertEquals("", email.getText().toString());
        assertEquals("ASHA DAS", StandInServer.rider(HomeRun.MOBILE).get("Name"));
        // The stored profile still equals the one saved at login.
        assertEquals(profile, new StorageManager(edit).LoadProfile());
    }

    @Test
    public void aSaveWhenTheStateListFailsKeepsTheStoredState() throws Exception {
        Map<String, String> profile = loggedIn("ASHA DAS");
        // The AS state reaches the editor only through the profile_map extra.
        profile.put("state", "AS");
        String states = URLs.state;
        // Reset right after open, so only the requests made while the editor is created see the
        // missing page.
        URLs.state = "php/no_state_list.php"; // the server has no such page
        Activity edit;
        try {
            edit = open(new Intent(RuntimeEnvironment.getApplication(), EditProfileActivity.class)
                    .putExtra("profile_map", new HashMap<>(profile)));
        } finally {
            URLs.state = states;
        }
        ((TextView) edit.findViewById(R.id.edit_profile_email)).setText("asha@example.com");
        edit.findViewById(R.id.edit_profile_savedetails).performClick();
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The state list never loaded, yet the stored state stays AS.
        assertEquals("AS", new StorageManager(edit).LoadProfile().get("state"));
        ServerRule.waitFor(() -> dialog().getActionButton(DialogAction.POSITIVE).getText().toString().equals("DISMISS"));
        assertEquals("AS", StandInServer.rider(HomeRun.MOBILE).get("State"));
    }

    @Test
    public void changePasswordSendsAnOtpAndOpensTheOtpScreen() throws Exception {
        loggedIn("ASHA DAS");
        MainPageActivity home = startHome();
        // Change password asks for confirmation first, so nothing is started yet.
        assertNull(choose(home, R.id.nav_change_password));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        // The OTP screen starts only after the OTP request returns.
        ServerRule.waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent otp = shadowOf(home).getNextStartedActivity();
        assertEquals(OTPChangePassActivity.class.getName(), otp.getComponent().getClassName());
        // The Intent carries the OTP the server issued for this mobile, along with the mobile and
        // the stored profile.
        assertEquals(StandInServer.otp(HomeRun.MOBILE), otp.getStringExtra("otp"));
        assertEquals(HomeRun.MOBILE, otp.getStringExtra("mobile"));
        assertEquals("secret1", ((Map<?, ?>) otp.getSerializableExtra("profile_map")).get("password"));
        assertTrue(home.isFinishing());
        // Opening the OTP screen checks that it starts with these extras.
        open(otp);
    }

    @Test
    public void pastRidesAreListedByPeriodWithTheirTotalAndShowTheirBillAndDriver() throws Exception {
        loggedIn("ASHA DAS");
        String me = HomeRun.MOBILE;
        // Today's total is the sum of the two billed amounts as floats; the assertions build the
        // expected text with "₹" plus Float.toString.
        float today = Float.valueOf(ride("R1", me, "MINI", "5", LocalDate.now(), true));
        today += Float.valueOf(ride("R2", me, "SEDAN", "8", LocalDate.now(), true));
        // Taken 100 days ago, so it counts only under Lifetime.
        ride("R3", me, "SUV", "3", LocalDate.now().minusDays(100), true);
        // R4 is cancelled without a driver; ride returns its code, which is passed as ride_code.
        post("/app/php/ride.php", "action", "cancel_ride", "ride_code", ride("R4", me, "MINI", "2", LocalDate.now().minusDays(100), false));
        // Belongs to another mobile, so it never appears in this rider's lists.
        ride("R5", "9864099999", "MINI", "4", LocalDate.now(), true);
        Activity past = open(choose(startHome(), R.id.nav_past_rides));
        ListView list = past.findViewById(R.id.past_ride_list_view);
        CustomSpinner filter = past.findViewById(R.id.past_ride_list_filter);
        ServerRule.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals("Today", text(past, R.id.past_ride_filter_view));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("₹" + today, text(past, R.id.past_ride_total_amount));

        // Index 4 is Lifetime, with four rows: R1, R2, R3 and the cancelled R4.
        filter.setSelection(4);
        idle(Duration.ofMillis(600));
        assertEquals("Lifetime", text(past, R.id.past_ride_filter_view));
        assertEquals(4, list.getAdapter().getCount());
        // The cancelled R4 adds nothing, so Lifetime is today's sum plus R3.
        float lifetime = today + Float.valueOf(StandInServer.ride("R3").get("Gross_Amount"));
        assertEquals("₹" + lifetime, text(past, R.id.past_ride_total_amount));

        // a custom range with no rides: the 1st and 2nd of last month
        View range = past.findViewById(R.id.past_ride_range_selector);
        // Index 5 is Custom, which shows the range picker.
        filter.setSelection(5);
        idle(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, past.findViewById(R.id.past_ride_range_selector_root).getVisibility());
        // "<" moves to last month, and the first and second taps set the start and end days.
        tap(range, "<");
        tap(range, "1");
        tap(range, "2");
        // An empty range shows "No rides." and a total of 0.0.
        assertEquals("No rides.", text(past, R.id.past_ride_loader_text));
        assertEquals("₹0.0", text(past, R.id.past_ride_total_amount));
        past.findViewById(R.id.past_ride_range_selector_ok).performClick();
        idle(Duration.ofMillis(600));
        assertEquals(View.GONE, past.findViewById(R.id.past_ride_range_selector_root).getVisibility());
        // choosing Custom again re-opens the picker: today alone
        filter.setSelection(5);
        idle(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, past.findViewById(R.id.past_ride_range_selector_root).getVisibility());
        String day = String.valueOf(LocalDate.now().getDayOfMonth());
        // ">" returns to this month, and tapping the same day twice makes a one-day range.
        tap(range, ">");
        tap(range, day);
        tap(range, day);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("₹" + today, text(past, R.id.past_ride_total_amount));

        // Row 0 of today's list is a ride with a driver, so its detail shows driver and bill.
        list.performItemClick(null, 0, 0);
        Activity detail = open(shadowOf(past).getNextStartedActivity());
        // The driver, the bill and the drop address load on their own, so all three are awaited
        // together.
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
        // The cancel notice is hidden for a completed ride.
        assertEquals(View.GONE, detail.findViewById(R.id.cancel_text).getVisibility());

        // the row of the ride no driver took, reused for a ride with its driver, shows that driver
        filter.setSelection(4);
        idle(Duration.ofMillis(600));
        // Finds the row of R4, the only listed ride with an empty operator.
        int none = 0;
        while (!((PastRideListModel) list.getAdapter().getItem(none)).getOperator().isEmpty()) none++;
        View row = list.getAdapter().getView(none, null, list);
        // Reuses R4's row for another ride (position 1 if R4 is at 0, else 0), so the operator
        // view must become visible again.
        list.getAdapter().getView(none == 0 ? 1 : 0, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.past_ride_list_item_operator).getVisibility());
    }

    @Test
    public void pastRidesSayWhenTheServerFails() throws Exception {
        loggedIn("ASHA DAS");
        String rides = URLs.ride;
        // Reset in finally so later tests get the real path even if an assertion fails.
        URLs.ride = "php/no_rides.php"; // the server has no such page
        try {
            Activity past = open(new Intent(RuntimeEnvironment.getApplication(), PastRideActivity.class).putExtra("mobile", HomeRun.MOBILE));
            ServerRule.waitFor(() -> text(past, R.id.past_ride_loader_text).equals("Server Error!"));
            // After the failure the loader is hidden and only its text remains.
            assertEquals(View.GONE, past.findViewById(R.id.past_ride_loader).getVisibility());
        } finally {
            URLs.ride = rides;
        }
    }

    @Test
    public void promotionsListTheRidersOffersOrSayThereAreNone() throws Exception {
        loggedIn("ASHA DAS");
        // FIRST50 has two uses left and TEN is a percentage; OTHER belongs to another mobile and
        // must not be listed.
        StandInServer.addPromotion(HomeRun.MOBILE, "FIRST50", "FIRST RIDE", "LumpSum", "50").put("Apply_Times_remain", "2");
        StandInServer.addPromotion(HomeRun.MOBILE, "TEN", "GENERAL", "Percentage", "10");
        StandInServer.addPromotion("9864099999", "OTHER", "GENERAL", "LumpSum", "20");
        MainPageActivity home = startHome();
        Activity promo = open(choose(home, R.id.nav_call_promo));
        ListView list = promo.findViewById(R.id.promo_list);
        ServerRule.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("First Ride discount", text(first, R.id.promo_list_item_title));
        assertEquals("Rs.50 on your next 2 rides", text(first, R.id.promo_list_item_amount_info));
        // The expected expiry is 30 days from today; java.sql.Date.valueOf turns the LocalDate
        // into a Date for the format.
        String expiry = new SimpleDateFormat("dd MMM yyyy").format(java.sql.Date.valueOf(LocalDate.now().plusDays(30)));
        assertEquals("Expires on " + expiry, text(first, R.id.promo_list_item_validity_info));
        // A percentage offer without a use count reads as one next ride.
        assertEquals("10% on your next ride", text(list.getAdapter().getView(1, null, list), R.id.promo_list_item_amount_info));

        // Clearing every promotion and opening the page again must show the empty view instead of
        // the list.
        StandInServer.promotions().clear();
        Activity none = open(choose(home, R.id.nav_call_promo));
        ServerRule.waitFor(() -> none.findViewById(R.id.promo_no_discount).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.promo_list).getVisibility());
    }

    @Test
    public void referAndEarnSharesTheCodeInAShortLink() throws Exception {
        // The referral code comes from the stored profile.
        String code = loggedIn("ASHA DAS").get("referral_code");
        Activity refer = open(choose(startHome(), R.id.nav_call_refer));
        assertEquals(code, text(refer, R.id.referral_code_text));
        refer.findViewById(R.id.referral_code_button_overlay).performClick();
        // The short link is made asynchronously, so the test waits for the chooser to start.
        ServerRule.waitFor(() -> shadowOf(refer).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // (?s) lets ".*" cross newlines, so the share text only needs a line holding the short
        // link, whose last segment is 17 word characters.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*\nhttps://rides\\.example/\\w{17}\n.*"));
    }

    @Test
    public void referAndEarnStopsItsPulseWhenLeft() throws Exception {
        loggedIn("ASHA DAS");
        // Keeps the pulse from drawing frames except as the clock moves.
        ShadowChoreographer.setPaused(true); // frames only as the clock moves
        ActivityController<ReferAndEarnActivity> refer = Robolectric.buildActivity(ReferAndEarnActivity.class).setup();
        View pulse = refer.get().findViewById(R.id.referral_code_button_overlay);
        refer.pause().stop().destroy();
        float scale = pulse.getScaleX();
        idle(Duration.ofMillis(300));
        // An unchanged scale after 300 ms shows the animation stopped once the activity was
        // destroyed.
        assertEquals(scale, pulse.getScaleX(), 0f);
    }

    @Test
    public void aboutPagesContactDialogAndRateUs() throws Exception {
        loggedIn("ASHA DAS");
        MainPageActivity home = startHome();
        Activity about = open(choose(home, R.id.nav_about));
        assertEquals("1.0", text(about, R.id.about_version_code));
        WebView web = about.findViewById(R.id.about_web_view);
        View appBar = about.findViewById(R.id.app_bar_main);
        int[] buttons = {R.id.about_terms_of_service, R.id.about_privacy_policy, R.id.about_softare_license};
        String[] pages = {URLs.terms_conditions, URLs.privacy_policy, URLs.software_license};
        // Each button loads its page in the web view and hides the app bar, and back restores the
        // page instead of leaving.
        for (int i = 0; i < 3; i++) {
            about.findViewById(buttons[i]).performClick();
            assertEquals(View.VISIBLE, web.getVisibility());
            assertEquals(View.GONE, appBar.getVisibility());
            assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
            about.onBackPressed();
            assertEquals(View.GONE, web.getVisibility());
            assertEquals(View.VISIBLE, appBar.getVisibility());
        }
        // With no page open, back finishes the about screen.
        about.onBackPressed();
        assertTrue(about.isFinishing());

        // Contact opens a dialog holding a web view rather than starting an activity.
        assertNull(choose(home, R.id.nav_call_admin));
        WebView contact = dialog().getCustomView().findViewById(R.id.about_us_webview);
        assertEquals(URLs.about_us, shadowOf(contact).getLastLoadedUrl());

        // Rate us starts ACTION_VIEW on a market URI for the app's package.
        Intent rate = choose(home, R.id.nav_rate_us);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.zalralio.wifycab", rate.getDataString());
    }

    @Test
    public void logoutClearsTheStorageAndOpensTheLoginScreen() throws Exception {
        loggedIn("ASHA DAS");
        StorageManager storage = new StorageManager(RuntimeEnvironment.getApplication());
        MainPageActivity home = startHome();
        assertTrue(storage.CheckLogin());
        assertNull(choose(home, R.id.nav_logout));
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(home.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Logout clears the login flag and empties the stored profile.
        assertFalse(storage.CheckLogin());
        assertTrue(storage.LoadProfile().isEmpty());
    }
}
