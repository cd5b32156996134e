/*
 * Drives the app's start under Robolectric against the server, which ServerRule resets before each
 * test. Helpers seed a logged-in rider in both the server and the app's storage, set the device's
 * location permission, providers and fix, and wait for a newer dialog; the tests open activities
 * with LoginTest's open and follow each started activity with next. Each test walks one branch of
 * the splash chain: login to home with a refused self-referral, a token resent after a failed
 * upload, the three version replies, and the no-network, permission and location-off paths.
 */
package com.zalralio.wifycab;

import static com.zalralio.wifycab.LoginTest.next;
import static com.zalralio.wifycab.LoginTest.open;
import static com.zalralio.wifycab.LoginTest.referLink;
import static com.zalralio.wifycab.LoginTest.storage;
import static com.zalralio.wifycab.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.zalralio.wifycab.Activities.AppShutDownActivity;
import com.zalralio.wifycab.Activities.LoginActivity;
import com.zalralio.wifycab.Activities.MainPageActivity;
import com.zalralio.wifycab.Activities.SplashScreenActivity;
import com.zalralio.wifycab.Activities.MainPageUser.Location.Components.LocationOnOff;
import com.zalralio.wifycab.Backend.StaticVariables;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import standin.server.StandInServer;

/** Job 1 (the start, through the splash chain) and job 19 (the shutdown screen). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule public ServerRule server = new ServerRule();

    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    Application app = RuntimeEnvironment.getApplication();

    /** A rider logged in on this device, which has the permission and a fix in Paltan Bazaar. */
    Map<String, String> loggedInRider(boolean permission, boolean locationOn) {
        // The returned map is the one the server keeps, so later asserts on it see what the app
        // sent; keys are lower-cased for the local profile, so Firebase_Token becomes
        // firebase_token.
        Map<String, String> rider = StandInServer.addRider("9876500011", "Secret1", "Asha");
        HashMap<String, String> profile = new HashMap<>();
        for (Map.Entry<String, String> e : rider.entrySet()) profile.put(e.getKey().toLowerCase(), e.getValue());
        storage().SaveProfile(profile);
        storage().LoggedIn();
        device(permission, locationOn);
        return rider;
    }

    static void device(boolean permission, boolean locationOn) {
        Application app = RuntimeEnvironment.getApplication();
        // Only grants; false leaves the permission as it was.
        if (permission) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Both providers follow the one flag, so the app sees location either wholly on or wholly
        // off.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, locationOn);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, locationOn);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(26.1800);
        fix.setLongitude(91.7530);
        fix.setAccuracy(5f);
        // A current time and 5 m accuracy keep the fix recent and precise; its latitude is what
        // the first test reads back as PICK_LAT 26.18.
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
    }

    static MaterialDialog newDialog(MaterialDialog before) throws InterruptedException {
        // Compared by identity: pass the dialog seen last, or null for the first, so an older
        // dialog still showing is not taken as the new one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsLoginWhenLoggedOutAndRunsTheSplashChainToHomeWhenLoggedIn() throws Exception {
        // Logged out: the login screen stays, shows the phone field, starts nothing and records no
        // referrer.
        LoginActivity login = open(LoginActivity.class, new Intent());
        assertNotNull(login.findViewById(R.id.etPhone));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", storage().getReferredBy());

        // opened by the rider's own invitation link: the server refuses the code
        Map<String, String> rider = loggedInRider(true, true);
        // A referral link carrying the rider's own code; as the rider is logged in, login passes
        // straight on to the splash.
        login = open(LoginActivity.class, referLink(rider.get("Referral_Code")));
        SplashScreenActivity splash = open(SplashScreenActivity.class, next(login, SplashScreenActivity.class));
        next(splash, MainPageActivity.class);
        assertTrue(splash.isFinishing());
        // Pick-up point and place follow from the fix set in device.
        assertEquals(26.18, StaticVariables.PICK_LAT, 1e-9);
        assertEquals("Paltan Bazaar, Guwahati, Assam 781008", StaticVariables.CURR_PLACE);
        assertEquals(StaticVariables.CURR_PLACE, StaticVariables.PICK_PLACE);
        assertTrue(app.getSharedPreferences("firebase_messaging", 0).getStringSet("topics", null).contains("rider"));
        // The token reaches both the server's record and the local profile, while the refused code
        // leaves Referred_By empty in both.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, rider.get("Firebase_Token"));
        assertEquals(token, storage().LoadProfile().get("firebase_token"));
        assertEquals("", rider.get("Referred_By"));
        assertEquals("", storage().LoadProfile().get("referred_by"));
    }

    @Test
    public void aTokenTheServerFailedToTakeIsSentAgainOnTheNextStart() throws Exception {
        Map<String, String> rider = loggedInRider(true, true);
        // With the rider gone from the server, the token upload on this start fails, yet the start
        // still reaches home.
        StandInServer.riders().remove("9876500011");
        next(open(SplashScreenActivity.class, new Intent()), MainPageActivity.class);
        // The same map goes back, so the next start's upload lands in the map held here.
        StandInServer.riders().put("9876500011", rider);
        next(open(SplashScreenActivity.class, new Intent()), MainPageActivity.class);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), rider.get("Firebase_Token"));
    }

    @Test
    public void versionCheckHeavyStopsLightMayBeDismissedShutdownShowsOnlyTheShutdownScreen() throws Exception {
        loggedInRider(true, true);
        // Version 2 marked Heavy: the dialog cannot be cancelled and its neutral button ends the
        // splash without starting anything.
        StandInServer.setVersion("2", "Heavy", null);
        SplashScreenActivity splash = open(SplashScreenActivity.class, new Intent());
        MaterialDialog heavy = newDialog(null);
        assertEquals("GO TO PLAYSTORE", heavy.getActionButton(DialogAction.POSITIVE).getText().toString());
        assertFalse(shadowOf(heavy).isCancelable());
        heavy.getActionButton(DialogAction.NEUTRAL).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A light update only informs: DISMISS goes on to home.
        StandInServer.setVersion("2", "Light", null);
        splash = open(SplashScreenActivity.class, new Intent());
        MaterialDialog light = newDialog(heavy);
        assertEquals("DISMISS", light.getActionButton(DialogAction.NEUTRAL).getText().toString());
        light.getActionButton(DialogAction.NEUTRAL).performClick();
        next(splash, MainPageActivity.class);
        // back or an outside tap dismisses it too
        splash = open(SplashScreenActivity.class, new Intent());
        newDialog(light).cancel();
        next(splash, MainPageActivity.class);

        // With the third argument set, the splash goes to the shutdown screen and finishes.
        StandInServer.setVersion("1", "Light", "1");
        splash = open(SplashScreenActivity.class, new Intent());
        next(splash, AppShutDownActivity.class);
        assertTrue(splash.isFinishing());
        // Half a second of real time and one more looper pass let any delayed start run, so the
        // null check shows none followed.
        Thread.sleep(500);
        waitFor(() -> true);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(splash.getString(R.string.login_splash_report), text(splash, R.id.splash_report));
    }

    @Test
    public void startStopsOnNoNetworkAsksForThePermissionAndOffersLocationOnWhenRefused() throws Exception {
        loggedInRider(false, false);
        // The network info is kept before it is cleared, to put the connection back later in this
        // test.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashScreenActivity splash = open(SplashScreenActivity.class, new Intent());
        // With no network the splash shows a RESTART APP dialog, whose button starts the splash
        // again.
        MaterialDialog error = newDialog(null);
        assertEquals("RESTART APP", error.getActionButton(DialogAction.POSITIVE).getText().toString());
        error.getActionButton(DialogAction.POSITIVE).performClick();
        next(splash, SplashScreenActivity.class);

        shadowOf(cm).setActiveNetworkInfo(online);
        SplashScreenActivity asking = open(SplashScreenActivity.class, new Intent());
        // Robolectric shows no system prompt, so the test reads the request, code 13, and calls
        // onRequestPermissionsResult itself.
        waitFor(() -> shadowOf(asking).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertEquals(13, request.requestCode);
        asking.onRequestPermissionsResult(13, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A refusal brings a GRANT PERMISSION dialog; error is passed so the earlier network
        // dialog is not taken for it.
        MaterialDialog refused = newDialog(error);
        assertEquals("GRANT PERMISSION", refused.getActionButton(DialogAction.POSITIVE).getText().toString());

        // Granted in the shadow first, so a permission check made by the app agrees with the grant
        // passed in the result.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        asking.onRequestPermissionsResult(13, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Location is off, so the app starts an activity for result with code 199; cancelling it
        // leads to LocationOnOff, whose button starts the splash again.
        waitFor(() -> shadowOf(asking).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult settings = shadowOf(asking).getNextStartedActivityForResult();
        assertEquals(199, settings.requestCode);
        shadowOf(asking).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        LocationOnOff off = open(LocationOnOff.class, next(asking, LocationOnOff.class));
        off.findViewById(R.id.location_off_button).performClick();
        next(off, SplashScreenActivity.class);
    }
}
