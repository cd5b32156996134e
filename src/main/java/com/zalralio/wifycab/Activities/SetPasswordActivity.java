/*
 * Lets a user choose and confirm a password, then hands it on to the name step. nextActivity
 * checks the two fields: the password must be at least six characters and both entries must be
 * equal. It then shows the progress overlay and starts NameActivity with the mobile number
 * received in the intent and the password, clearing the task. The checkbox switches both fields
 * between masked and plain text. While requesting is true, onBackPressed cancels Connector
 * requests and restores the form; otherwise it navigates back normally.
 */
package com.zalralio.wifycab.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalralio.wifycab.Activities.MainPageUser.Connector;
import com.zalralio.wifycab.R;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.github.jorgecastilloprz.FABProgressCircle;

import es.dmoral.toasty.Toasty;

public class SetPasswordActivity extends AppCompatActivity
{
    EditText etPassword;
    EditText etPasswordConfirm;
    ImageView ivBack;
    CheckBox etPassCheckbox;
    FABProgressCircle fabProgressCircle;
    RelativeLayout rootOverlay;
    FrameLayout rootFrame;
    /**
     * When true, the back key cancels pending Connector requests and restores the form instead of
     * leaving the screen.
     */
    private boolean requesting = false;
    /**
     * mobile comes from the launching intent; password and passwordconfirm are filled each time
     * nextActivity runs.
     */
    String mobile, password, passwordconfirm;
    Connector connector;
    TextView etPassCheckboxText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);

        connector = new Connector(this);


        fabProgressCircle = (FABProgressCircle) findViewById(R.id.fabProgressCircle);
        rootFrame = (FrameLayout) findViewById(R.id.rootFrame);
        rootOverlay = (RelativeLayout) findViewById(R.id.rootOverlay);
        etPassword = (EditText) findViewById(R.id.etPassword);
        etPasswordConfirm = (EditText) findViewById(R.id.etPasswordConfirm);
        ivBack = (ImageView) findViewById(R.id.ivback);
        etPassCheckbox = (CheckBox) findViewById(R.id.etPasswordCheckbox);
        etPassCheckboxText = (TextView) findViewById(R.id.etPasswordCheckboxText);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow goes through onBackPressed, so it follows the same requesting
                // rule as the system back key.
                back();
            }
        });

        fabProgressCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextActivity();
            }
        });
        etPassCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecked masks both fields with the password transformation; checked shows both
                // as plain text.
                if (!isChecked) {
                    etPassCheckboxText.setText("Hide password");
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    etPasswordConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    etPassCheckboxText.setText("Show password");

                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    etPasswordConfirm.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                // Moves the cursor to the end of each field after the switch, so typing continues
                // after the last character.
                int pos = etPassword.length();
                Editable editable = etPassword.getText();
                Selection.setSelection(editable, pos);

                int pos2 = etPasswordConfirm.length();
                Editable editable2 = etPasswordConfirm.getText();
                Selection.setSelection(editable2, pos2);
            }
        });

        //Window transitions
        Slide right;
        // The enter slide moves the llphone view in from the right over 700 ms with a deceleration
        // factor of 2; the return slide uses the default factor.
        right = new Slide(Gravity.RIGHT);
        right.setDuration(700);
        right.addTarget(R.id.llphone);
        right.setInterpolator(new DecelerateInterpolator(2));
        getWindow().setEnterTransition(right);

        Slide right2;
        right2 = new Slide(Gravity.RIGHT);
        right2.setDuration(700);
        right2.addTarget(R.id.llphone);
        right2.setInterpolator(new DecelerateInterpolator());
        getWindow().setReturnTransition(right2);


        //Getting the number
        mobile = getIntent().getStringExtra("mobile");
        etPassword.requestFocus();
        // Forces the keyboard open so the focused password field can be typed into right away.
        InputMethodManager imgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
    void nextActivity() {
        password = etPassword.getText().toString();
        passwordconfirm = etPasswordConfirm.getText().toString();
        // A first field shorter than 6 characters is rejected here. The error hint switches back
        // to its usual text after 3000 ms.
        if (password.length() < 6) {
            etPassword.setText("");
            etPassword.setHint("Invalid password");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    etPassword.setHint("Minimum 6 characters");
                }
            }, 3000);
        } else if (!password.equals(passwordconfirm)) {
            Toasty.error(this, "Password didn't match").show();
        } else {
            // Hides the cursors, dims the overlay to 0.85 and starts the FAB spinner before the
            // next screen opens.
            etPassword.setCursorVisible(false);
            etPasswordConfirm.setCursorVisible(false);
            rootOverlay.setAlpha((float) 0.85);
            rootFrame.setAlpha(1f);
            fabProgressCircle.show();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is dismissed through the confirm field's window token, and only when
            // the input service is available.
            if (imm != null)
                imm.hideSoftInputFromWindow(etPasswordConfirm.getWindowToken(), 0);
            launchSetname();

        }
    }

    void back() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Restores the form to its editable state: cursors back on, overlay fully transparent,
        // spinner hidden.
        if (requesting) {
            if (connector != null) {
                connector.cancelRequests();
            }
            requesting = false;
            etPassword.setCursorVisible(true);
            etPasswordConfirm.setCursorVisible(true);
            rootOverlay.setAlpha(0f);
            rootFrame.setAlpha(1f);
            fabProgressCircle.hide();
        }
        else {
            // Without a request in flight, the default back navigation runs and the return slide
            // plays.
            super.onBackPressed();
        }
    }



    /**
     * CLEAR_TASK together with NEW_TASK leaves NameActivity as the only activity in its task, and
     * finish ends this screen as well. The mobile number and password travel as extras.
     */
    private void launchSetname() {
        Intent intent = new Intent(this, NameActivity.class);
        intent.putExtra("mobile", mobile);
        intent.putExtra("password", password);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this).toBundle());
        finish();
    }
    /**
     * Builds and shows a header-with-icon dialog with up to three buttons. Each button text is
     * paired with its own callback: positive, the neutral one passed as nButtonText and nCallback,
     * and negative.
     */
    public void showMessage(final String errorHeading, final String errorMessage, final String positiveButtonText, MaterialDialog.SingleButtonCallback positiveCallback, final String nButtonText, MaterialDialog.SingleButtonCallback nCallback, final String negativeButtonText, MaterialDialog.SingleButtonCallback negativeCallback)
    {
        new MaterialStyledDialog.Builder(this)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.mipmap.ic_launcher)
                .withDialogAnimation(true, Duration.FAST)
                .setTitle(errorHeading)
                .setDescription(errorMessage)
                .setHeaderDrawable(R.drawable.dialog_background)
                .onPositive(positiveCallback)
                .setPositiveText(positiveButtonText)
                .onNeutral(nCallback)
                .setNeutralText(nButtonText)
                .onNegative(negativeCallback)
                .setNegativeText(negativeButtonText)
                .show();
    }
}
