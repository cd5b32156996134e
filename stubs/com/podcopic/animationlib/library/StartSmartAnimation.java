// Stand-in for com.podcopic.animationlib.library.StartSmartAnimation (animationlib, not served by any
// registry): runs the chosen animation on a view with the platform's view animations.
package com.podcopic.animationlib.library;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class StartSmartAnimation {

    /** repeat plays the animation a second time. */
    public static void startAnimation(View view, AnimationType type, long duration, long delay, boolean repeat) {
        Animation animation;
        if (type == AnimationType.Pulse) {
            animation = new ScaleAnimation(1f, 1.15f, 1f, 1.15f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setInterpolator(new CycleInterpolator(0.5f));
        } else {
            float shift = 10 * view.getResources().getDisplayMetrics().density;
            animation = new TranslateAnimation(0, shift, 0, 0);
            animation.setInterpolator(new CycleInterpolator(3));
        }
        animation.setDuration(duration);
        animation.setStartOffset(delay);
        animation.setRepeatCount(repeat ? 1 : 0);
        view.startAnimation(animation);
    }
}
