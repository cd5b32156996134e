/*
 * Runs the app's startup sequence behind a splash screen before opening the main page. A version
 * check runs first. Unless a mandatory update is found, it checks connectivity and fine-location
 * permission, takes one location fix and turns it into an address in StaticVariables, and
 * subscribes to Firebase messaging. It then syncs the messaging token with the stored profile,
 * applies any referral code and launches MainPageActivity on a fresh task. Each step calls the
 * next one from its callback. Network failures and refused requirements end in dialogs that offer
 * to restart, retry or exit. Two Handlers control the short-lived hint text shown under the
 * splash.
 */
package com.zalralio.wifycab.Activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalralio.wifycab.Activities.MainPageUser.Connector;
import com.zalralio.wifycab.Activities.MainPageUser.Location.Components.LocationFetcher;
import com.zalralio.wifycab.Activities.MainPageUser.Location.Components.LocationOnOff;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.Backend.AppVersionChecker;
import com.zalralio.wifycab.Backend.ConnectionUtils.ConnectionDetector;
import com.zalralio.wifycab.Backend.GoogleLocation.GoogleCoordinateFetcher;
import com.zalralio.wifycab.Backend.Referrer.ReferByInit;
import com.zalralio.wifycab.Backend.StaticVariables;
import com.zalralio.wifycab.R;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Map;

/**
 * Fields bound in startInitialization (the views and the connector) stay null until the version
 * check lets startup continue, so nothing earlier in the chain may touch them.
 */
public class SplashScreenActivity extends AppCompatActivity {

    RelativeLayout splash, splashFrame;
    private TextView splashReport;
    private TextView splashInfo;
    ImageView splashRevealHelper;
    LocationFetcher locationFetcher;
    Connector connector;

    /**
     * Request code that ties requestLocationPermission to the matching branch in
     * onRequestPermissionsResult.
     */
    final int LOCATION_PERMISSION_CODE = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);

        // Only the layout is inflated here; view lookup and the rest of startup wait for the
        // version check's callback.
        checkVersion();
    }


    /**
     * Stays empty until subscribeToMessageEvent replaces it with the Firebase token, which can be
     * null if Firebase has not generated one yet.
     */
    String token = "";
    /**
     * Both Handlers are created while the activity is constructed on the main thread, so their
     * runnables run on the UI thread and may change views directly.
     */
    Handler infoHandler = new Handler();
    Handler slowNoticeHandler = new Handler();
    StorageManager manager;
    AppVersionChecker appVersionChecker;

    private void checkVersion() {
        appVersionChecker = new AppVersionChecker(SplashScreenActivity.this);
        // Of the four outcomes, only a heavy version stops startup; a failed check goes on exactly
        // like "no new version".
        appVersionChecker.checkVersion(new AppVersionChecker.OnVersionCheckListener() {
            @Override
            public void onNoNewVersionFound() {

                startInitialization();
            }

            @Override
            public void onHeavyVersionFound() {

                // A mandatory update: the only choices are opening the store listing or closing
                // the app, so startInitialization is never reached on this path.
                MaterialStyledDialog msd = showMessage("New version found", "Please update to proceed...", "GO TO PLAYSTORE", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        final String appPackageName = getPackageName(); // package name of the app
                        try {
                            // The market: URI is handled by the Play Store app; when no activity
                            // can open it, the catch falls back to the web listing.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        finish();
                    }
                }, "CLOSE APP", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        finish();
                    }
                }, null, null);
                // Without these, Back or an outside tap would close the dialog and leave a blank
                // splash with no way forward.
                msd.setCancelable(false);
                msd.setCanceledOnTouchOutside(false);
            }

            @Override
            public void onLightVersionFound() {

                // An optional update: the store button leaves the app, and dismissing lets startup
                // go on.
                MaterialStyledDialog msd = showMessage("New Version found", "Please update to latest version...", "GO TO PLAYSTORE", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        final String appPackageName = getPackageName(); // package name of the app
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                        }
                        finish();
                    }
                }, "DISMISS", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        startInitialization();
                        dialog.dismiss();
                    }
                }, null, null);
                // Back or an outside tap dismisses it the same way.
                msd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        startInitialization();
                    }
                });
            }

            @Override
            public void onError(String msg) {
                startInitialization();
            }
        });
    }

    /**
     * Must run after setContentView, since it looks up the splash views that later steps write
     * status text into, and it must run once per screen so the delayed notice is not posted twice.
     */
    private void startInitialization() {
        connector = new Connector(this);
        splashReport = (TextView) findViewById(R.id.splash_report);


        splashInfo = (TextView) findViewById(R.id.splash_info);

        splash = (RelativeLayout) findViewById(R.id.splash);
        splashFrame = (RelativeLayout) findViewById(R.id.splash_frame);
        splashRevealHelper = (ImageView) findViewById(R.id.splash_reveal_helper);

        // A tap on the splash fades in a waiting hint for 3 seconds. For example, a tap at 0 ms
        // schedules the hide for 3000 ms; a second tap at 2000 ms cancels that hide and schedules
        // a new one for 5000 ms.
        splash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                splashInfo.setAlpha(0f);
                splashInfo.animate()
                        .alpha(1f)
                        .setDuration(500);
                splashInfo.setText("Please wait while your current location is being fetched...");
                // Clears this handler's pending hide, so repeated taps restart the 3 second
                // window. Messages posted on slowNoticeHandler belong to a different Handler and are not removed.
                infoHandler.removeCallbacksAndMessages(null);
                infoHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        splashInfo.setText("");
                        splashInfo.setAlpha(0f);
                    }
                }, 3000);
            }
        });

        // Shown once, 10 seconds after initialization starts, whatever step the chain has reached.
        // It is cancelled only when the screen is destroyed.
        slowNoticeHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resetting alpha to 0 before animating makes the text fade in from invisible even
                // when a tap hint is already showing.
                splashInfo.setAlpha(0f);
                splashInfo.animate()
                        .alpha(1f)
                        .setDuration(500);
                splashInfo.setText("Connection is taking longer than usual...");
            }
        }, 10000);

        initialize();
    }

    /**
     * One location fix is taken. It sets both the current and the pickup coordinates, so pickup
     * defaults to where the rider is standing.
     */
    private void getOneShotLocation() {
        splashReport.setText("Getting Location Coordinates...");
        locationFetcher = new LocationFetcher(this);
        locationFetcher.getLocation(true, new LocationFetcher.GetLocation() {
            @Override
            public void onLocationChanged(Double latitude, Double longitude, float accuracy) {
                StaticVariables.CURR_LAT = latitude;
                StaticVariables.CURR_LONG = longitude;
                StaticVariables.PICK_LAT = latitude;
                StaticVariables.PICK_LONG = longitude;

                // getPlaceDetails reads the coordinates back from StaticVariables, so the
                // assignments above must come first.
                getPlaceDetails();

            }
        });

    }

    /**
     * Only the success callback is handled. If the fetcher never reports a place, the chain stops
     * here and the splash stays up with the 10-second notice.
     */
    private void getPlaceDetails() {
        GoogleCoordinateFetcher fetcher = new GoogleCoordinateFetcher(this);
        fetcher.getAddress(StaticVariables.CURR_LAT, StaticVariables.CURR_LONG, new GoogleCoordinateFetcher.PlaceInterface() {
            @Override
            public void onPlaceAvailable(String place) {
                StaticVariables.CURR_PLACE = place;
                StaticVariables.PICK_PLACE = place;
                splashReport.setText("Getting you in...");

                subscribeToMessageEvent();
            }
        });
    }

    private void subscribeToMessageEvent() {
        // The device joins the "rider" topic before the token is read, so topic messages do not
        // depend on the profile update that follows.
        FirebaseMessaging.getInstance().subscribeToTopic("rider");

        token = FirebaseInstanceId.getInstance().getToken();
        splashReport.setText("Getting you in...");
        getProfileData();
    }

    /**
     * Sends the token only when it changed. With no stored token it sends; with a stored token
     * equal to the current one, ignoring case, it skips straight to the referral check; otherwise
     * it sends. A null current token never equals a stored one, because equalsIgnoreCase(null)
     * returns false.
     */
    private void getProfileData() {
        manager = new StorageManager(this);
        Map profileMap = manager.LoadProfile();

        Log.e("size of profilemap", "profilemap size " + profileMap.size());

        // The previous token is read before the map is overwritten below, so the comparison sees
        // the old value rather than the new one.
        String storedToken = (String) profileMap.get("firebase_token");


        // The new token is saved locally for updateProfileData to send. A failed update removes
        // it again, so the next start sends it once more.
        profileMap.put("firebase_token", token);
        manager.SaveProfile(profileMap);

        if (storedToken == null) {
            updateProfileData();
        } else if (storedToken.equalsIgnoreCase(token)) {
            checkReferer();
        } else {
            updateProfileData();
        }

    }

    /**
     * A rejected update still lets the rider in, while a network error stops at the error dialog.
     * Both drop the saved token so the next start sees a mismatch and sends it again.
     */
    private void updateProfileData() {
        connector.updateProfileData(new Connector.OnUpdateProfileListener() {
            @Override
            public void onUpdateSuccess(boolean value) {
                checkReferer();
            }

            @Override
            public void onUpdateFailure() {
                forgetUnsentToken();
                checkReferer();
            }

            @Override
            public void onVolleyError(String msg) {
                forgetUnsentToken();
                showErrorMessage(msg);
            }
        });
    }

    /** The server did not take the new token, so it leaves the stored profile to be sent again. */
    private void forgetUnsentToken() {
        // The profile is loaded again instead of reusing the earlier map, so only the token key is
        // removed from whatever is saved now.
        Map profileMap = manager.LoadProfile();
        profileMap.remove("firebase_token");
        manager.SaveProfile(profileMap);
    }

    /**
     * Applies any referral code. Only a finished check opens the home screen; a network error
     * shows the restart or exit dialog.
     */
    private void checkReferer() {
        new ReferByInit(this).applyReferCode(new ReferByInit.OnReferCheckListener() {
            @Override
            public void onReferCheckFinished() {
                startHomeScreen();

            }

            @Override
            public void onVolleyError(String message) {
                showErrorMessage(message);
            }
        });

    }

    private void startHomeScreen() {
        launchHomeScreen();
    }

    private void launchHomeScreen() {
        Intent intent = new Intent(this, MainPageActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back on the main page cannot return
        // to this splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    /*////////////////////////////INITIALIZATION OF APP//////////////////////////////////*/

    private void initialize() {
        // Connectivity is checked once. Without it no further step runs, and the error dialog's
        // restart button is the only way to try again.
        if (isConnectionAvailable()) {

            if (isLocationPermissionAvailable()) {
                startActions();
            } else {
                // The outcome arrives asynchronously in onRequestPermissionsResult, which
                // continues the chain.
                requestLocationPermission();
            }
        } else {
            showErrorMessage("No Internet Connection found....Make sure the device is connected to the internet and try again...");
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // The permission is checked again instead of reading grantResults, so an empty result
        // array, such as from an interrupted request, counts as a denial. Denial offers a new
        // request or exit; the neutral button is left unset.
        if (requestCode == LOCATION_PERMISSION_CODE) {
            if (isLocationPermissionAvailable()) {
                startActions();
            } else {
                showMessage("Permission required!", "Please grant location permission to start the application", "GRANT PERMISSION", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        requestLocationPermission();
                    }
                }, null, null, "EXIT APP", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled location-settings prompt hands control to LocationOnOff. Any other result,
        // including other request codes, starts another location fix.
        if (resultCode == RESULT_CANCELED && requestCode == LocationFetcher.REQUEST_CHECK_SETTINGS) {

            finish();
            startActivity(new Intent(this, LocationOnOff.class));

        } else {
            getOneShotLocation();
        }
    }

    /**
     * The single entry point once connectivity and permission are confirmed.
     */
    private void startActions() {
        getOneShotLocation();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Drops the pending slow-connection notice so it cannot run after the screen is gone.
        slowNoticeHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private boolean isConnectionAvailable() {
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        return cd.isConnectingToInternet();
    }

    /**
     * A null message falls back to "Something went wrong". Restart finishes this instance and
     * starts a new one, which repeats the whole sequence from the version check.
     */
    private void showErrorMessage(String message) {
        Log.e("gps", "something is wrong on the way");
        showMessage("Error!", (message==null)?"Something went wrong":message, "RESTART APP", new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
                startActivity(new Intent(SplashScreenActivity.this, SplashScreenActivity.class));
            }
        }, "EXIT APP", new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                finish();
            }
        }, null, null);
    }

    /*check permissions*/

    private boolean isLocationPermissionAvailable() {
        // Only fine location is checked and requested; coarse permission alone does not let
        // startup continue.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;

    }

    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CODE);
    }

    /**
     * Builds and shows a header-style dialog with up to three buttons; callers pass null text and
     * callbacks for the buttons they do not use. The shown dialog is returned so callers can
     * change its cancel behaviour afterwards.
     */
    public MaterialStyledDialog showMessage(String title, String description, String
            positiveText, MaterialDialog.SingleButtonCallback positiveCallback, String neutralText,
                                            MaterialDialog.SingleButtonCallback neutralCallback, String negativeText,
                                            MaterialDialog.SingleButtonCallback negativeCallback) {

        MaterialStyledDialog.Builder wifyDialog;
        wifyDialog = new MaterialStyledDialog.Builder(this)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.mipmap.ic_launcher)
                .withDialogAnimation(true, Duration.FAST)
                .setTitle(title)
                .setDescription(description)
                .setHeaderDrawable(R.drawable.dialog_background)
                .onPositive(positiveCallback)
                .setPositiveText(positiveText)
                .onNeutral(neutralCallback)
                .setNeutralText(neutralText)
                .onNegative(negativeCallback)
                .setNegativeText(negativeText);

        return wifyDialog.show();

    }
}
