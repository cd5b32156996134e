/*
 * Static helpers shared by the home-screen tests. riderAtStation seeds the server record, local
 * storage, the location shadow and StaticVariables; it has to run before startHome, because the
 * activity reads them during setup. moveRider feeds GPS fixes, driversOnline replaces the
 * DRIVERS_ONLINE node, and idle and await advance the main looper's clock so the app's handlers
 * run. The remaining helpers read the map, database nodes, dialogs and views once the looper has
 * run.
 */
package com.zalralio.wifycab;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalralio.wifycab.Activities.MainPageActivity;
import com.zalralio.wifycab.Activities.MainPageUser.States;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.Backend.StaticVariables;
import com.zalralio.wifycab.Backend.Utilities.CustomMapFragment;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** Shared steps of the home screen tests: a logged-in rider, the driver app's writes, the map. */
final class HomeRun {
    /**
     * The same mobile is used for the server record and the stored profile.
     */
    static final String MOBILE = "9876543210";
    /** A seeded MINI driver's mobile. */
    static final String DRIVER = "9876500001";
    /**
     * Fixed positions, used as rider fixes, pickups and drops, and driver locations.
     */
    static final LatLng STATION = new LatLng(26.1817, 91.7510), PALTAN = new LatLng(26.1800, 91.7530),
            DISPUR = new LatLng(26.1430, 91.7890), KHANAPARA = new LatLng(26.1200, 91.8200),
            SHILLONG = new LatLng(25.5788, 91.8933);

    private HomeRun() {
    }

    /** A rider logged in and standing at the station, as the splash screen leaves the app. */
    static void riderAtStation() {
        Application app = RuntimeEnvironment.getApplication();
        Map<String, String> server = StandInServer.addRider(MOBILE, "secret1", "ASHA DAS");
        Map<String, String> profile = new HashMap<>();
        // Every profile key is first set to an empty string, so the saved profile has no missing
        // or null values.
        for (String k : new String[]{"mobile", "name", "password", "email", "country", "state", "city", "zip",
                "referral_code", "referred_by", "rating", "firebase_token", "rider_group", "photo"})
            profile.put(k, "");
        profile.put("mobile", MOBILE);
        // The name and rating come from the server's record, whose keys are capitalised ("Name",
        // "Rating").
        profile.put("name", server.get("Name"));
        profile.put("rating", server.get("Rating"));
        StorageManager storage = new StorageManager(app);
        storage.SaveProfile(profile);
        storage.LoggedIn();
        storage.setRideState(States.idle);
        // The permission and the enabled GPS provider are set before any fix or screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        moveRider(STATION);
        // The current place and the pickup are set directly to the same values as the fix, so they
        // hold from the first frame, and the drop is cleared.
        StaticVariables.CURR_LAT = StaticVariables.PICK_LAT = STATION.latitude;
        StaticVariables.CURR_LONG = StaticVariables.PICK_LONG = STATION.longitude;
        StaticVariables.CURR_PLACE = StaticVariables.PICK_PLACE = "Station Road, Paltan Bazaar, Guwahati, Assam 781001";
        setDrop(null, "");
    }

    static void setDrop(LatLng drop, String place) {
        // A null drop is stored as 0.0 for both coordinates.
        StaticVariables.DROP_LAT = drop == null ? 0.0 : drop.latitude;
        StaticVariables.DROP_LONG = drop == null ? 0.0 : drop.longitude;
        StaticVariables.DROP_PLACE = place;
    }

    static void moveRider(LatLng at) {
        // Each fix has 5 m accuracy and is stamped with both the wall clock and the Robolectric
        // elapsed-realtime clock, so it looks fresh by either measure.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(at.latitude);
        fix.setLongitude(at.longitude);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
    }

    static MainPageActivity startHome() throws InterruptedException {
        // setup() runs create, start and resume; the 2 s idle then runs the work the screen
        // posted.
        MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        idle(Duration.ofSeconds(2));
        return home;
    }

    /** Runs the main looper, 50 ms of its clock at a time, until the condition holds (10 s at most). */
    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The 10 s deadline is wall-clock time. Each round moves the looper clock 50 ms and sleeps
        // 10 ms of real time, so callbacks from other threads can be posted to the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not reached in 10 s");
            idle(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    static void idle(Duration time) {
        // Advances the main looper's clock by the given time and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    static GoogleMap map(Activity home) {
        // The fragment must be a CustomMapFragment, or the cast throws.
        CustomMapFragment fragment = (CustomMapFragment) home.getFragmentManager().findFragmentById(R.id.main_page_map);
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(m -> map[0] = m);
        // The getMapAsync callback runs only when the looper is idled; if the map is not ready by
        // then, null is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    static void tapMap(Activity home, LatLng at) {
        // The LatLng is projected to a screen point, and a down and an up 50 ms apart are sent to
        // the map fragment's view at that point. The 500 ms idle lets the app handle the tap.
        Point p = map(home).getProjection().toScreenLocation(at);
        View view = home.getFragmentManager().findFragmentById(R.id.main_page_map).getView();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        idle(Duration.ofMillis(500));
    }

    static DatabaseReference node(String path) {
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        // Each "/"-separated segment becomes one child step, so "A/B" gives
        // root.child("A").child("B").
        for (String part : path.split("/")) ref = ref.child(part);
        return ref;
    }

    /** The driver apps' heartbeats, in one write under DRIVERS_ONLINE: type, mobile, position, ... */
    static void driversOnline(Object... typeMobileAt) {
        // The arguments come in triples of type, mobile and LatLng; a count that is not a multiple
        // of 3 throws ArrayIndexOutOfBoundsException, and a wrong type throws ClassCastException.
        // ("MINI", "9876500001", PALTAN) is written as DRIVERS_ONLINE/MINI/9876500001 with
        // LAST_LATITUDE "26.18".
        Map<String, Object> online = new HashMap<>();
        for (int i = 0; i < typeMobileAt.length; i += 3) {
            LatLng at = (LatLng) typeMobileAt[i + 2];
            Map<String, Object> d = new HashMap<>();
            d.put("LAST_LATITUDE", String.valueOf(at.latitude));
            d.put("LAST_LONGITUDE", String.valueOf(at.longitude));
            // LAST_ACTIVE_TIME is the current time in the default time zone, so every driver
            // written here counts as just active.
            d.put("LAST_ACTIVE_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            @SuppressWarnings("unchecked")
            Map<String, Object> type = (Map<String, Object>) online.computeIfAbsent((String) typeMobileAt[i], k -> new HashMap<>());
            type.put((String) typeMobileAt[i + 1], d);
        }
        // setValue replaces the whole node, so drivers left out of this call are removed.
        node("DRIVERS_ONLINE").setValue(online);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The driver feed is read at most once in 4 s (the first snapshot only starts that clock). */
    /** Pickup at the station, drop at Dispur, a MINI close by and chosen. */
    static MainPageActivity homeWithMini() throws Exception {
        MainPageActivity home = startHome();
        // The route polyline is awaited first, so the car choice is made only after the route has
        // been drawn.
        await(() -> !map(home).getPolylines().isEmpty());
        waitForDriverFeed();
        driversOnline("MINI", DRIVER, PALTAN);
        idle(Duration.ofSeconds(1));
        ((ViewGroup) home.findViewById(R.id.main_page_vehicles_ll)).getChildAt(0).performClick();
        return home;
    }

    static void waitForDriverFeed() throws InterruptedException {
        // This sleeps the test thread, not the looper clock, 100 ms past the 4 s window.
        Thread.sleep(4100);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> read(String path) throws InterruptedException {
        Object[] value = {null};
        boolean[] done = {false};
        // A single-value listener either delivers the node once or reports cancellation; await
        // keeps the looper running until one of them fires.
        node(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                done[0] = true;
            }
        });
        await(() -> done[0]);
        // Returns null when the node is empty or the read was cancelled; a value that is not a Map
        // fails with ClassCastException at the caller.
        return (Map<String, Object>) value[0];
    }

    /** Every text of the dialog shown last. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Gives "" when no dialog was shown or the last one is closed.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    private static String texts(View v) {
        // Walks depth first; every TextView, including buttons, adds its text and a newline, so
        // "Title" and "OK" give "Title\nOK\n".
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    static String text(Activity a, int id) {
        // Throws if the view is missing or is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static boolean shown(Activity a, int id) {
        // Only the view's own visibility is checked; a hidden parent still counts as shown.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
