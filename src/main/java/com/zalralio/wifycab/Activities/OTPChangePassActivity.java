/*
 * Checks the one-time code entered during a password change against the one passed in the
 * launching Intent. On a match it opens ResetPasswordActivity, forwarding both the mobile number
 * and the profile map received from the caller. On a mismatch it clears the field and briefly
 * shows a "Wrong OTP" hint. The profile map is not read here, only carried from one screen to the
 * next.
 */
package com.zalralio.wifycab.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.zalralio.wifycab.R;
import com.github.jorgecastilloprz.FABProgressCircle;

import java.util.HashMap;

public class OTPChangePassActivity extends AppCompatActivity {
    String mobile;
    EditText etPass;
    ImageView ivBack;
    FABProgressCircle fabProgressCircle;
    FrameLayout rootFrame;
    RelativeLayout rootOverlay;
    /**
     * Static and shared by every instance of this activity. Each onCreate overwrites it from the
     * Intent.
     */
    static String otp;
    HashMap<String, String> profileMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_change_pass_otp);

        fabProgressCircle = (FABProgressCircle) findViewById(R.id.fabProgressCircle);
        rootFrame = (FrameLayout) findViewById(R.id.rootFrame);
        rootOverlay = (RelativeLayout) findViewById(R.id.rootOverlay);
        etPass = (EditText) findViewById(R.id.etPass);
        ivBack = (ImageView) findViewById(R.id.ivback);

        // An unchecked cast of the "profile_map" extra. It is null if the caller did not supply
        // one, and is passed on unchanged.
        profileMap = (HashMap<String, String>) getIntent().getSerializableExtra("profile_map");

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

        mobile = getIntent().getStringExtra("mobile");
        otp = getIntent().getStringExtra("otp");
        etPass.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    void nextActivity() {
        // The comparison ignores case and needs the "otp" extra to be present. On a mismatch the
        // "Wrong OTP" hint shows for 2000 ms, then the normal hint returns.
        if(!otp.equalsIgnoreCase(etPass.getText().toString())){
            etPass.setText("");
            etPass.setHint("Wrong OTP");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    etPass.setHint("Enter your OTP");
                }
            },2000);
            return;
        }

        // The busy state is shown just before the next screen starts. finish() then removes this
        // screen, so Back from ResetPasswordActivity skips it.
        etPass.setCursorVisible(false);
        rootFrame.setAlpha(1);
        rootOverlay.setAlpha(0.85f);
        fabProgressCircle.show();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(etPass.getWindowToken(), 0);
        Intent myIntent;
        myIntent = new Intent(this, ResetPasswordActivity.class);
        // The map and mobile are forwarded under the same keys they arrived with.
        myIntent.putExtra("profile_map",profileMap);
        myIntent.putExtra("mobile",mobile);
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeSceneTransitionAnimation(this);
        startActivity(myIntent, options.toBundle());
        finish();
    }

    /**
     * Uses the default Back handling, which leaves the screen.
     */
    void back(){
        this.onBackPressed();
    }
}
