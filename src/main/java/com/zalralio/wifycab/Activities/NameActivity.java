/*
 * Collects the rider's name as the last sign-up step and registers the rider through Connector,
 * together with the mobile number and password passed in the launching Intent. Tapping the
 * progress button checks the name, dims the form under an overlay with a spinning ring, and calls
 * registerRider. On success the returned profile is saved through StorageManager, the rider is
 * marked logged in, and SplashScreenActivity is started in a fresh task. On failure a dialog
 * offers to dismiss, which restores the form, or to try again. The requesting flag is shared by
 * nextActivity, the listener callbacks and onBackPressed: it blocks duplicate submits and makes
 * Back cancel a pending request instead of leaving the screen.
 */
package com.zalralio.wifycab.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zalralio.wifycab.Activities.MainPageUser.Connector;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.R;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.github.jorgecastilloprz.FABProgressCircle;

import java.util.HashMap;
import java.util.Map;

public class NameActivity extends AppCompatActivity {
    String name;
    EditText etName;
    FABProgressCircle fabProgressCircle;
    FrameLayout rootFrame;
    RelativeLayout rootOverlay;
    String mobile;
    String password;
    ImageView ivBack;
    Connector connector;
    /**
     * True from the moment registerRider sends a request until a callback arrives or Back cancels
     * it.
     */
    private boolean requesting = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name);

        fabProgressCircle = (FABProgressCircle) findViewById(R.id.fabProgressCircle);
        rootFrame = (FrameLayout) findViewById(R.id.rootFrame);
        rootOverlay = (RelativeLayout) findViewById(R.id.rootOverlay);
        etName = (EditText) findViewById(R.id.etName);
        ivBack = (ImageView) findViewById(R.id.ivback);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        fabProgressCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextActivity();
            }
        });

        // Both slides move only the llphone view in from the right over 700 ms. The enter slide
        // uses factor 2, so it slows down more sharply than the return slide, which uses the
        // default factor of 1.
        Slide entersl = new Slide(Gravity.RIGHT);
        entersl.setDuration(700);
        entersl.addTarget(R.id.llphone);
        entersl.setInterpolator(new DecelerateInterpolator(2));
        getWindow().setEnterTransition(entersl);

        Slide exitsl = new Slide(Gravity.RIGHT);
        exitsl.setDuration(700);
        exitsl.addTarget(R.id.llphone);
        exitsl.setInterpolator(new DecelerateInterpolator());
        getWindow().setReturnTransition(exitsl);

        // These values are only kept here and passed unchanged to registerRider. Each is null if
        // the launching Intent did not supply it.
        mobile = getIntent().getStringExtra("mobile");
        password = getIntent().getStringExtra("password");
        connector = new Connector(this);

        // Focus the field and force the keyboard open so the user can type straight away.
        etName.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    void nextActivity() {
        // Ignore taps while a registration is outstanding, so at most one request is in flight
        // from this screen.
        if (requesting) return;
        name = etName.getText().toString();
        // Only an exactly empty field is rejected. Clearing the text lets the "Invalid name" hint
        // show, and after 3000 ms the hint goes back to "Name".
        if(name.equalsIgnoreCase("")){
            etName.setText("");
            etName.setHint("Invalid name");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    etName.setHint("Name");
                }
            },3000);
            return;
        }

        // Busy state: the cursor is hidden, the overlay is 85% opaque and the ring spins. The
        // failure dialog's DISMISS button and onBackPressed undo these same changes.
        etName.setCursorVisible(false);
        rootOverlay.setAlpha(0.85f);
        rootFrame.setAlpha(1);
        fabProgressCircle.show();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etName.getWindowToken(), 0);
        registerRider(mobile,password,name);
    }

    private void registerRider(String mobile, String password, String name) {
        // Set before the call so that taps and Back both see the pending request.
        requesting = true;
        connector.registerRider(mobile, password, name, new Connector.OnRegisterListener() {
            @Override
            public void onRegistrationSuccess(Map<String, Object> mapProfile) {
                // Each callback clears the flag first, so a TRY AGAIN that calls nextActivity is
                // not stopped by its guard.
                requesting = false;
                // The profile is saved and the logged-in flag is set before the splash screen is
                // started.
                storeProfile(mapProfile);
                launchHome();
            }

            @Override
            public void onRegistrationFailure() {
                requesting = false;
                // DISMISS restores the editable form. TRY AGAIN rereads the field and sends again
                // through nextActivity. The third button's text and callback are null.
                showMessage("Error", "Something went wrong", "DISMISS", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        etName.setCursorVisible(true);
                        rootOverlay.setAlpha(0f);
                        rootFrame.setAlpha(1);
                        fabProgressCircle.hide();
                    }
                }, "TRY AGAIN", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        nextActivity();
                    }
                },null,null);
            }

            @Override
            public void onVolleyError(String message) {
                requesting = false;
                showMessage("Error", message, "DISMISS", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        etName.setCursorVisible(true);
                        rootOverlay.setAlpha(0f);
                        rootFrame.setAlpha(1);
                        fabProgressCircle.hide();
                    }
                }, "TRY AGAIN", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        nextActivity();
                    }
                }, null, null);
            }
        });
    }

    void back(){
        this.onBackPressed();
    }


    @Override
    public void onBackPressed() {
        // While a request is pending, Back cancels Connector's requests and restores the form but
        // stays on this screen. For example, the first Back during a request returns to the
        // editable form, and a second Back leaves.
        if(requesting){
            if(connector != null) connector.cancelRequests();

            etName.setCursorVisible(true);
            rootOverlay.setAlpha(0f);
            rootFrame.setAlpha(1);
            fabProgressCircle.hide();
            requesting = false;
        }else {
            super.onBackPressed();
        }
    }

    /**
     * CLEAR_TASK together with NEW_TASK removes every activity in the task, so Back from the
     * splash screen cannot return to the sign-up screens. finish() also ends this activity.
     */
    private void launchHome() {
        Intent intent = new Intent(NameActivity.this, SplashScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(NameActivity.this);
        startActivity(intent, options.toBundle());
        finish();
    }

    /**
     * Copies the server's capitalised keys into lowercase keys with string values. toString is
     * called on every value, so each of the fourteen keys must be present and non-null.
     */
    private void storeProfile(Map<String, Object> mapProfile) {
        HashMap<String, String> profileMap = new HashMap<>();
        profileMap.put("mobile", mapProfile.get("Mobile").toString());
        profileMap.put("name", mapProfile.get("Name").toString());
        profileMap.put("password", mapProfile.get("Password").toString());
        profileMap.put("email", mapProfile.get("Email").toString());
        profileMap.put("country", mapProfile.get("Country").toString());
        profileMap.put("state", mapProfile.get("State").toString());
        profileMap.put("city", mapProfile.get("City").toString());
        profileMap.put("zip", mapProfile.get("ZIP").toString());
        profileMap.put("referral_code", mapProfile.get("Referral_Code").toString());
        profileMap.put("referred_by", mapProfile.get("Referred_By").toString());
        profileMap.put("rating", mapProfile.get("Rating").toString());
        profileMap.put("firebase_token", mapProfile.get("Firebase_Token").toString());
        profileMap.put("rider_group", mapProfile.get("Rider_Group").toString());
        profileMap.put("photo", mapProfile.get("Photo").toString());

        final StorageManager storageManager = new StorageManager(this);
        storageManager.SaveProfile(profileMap);
        storageManager.LoggedIn();
    }

    /**
     * Turns a Volley error into a user message by its type. In Volley, NoConnectionError is a
     * subclass of NetworkError, so it must be tested first. For example, no connection yields "No
     * Internet Connection!" rather than "Network Error!".
     */
    private String getVolleyErrors(VolleyError error) {
        String message;
        if (error instanceof TimeoutError) {
            message = "Connection Timed Out!";
        } else if (error instanceof NoConnectionError) {
            message = "No Internet Connection!";
        } else if (error instanceof AuthFailureError) {
            message = "Authentication Failure!";
        } else if (error instanceof ServerError) {
            message = "Server Error!";
        } else if (error instanceof NetworkError) {
            message = "Network Error!";
        } else if (error instanceof ParseError) {
            message = "Data Parsing Error!";
        } else {
            message = "Something went wrong!";
        }
        return message;
    }

    /**
     * Shows a styled dialog with the launcher icon in its header. The first, second and third
     * text-and-callback pairs become the positive, neutral and negative buttons in that order.
     */
    public void showMessage(final String title,
                            final String message,
                            final String button1Text,
                            final MaterialDialog.SingleButtonCallback button1Callback,
                            final String button2Text,
                            final MaterialDialog.SingleButtonCallback button2Callback,
                            final String button3Text,
                            final MaterialDialog.SingleButtonCallback button3Callback) {
        new MaterialStyledDialog.Builder(this)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.mipmap.ic_launcher)
                .withDialogAnimation(true, Duration.FAST)
                .setTitle(title)
                .setDescription(message)
                .setHeaderDrawable(R.drawable.dialog_background)
                .onPositive(button1Callback)
                .setPositiveText(button1Text)
                .onNeutral(button2Callback)
                .setNeutralText(button2Text)
                .onNegative(button3Callback)
                .setNegativeText(button3Text)
                .show();
    }
}
