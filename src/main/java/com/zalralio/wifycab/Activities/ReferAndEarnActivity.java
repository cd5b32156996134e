/*
 * Shows the user's referral code from the stored profile and a pulsing share button. Tapping the
 * button builds a Firebase short dynamic link around a referral page address that carries the
 * package name and that code. It then offers the link through the system share chooser. A progress
 * dialog covers the wait for the link and is dismissed on both outcomes. The pulse is a
 * ValueAnimator that repeats until onDestroy cancels it.
 */
package com.zalralio.wifycab.Activities;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.R;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Duration;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.podcopic.animationlib.library.AnimationType;
import com.podcopic.animationlib.library.StartSmartAnimation;

import es.dmoral.toasty.Toasty;

public class ReferAndEarnActivity extends AppCompatActivity{
    TextView referral_button_text,referral_code_text;
    ImageView referral_button,referral_button_overlay;
    String refer_code;
    /**
     * Kept as a field so onDestroy can cancel the endless pulse and the update listener can read
     * its fraction.
     */
    ValueAnimator animator;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_code);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("");

        // The share button is wired before the code is loaded. refer_code is read only inside the
        // click handler, which cannot run before onCreate finishes.
        initializeShareButton();
        initializeReferInfos();

    }

    private void initializeReferInfos() {
        referral_code_text=(TextView)findViewById(R.id.referral_code_text);
        StorageManager sm=new StorageManager(this);
        refer_code=sm.LoadProfile().get("referral_code");
        referral_code_text.setText(refer_code);
    }

    private void initializeShareButton() {
        referral_button=(ImageView) findViewById(R.id.referral_code_button);
        referral_button_overlay=(ImageView) findViewById(R.id.referral_code_button_overlay);
        referral_button_text=(TextView) findViewById(R.id.referral_code_button_text);
        animateReferralButton();
        // Clicks are taken by the overlay image, not the button. Both the button and its label
        // pulse for 350 ms with no delay, then the invite flow starts.
        referral_button_overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartSmartAnimation.startAnimation(ReferAndEarnActivity.this.referral_button,
                        AnimationType.Pulse, 350, 0, false);

                StartSmartAnimation.startAnimation(ReferAndEarnActivity.this.referral_button_text,
                        AnimationType.Pulse, 350, 0, false);
                onInviteClicked();
            }
        });
    }


    /**
     * Shows a progress dialog with a custom view and no title or description, then asks Firebase
     * for a short link. The completion listener dismisses that dialog first, however the task
     * ends.
     */
    private void onInviteClicked() {

        LayoutInflater inflater=ReferAndEarnActivity.this.getLayoutInflater();
        View dialogView=inflater.inflate(R.layout.progress_dialog_layout,null);

        final MaterialStyledDialog progress=new MaterialStyledDialog.Builder(this)
                .setCustomView(dialogView)
                .setStyle(Style.HEADER_WITH_ICON)
                .setIcon(R.mipmap.ic_launcher)
                .withDialogAnimation(true, Duration.FAST)
                .setTitle(null)
                .setDescription(null)
                .setHeaderDrawable(R.drawable.dialog_background)
                .show();


        // The long link is the home_page string resource plus a referral path. Its query names the
        // platform, gives this package as app_id and the user's code as referrer. The same link
        // also serves as the Android fallback URL.
        String host=getString(R.string.home_page);
        String app_id=getPackageName();
        String link=host+"/app/php/refer.php?os=android&app_id="+app_id+"&referrer="+refer_code;

        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(link))
                .setDynamicLinkDomain("rides.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder()
                        .setFallbackUrl(Uri.parse(link))
                        .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        progress.dismiss();
                        // On success the short link is put into the share text and sent as a
                        // plain-text ACTION_SEND through a chooser. On failure the exception is
                        // logged and a toast asks the user to retry.
                        if (task.isSuccessful())
                        {
                            Intent sharingIntent = new Intent();
                            sharingIntent.setAction(Intent.ACTION_SEND);
                            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Get free rides");
                            String shareBody="Hey, Riding on WifyCab is awesome, Get a ride on WifyCab and get an unbelievable discount.\n\n"+task.getResult().getShortLink()+"\n\n";
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                            startActivity(Intent.createChooser(sharingIntent, "Share via..."));

                        }

                        else {
                            Log.e("error", String.valueOf(task.getException()));
                            Toasty.error(ReferAndEarnActivity.this, "Could not make the invite link, please try again").show();
                        }
                    }
                });
    }

    /**
     * Sets button and label to 0.9 scale, then animates a value from 0.75 to 1.02 over one second,
     * reversing forever. The overlay follows every value. The button and label follow only values
     * of 0.9 or more, so they never shrink below their starting size while the overlay dips to
     * 0.75.
     */
    private void animateReferralButton() {
        referral_button.setScaleX(0.9f);
        referral_button.setScaleY(0.9f);
        referral_button_text.setScaleX(0.9f);
        referral_button_text.setScaleY(0.9f);

        animator =  new ValueAnimator();
        animator.setFloatValues(0.75f, 1.02f);
        animator.setDuration(1000);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                referral_button_overlay.setScaleX(value);
                referral_button_overlay.setScaleY(value);

                if(value>=0.9) {
                    referral_button.setScaleX(value);
                    referral_button.setScaleY(value);
                    // The label also grows by half the animated fraction, so it outscales the
                    // button: at fraction 1 the value is 1.02, the button is 1.02 and the label is
                    // 1.52.
                    referral_button_text.setScaleX(value+(animator.getAnimatedFraction())/2);
                    referral_button_text.setScaleY(value+(animator.getAnimatedFraction())/2);
                }
            }
        });
        animator.start();



    }
    @Override
    protected void onDestroy() {
        // The pulse repeats forever, so it is stopped with the screen.
        animator.cancel();
        super.onDestroy();
    }

    /**
     * Routes the toolbar's up arrow to back navigation and reports it handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
