/*
 * Asks the user for a password and checks it against the "password" entry of the profile map
 * passed in under "profile_map". On a match, it saves the profile, marks the user logged in
 * through StorageManager and opens SplashScreenActivity. On a mismatch, it clears the field and
 * shakes it. "Forgot password" asks for confirmation, then requests an OTP for the profile's
 * mobile number through Connector and, on success, passes the OTP, number and profile map to
 * OTPChangePassActivity. While the request runs, an overlay and the FAB progress ring are shown;
 * each error dialog either restores the form or tries again.
 */
package com.zalralio.wifycab.Activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.transition.Slide;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zalralio.wifycab.Activities.MainPageUser.Connector;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.R;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.github.jorgecastilloprz.FABProgressCircle;
import com.podcopic.animationlib.library.AnimationType;
import com.podcopic.animationlib.library.StartSmartAnimation;

import java.util.HashMap;
import java.util.Map;

public class EnterPasswordActivity extends AppCompatActivity {

    FrameLayout rootFrame;
    FABProgressCircle fabProgressCircle;
    RelativeLayout rootOverlay;
    EditText etPass;
    CheckBox etPassCheckbox;
    TextView etPassCheckboxText;
    ImageView ivBack;
    TextView ttForgotPass;
    HashMap<String,String> profileMap;
    /**
     * The value the typed text must equal exactly, compared in nextActivity.
     */
    String password;
    Connector connector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_password);

        fabProgressCircle = (FABProgressCircle) findViewById(R.id.fabProgressCircle);
        rootFrame = (FrameLayout) findViewById(R.id.rootFrame);
        rootOverlay = (RelativeLayout) findViewById(R.id.rootOverlay);
        etPass = (EditText) findViewById(R.id.etPass);
        etPassCheckbox = (CheckBox) findViewById(R.id.etPasswordCheckbox);
        etPassCheckboxText = (TextView) findViewById(R.id.etPasswordCheckboxText);
        ivBack = (ImageView) findViewById(R.id.ivback);
        ttForgotPass = (TextView) findViewById(R.id.ttForgotPass);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        fabProgressCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nextActivity();
            }
        });

        // Switching the transformation method can move the cursor, so the selection is put back at
        // the end of the text; with 8 characters typed, it goes to position 8.
        etPassCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (!b) {
                    etPassCheckboxText.setText("Hide password");
                    etPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    etPassCheckboxText.setText("Show password");
                    etPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                int position = etPass.length();
                Editable etext = etPass.getText();
                Selection.setSelection(etext, position);
            }
        });

        // The enter slide moves llphone in from the right over 700 ms with a stronger deceleration
        // (factor 2). The return slide uses the default factor.
        Slide slide = new Slide(Gravity.RIGHT);
        slide.setDuration(700);
        slide.addTarget(R.id.llphone);
        slide.setInterpolator(new DecelerateInterpolator(2));
        getWindow().setEnterTransition(slide);

        Slide slide2 = new Slide(Gravity.RIGHT);
        slide2.setDuration(700);
        slide2.addTarget(R.id.llphone);
        slide2.setInterpolator(new DecelerateInterpolator());
        getWindow().setReturnTransition(slide2);

        profileMap = (HashMap<String, String>) getIntent().getSerializableExtra("profile_map");
        password = profileMap.get("password");
        // Focuses the field and forces the soft keyboard open so typing can start at once.
        etPass.requestFocus();
        ((InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        ttForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copied into a final local so the dialog callback can pass it to getOTP.
                final String mobile = profileMap.get("mobile");
                showMessage("Are you sure you want to change password?", "Send OTP to the number "+profileMap.get("mobile"), "SEND OTP", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        getOTP(mobile);
                    }
                }, "NO I'M NOT", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }, null, null);
            }
        });
        // Connector is only used by getOTP, which can only run after a tap, so creating it last in
        // onCreate is early enough.
        connector = new Connector(this);
    }

    /**
     * The comparison is exact and case-sensitive, so "Abc" does not match "abc". On a mismatch,
     * the field shakes for 500 ms and shows a red "Wrong password" hint, which reverts to the
     * normal hint after 2000 ms.
     */
    void nextActivity() {
        if (!password.equals(etPass.getText().toString())) {
            etPass.setText("");
            etPass.setHint("Wrong password");
            etPass.setHintTextColor(Color.rgb(180, 0, 0));
            StartSmartAnimation.startAnimation(etPass, AnimationType.ShakeBand // Specify the animation type
                    , 500 /*Animation Duration*/
                    , 0
                    , true);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    etPass.setHint("Password");
                    etPass.setHintTextColor(getResources().getColor(R.color.gold_low_alpha));
                }
            }, 2000);
            return;
        }
        // The profile is saved and the logged-in flag set before navigating. finish removes this
        // screen, so going back from the splash does not return here.
        StoreState(profileMap);
        etPass.setCursorVisible(false);
        // Covers the form with the overlay at 0.85 alpha and shows the progress ring as a busy
        // state; getOTP uses the same steps.
        rootFrame.setAlpha(1.0f);
        rootOverlay.setAlpha(0.85f);
        fabProgressCircle.show();
        ((InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etPass.getWindowToken(), 0);
        Intent intent = new Intent(EnterPasswordActivity.this, SplashScreenActivity.class);
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(EnterPasswordActivity.this).toBundle());
        finish();
    }

    /**
     * Hands the whole profile map on with the OTP and number, under the extra keys "profile_map",
     * "otp" and "mobile", then finishes this screen.
     */
    void otpActivity(String otpCode,String phone_num) {
        Intent intent = new Intent(EnterPasswordActivity.this, OTPChangePassActivity.class);
        intent.putExtra("profile_map", profileMap);
        intent.putExtra("otp", otpCode);
        intent.putExtra("mobile", phone_num);
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(EnterPasswordActivity.this).toBundle());
        finish();
    }

    /**
     * Shows the busy state, hides the keyboard and starts an asynchronous OTP request. Exactly one
     * of the three listener methods decides what happens next: open the OTP screen, or show an
     * error dialog.
     */
    private void getOTP(final String mobile){
        etPass.setCursorVisible(false);
        rootFrame.setAlpha(1.0f);
        rootOverlay.setAlpha(0.85f);
        fabProgressCircle.show();
        ((InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etPass.getWindowToken(), 0);
        connector.getOTP(mobile, new Connector.OnOtpListener() {
            @Override
            public void onOTPSuccess(String otp) {
                otpActivity(otp, mobile);
            }

            @Override
            public void onOTPFailure() {
                showMessage("Error", "Something went wrong", "DISMISS", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        // DISMISS undoes the busy state: the overlay becomes transparent, the
                        // cursor returns and the progress ring hides, so the user can type a
                        // password again.
                        dialog.dismiss();
                        etPass.setCursorVisible(true);
                        rootOverlay.setAlpha(0f);
                        rootFrame.setAlpha(1);
                        fabProgressCircle.hide();
                    }
                }, "TRY AGAIN", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // TRY AGAIN closes the dialog and starts a new request for the same
                        // number, showing the busy state again.
                        dialog.dismiss();
                        getOTP(mobile);
                    }
                }, null, null);
            }

            @Override
            public void onVolleyError(String message) {
                // Unlike onOTPFailure, the dialog text here is the message passed in by Connector.
                showMessage("Error", message, "DISMISS", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                        dialog.dismiss();
                        etPass.setCursorVisible(true);
                        rootOverlay.setAlpha(0f);
                        rootFrame.setAlpha(1);
                        fabProgressCircle.hide();
                    }
                }, "TRY AGAIN", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        getOTP(mobile);
                    }
                }, null, null);
            }
        });
    }

    void back() {
        onBackPressed();
    }

    /**
     * Saves the profile map and then sets the logged-in state, both through a new StorageManager.
     */
    private void StoreState(Map<String, String> profileMap) {
        StorageManager storageManager = new StorageManager(this);
        storageManager.SaveProfile(profileMap);
        storageManager.LoggedIn();

    }

    /**
     * Builds a styled dialog with up to three labeled buttons and callbacks; callers pass null for
     * unused slots, as the forgot-password dialog does for the negative button.
     */
    public void showMessage(String title, String desc, String positive, MaterialDialog.SingleButtonCallback positiveCallback, String neutral, MaterialDialog.SingleButtonCallback neutralCallback, String negative, MaterialDialog.SingleButtonCallback negativeCallback) {
        new MaterialStyledDialog.Builder(this)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.mipmap.ic_launcher)
                .withDialogAnimation(true, Duration.FAST)
                .setTitle(title)
                .setDescription(desc)
                .setHeaderDrawable(R.drawable.dialog_background)
                .onPositive(positiveCallback)
                .setPositiveText(positive)
                .onNeutral(neutralCallback)
                .setNeutralText(neutral)
                .onNegative(negativeCallback)
                .setNegativeText(negative)
                .show();
    }
}
