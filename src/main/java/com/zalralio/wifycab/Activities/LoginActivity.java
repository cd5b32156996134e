/*
 * Runs the login screen as one form with a few states. onCreate either forwards a logged-in rider
 * or builds the phone form. nextActivity checks the number and dims the form behind the progress
 * circle. checkRider and then getOTP ask the server through the screen's Connector. Each server
 * outcome either starts the next screen or opens showRetry, whose buttons undo the dimming through
 * resetForm or run the lookup again. The dimmed state stays while a later screen is open, and
 * onRestart clears it, or finishes, when the rider comes back.
 */
package com.zalralio.wifycab.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalralio.wifycab.Activities.MainPageUser.Connector;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.R;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.github.jorgecastilloprz.FABProgressCircle;

import java.util.HashMap;

/**
 * The launcher. A logged-in rider goes straight on to the splash. Otherwise the mobile number is
 * taken and the server asked whether the rider exists: a known rider enters the password
 * (EnterPasswordActivity with the server's profile), a new one gets an OTP (OTPActivity).
 * Opened by an invitation link, it first keeps the link's referrer for the splash's ReferByInit.
 */
public class LoginActivity extends AppCompatActivity {
    EditText etPhone;
    FABProgressCircle fabProgressCircle;
    FrameLayout rootFrame;
    RelativeLayout rootOverlay;
    /**
     * Created only at the end of form setup, so it exists only on the path that shows the form.
     */
    Connector connector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StorageManager storageManager = new StorageManager(this);
        Uri link = getIntent().getData();
        // getQueryParameter returns null when the link has no referrer key, so a plain launch with
        // no data and a link without the key both store nothing.
        String referrer = link == null ? null : link.getQueryParameter("referrer");
        if (referrer != null) {
            // Stored before the login check, so the referrer is kept on both paths, the forward to
            // the splash included.
            storageManager.storeReferredBy(referrer);
        }
        // The early return skips setContentView and every findViewById, so the view fields and the
        // connector stay null on this path.
        if (storageManager.CheckLogin()) {
            startActivity(new Intent(this, SplashScreenActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);

        fabProgressCircle = (FABProgressCircle) findViewById(R.id.fabProgressCircle);
        rootFrame = (FrameLayout) findViewById(R.id.rootFrame);
        rootOverlay = (RelativeLayout) findViewById(R.id.rootOverlay);
        etPhone = (EditText) findViewById(R.id.etPhone);

        fabProgressCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextActivity();
            }
        });
        connector = new Connector(this);
        etPhone.requestFocus();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from a later screen: a rider who has logged in meanwhile is leaving the app.
        if (new StorageManager(this).CheckLogin()) {
            finish();
        } else {
            resetForm();
        }
    }

    void nextActivity() {
        final String mobile = etPhone.getText().toString().trim();
        // Trim removes only the ends, so inner spaces count: "98765 4321" has length 10 and
        // passes, while "12345" clears the field and shows "Invalid number" as the hint for 3000
        // ms.
        if (mobile.length() < 10) {
            etPhone.setText("");
            etPhone.setHint("Invalid number");
            // A Handler built with no arguments posts to this thread's looper, here the main
            // thread, so the hint is put back on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    etPhone.setHint(R.string.login_mobile_hint);
                }
            }, 3000);
            return;
        }
        etPhone.setCursorVisible(false);
        // The form is dimmed and the spinner shown until resetForm runs, either from showRetry's
        // DISMISS or from onRestart.
        rootOverlay.setAlpha(0.85f);
        rootFrame.setAlpha(1f);
        fabProgressCircle.show();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etPhone.getWindowToken(), 0);
        checkRider(mobile);
    }

    private void checkRider(final String mobile) {
        connector.checkRider(mobile, new Connector.OnCheckRiderListener() {
            @Override
            public void onRiderFound(HashMap<String, String> profileMap) {
                Intent intent = new Intent(LoginActivity.this, EnterPasswordActivity.class);
                // HashMap is Serializable, so the whole profile travels in the intent as one
                // extra.
                intent.putExtra("profile_map", profileMap);
                // The form is not reset here; it stays dimmed until the rider comes back and
                // onRestart runs.
                startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(LoginActivity.this).toBundle());
            }

            @Override
            public void onNewRider() {
                // An unknown number goes straight on to the OTP request, with the form still
                // dimmed.
                getOTP(mobile);
            }

            @Override
            public void onVolleyError(String message) {
                showRetry(message, mobile);
            }
        });
    }

    private void getOTP(final String mobile) {
        connector.getOTP(mobile, new Connector.OnOtpListener() {
            @Override
            public void onOTPSuccess(String otp) {
                Intent intent = new Intent(LoginActivity.this, OTPActivity.class);
                intent.putExtra("mobile", mobile);
                intent.putExtra("otp", otp);
                startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(LoginActivity.this).toBundle());
            }

            @Override
            public void onOTPFailure() {
                // The server answered with something other than a 4 to 6 digit code, and its text
                // is not passed on, so a fixed message is shown.
                showRetry("Something went wrong", mobile);
            }

            @Override
            public void onVolleyError(String message) {
                showRetry(message, mobile);
            }
        });
    }

    /**
     * Undoes what nextActivity set: the overlay goes transparent again, and the cursor comes back
     * while the spinner goes away.
     */
    private void resetForm() {
        etPhone.setCursorVisible(true);
        rootOverlay.setAlpha(0f);
        rootFrame.setAlpha(1f);
        fabProgressCircle.hide();
    }

    /**
     * Two ways out: DISMISS returns the form to its editable state, while TRY AGAIN keeps it
     * dimmed and repeats the lookup.
     */
    private void showRetry(String message, final String mobile) {
        new MaterialStyledDialog.Builder(this)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.mipmap.ic_launcher)
                .withDialogAnimation(true, Duration.FAST)
                .setTitle("Error")
                .setDescription(message)
                .setHeaderDrawable(R.drawable.dialog_background)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        resetForm();
                    }
                })
                .setPositiveText("DISMISS")
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        // A retry always starts again from the rider lookup, even when the failure
                        // came from getOTP, so the number is checked again before a new OTP is
                        // asked for.
                        checkRider(mobile);
                    }
                })
                .setNeutralText("TRY AGAIN")
                .show();
    }
}
