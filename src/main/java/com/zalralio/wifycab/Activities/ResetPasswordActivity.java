/*
 * Lets the user set a new password for the mobile number passed in the intent. The two fields must
 * match and hold at least six characters before Connector.updatePassword is called. While that
 * request runs, the requesting flag blocks repeat submits and turns back into a cancel that
 * restores the form. On success the password is added to the intent's profile map, saved, the user
 * is marked logged in, and the splash screen starts in a fresh task. Failures restore the form and
 * show a one-button dialog.
 */
package com.zalralio.wifycab.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Selection;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.transition.Slide;
import android.util.Log;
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

import es.dmoral.toasty.Toasty;

import java.util.HashMap;

public class ResetPasswordActivity extends AppCompatActivity {
    String mobile,password,passwordconfirm;
    CheckBox etPassCheckbox;
    EditText etPassword,etPasswordConfirm;
    ImageView ivBack;
    FABProgressCircle fabProgressCircle;
    FrameLayout rootFrame;
    RelativeLayout rootOverlay;
    /**
     * Set only in updateData and cleared only in resetForm; nextActivity and onBackPressed both
     * branch on it.
     */
    private boolean requesting=false;
    TextView etPassCheckboxText;
    Connector connector;
    /**
     * Passed in by the previous screen under profile_map; updateData adds the new password to it
     * and saves it as the stored profile.
     */
    HashMap<String,String> profileMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        connector=new Connector(this);

        fabProgressCircle=(FABProgressCircle)findViewById(R.id.fabProgressCircle);
        rootFrame=(FrameLayout)findViewById(R.id.rootFrame);
        rootOverlay=(RelativeLayout)findViewById(R.id.rootOverlay);

        etPassword=(EditText)findViewById(R.id.etPassword);
        etPasswordConfirm=(EditText)findViewById(R.id.etPasswordConfirm);
        ivBack=(ImageView)findViewById(R.id.ivback);
        etPassCheckbox=(CheckBox)findViewById(R.id.etPasswordCheckbox);
        etPassCheckboxText=(TextView)findViewById(R.id.etPasswordCheckboxText);

        profileMap=(HashMap<String,String>)getIntent().getSerializableExtra("profile_map");
        Log.e("profilemap","is null "+profileMap);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        fabProgressCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextActivity();
            }
        });

        // Checking the box shows both fields as plain text and unchecking masks them again; the
        // label text changes with each switch.
        etPassCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked)
                {
                    etPassCheckboxText.setText("Hide password");
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etPasswordConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());

                }
                else {
                    etPassCheckboxText.setText("Show password");
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etPasswordConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                // Puts each caret back at the end of its text after the transformation change.
                int position = etPassword.length();
                Selection.setSelection(etPassword.getText(), position);

                position = etPasswordConfirm.length();
                Selection.setSelection(etPasswordConfirm.getText(), position);
            }
        });

        // The enter slide for llphone comes from the right over 700 ms with deceleration factor 2;
        // the return slide uses the default factor.
        Slide slide = new Slide(Gravity.RIGHT);
        slide.setDuration(700);
        slide.addTarget(R.id.llphone);
        slide.setInterpolator(new DecelerateInterpolator(2));
        getWindow().setEnterTransition(slide);

        Slide slide1 = new Slide(Gravity.RIGHT);
        slide1.setDuration(700);
        slide1.addTarget(R.id.llphone);
        slide1.setInterpolator(new DecelerateInterpolator());
        getWindow().setReturnTransition(slide1);

        mobile=getIntent().getStringExtra("mobile");
        // Focuses the first password field and forces the soft keyboard open.
        etPassword.requestFocus();
        InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

    }

    /**
     * Validates and submits the form, and does nothing while a request runs. A five-character
     * password such as abc12 clears the field and shows Invalid password as the hint, which turns
     * back into Minimum 6 characters after 3000 ms. abc123 passes the length check but must still
     * equal the confirmation exactly, or a toast reports the mismatch.
     */
    void nextActivity()
    {
        if(requesting)
            return;
        password=etPassword.getText().toString();
        passwordconfirm=etPasswordConfirm.getText().toString();

        if(password.length()<6)
        {
            etPassword.setText("");
            etPassword.setHint("Invalid password");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    etPassword.setHint("Minimum 6 characters");}
            },3000);
        }
        else
        {
            if(!password.equals(passwordconfirm))
            {
                Toasty.error(this,"Password didn't match").show();
            }
            else{
                // A valid form is locked before sending: carets hidden, overlay dimmed to 0.85
                // alpha, progress circle shown and the keyboard closed.
                etPassword.setCursorVisible(false);
                etPasswordConfirm.setCursorVisible(false);
                rootOverlay.setAlpha(0.85f);
                rootFrame.setAlpha(1.0f);
                fabProgressCircle.show();

                InputMethodManager inputManager = (InputMethodManager) this.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager != null) {
                    inputManager.hideSoftInputFromWindow(etPasswordConfirm.getWindowToken(),
                            0);
                }
                updateData(mobile,password);
            }
        }
    }

    void back()
    {
        onBackPressed();
    }

    /**
     * The on-screen arrow reaches here through back(). While an update runs, back cancels
     * Connector's requests and restores the form instead of leaving; only an idle form closes the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if(requesting)
        {
            if(connector!=null)
                connector.cancelRequests();
            resetForm();
        }
        else
            super.onBackPressed();
    }

    /** Gives the form back after a cancelled or failed update. */
    private void resetForm()
    {
        etPassword.setCursorVisible(true);
        etPasswordConfirm.setCursorVisible(true);
        rootOverlay.setAlpha(0.0f);
        rootFrame.setAlpha(1.0f);
        fabProgressCircle.hide();

        // Clearing the flag last lets a new submit and a normal back press work again.
        requesting=false;
    }

    /**
     * Marks the request as running before calling Connector, so a tap or back press during the
     * call takes the requesting branches.
     */
    private void updateData(String mobile, final String password) {
        requesting=true;
        connector.updatePassword(mobile, password, new Connector.OnUpdatePasswordListener() {
            @Override
            public void onUpdateSuccess(boolean success) {
                // The saved profile is the intent's map plus the new password; the logged-in state
                // is stored before the splash screen starts.
                StorageManager sm=new StorageManager(ResetPasswordActivity.this);
                profileMap.put("password",password);
                sm.SaveProfile(profileMap);
                sm.LoggedIn();
                launchSplashScreen();
            }

            // Both failure paths restore the form first, so the user can edit and resubmit. A
            // plain failure gets a fixed title; onVolleyError uses Connector's message as the
            // title.
            @Override
            public void onUpdateFailure() {
                resetForm();
                showMessage("Something went wrong!",null, "DISMISS", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                },null,null,null,null);
            }

            @Override
            public void onVolleyError(String message) {
                resetForm();
                showMessage(message,null, "DISMISS", new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                },null,null,null,null);
            }
        });
    }

    /**
     * Passes the mobile number and new password to the splash screen. NEW_TASK with CLEAR_TASK
     * empties the back stack so back cannot return to this form, and finish ends this activity
     * too.
     */
    private void launchSplashScreen() {
        Intent intent = new Intent(ResetPasswordActivity.this, SplashScreenActivity.class);
        intent.putExtra("mobile",mobile);
        intent.putExtra("password",password);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle());
        ResetPasswordActivity.this.finish();
    }

    /**
     * Builds and shows the header-with-icon dialog with per-button text and callbacks; the failure
     * handlers pass null for neutral and negative.
     */
    public void showMessage(String Title, String Description, String positiveText, MaterialDialog.SingleButtonCallback positiveClickListener, String neutralText, MaterialDialog.SingleButtonCallback neutralClickListener, String negativeText, MaterialDialog.SingleButtonCallback negativeClickListener)
    {
        new MaterialStyledDialog.Builder(this)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.mipmap.ic_launcher)
                .withDialogAnimation(true, Duration.FAST)
                .setTitle(Title)
                .setDescription(Description)
                .setHeaderDrawable(R.drawable.dialog_background)
                .onPositive(positiveClickListener)
                .setPositiveText(positiveText)
                .onNeutral(neutralClickListener)
                .setNeutralText(neutralText)
                .onNegative(negativeClickListener)
                .setNegativeText(negativeText)
                .show();
    }
}
