/*
 * Animates one image view from the hosting activity's layout in and out. showCrossEye resets it
 * and grows it in with an overshoot, and hideCrossEye fades it out, then sets it GONE after a
 * delay posted on the shared crossEyeHider Handler. showCrossEye clears that Handler first, so a
 * show that follows a hide is not undone. The constructor needs the Context to be an Activity
 * whose layout already holds both views.
 */
package com.zalralio.wifycab.Activities.MainPageUser;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalralio.wifycab.R;

public class CrossEye {
    ImageView crossEye;
    RelativeLayout crossEyeFrame;
    Context context;
    Handler crossEyeHider=new Handler();
    public CrossEye(Context context){
        this.context=context;
        initialize();
    }

    private void initialize() {
        crossEye=(ImageView) getActivity().findViewById(R.id.crossEye);
        crossEyeFrame=(RelativeLayout) getActivity().findViewById(R.id.crossEyeFrame);

        crossEye.setAlpha(0f);
        crossEye.setVisibility(View.GONE);
    }

    public void showCrossEye(){
        crossEyeHider.removeCallbacksAndMessages(null);
        crossEye.setAlpha(0f);
        crossEye.setScaleX(1.5f);
        crossEye.setScaleY(1.5f);
        // Forcing GONE here means the branch below is always taken, so every call restarts the
        // entrance animation from the reset alpha and scale.
        crossEye.setVisibility(View.GONE);
        if(crossEye.getVisibility()==View.GONE){
            crossEye.setVisibility(View.VISIBLE);
            crossEye.animate().alpha(1f).scaleX(.5f).scaleY(.5f)
                    .setInterpolator(new OvershootInterpolator())
                    .setDuration(500).start();
        }
    }

    public void hideCrossEye(){
        if(crossEye.getVisibility()==View.VISIBLE){
            crossEye.animate().alpha(0f).scaleX(1.5f).scaleY(1.5f)
                    .setInterpolator(new LinearInterpolator())
                    .setDuration(100).start();
            // The 500 ms delay outlasts the 100 ms fade; showCrossEye removes this pending
            // callback, so it cannot hide a freshly shown image.
            crossEyeHider.postDelayed(new Runnable() {
                @Override
                public void run() {
                    crossEye.setVisibility(View.GONE);
                }
            },500);
        }
    }

    private Activity getActivity(){
        return (Activity) context;
    }


    public int getStatusBarHeight() {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        // Fallback when the platform dimen is not found: 24 dp on Android M and later, 25 dp
        // before, converted to pixels and rounded up, e.g. 24 × density 2.0 = 48 px.
        return (int)Math.ceil((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 24 : 25)
                * resources.getDisplayMetrics().density);
    }
}
