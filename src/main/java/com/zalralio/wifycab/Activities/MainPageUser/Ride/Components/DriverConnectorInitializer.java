/*
 * Shows and hides a full-screen "searching for a driver" layout that already sits in the host
 * Activity, with a fade and a repeating pulse of two circles. setRideSearchingCancel must run
 * first. It looks up the views, wires the cancel button to the callback and starts the layout
 * gone, and after that showSearcher and hideSearcher toggle it. One Handler carries every delayed
 * step, so each show or hide clears whatever the other left pending, and hideSearcher cancels the
 * latest pulse animator.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Ride.Components;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalralio.wifycab.R;

public class DriverConnectorInitializer {

    /**
     * Must be an Activity, because every view lookup casts it in getActivity.
     */
    Context context;

    RelativeLayout mSearchingDriverRL;
    Button mSearchingCancel;

    RideSearchingCancel rideSearchingCancel;

    ImageView circle, ring, back;

    /**
     * Null until the first pulse starts.
     */
    ValueAnimator animator;

    /**
     * Holds the delayed hide and pulse start, so that a later show or hide drops them.
     */
    Handler handler = new Handler();

    boolean isShowing = false;


    public DriverConnectorInitializer(Context context) {
        this.context = context;
    }


    /**
     * Also does the setup through initialize, so the views are null until this runs; a second call
     * looks them up again and binds the cancel button to the new callback.
     */
    public void setRideSearchingCancel(RideSearchingCancel rideSearchingCancel) {
        this.rideSearchingCancel = rideSearchingCancel;

        initialize();
    }


    private void initialize() {
        mSearchingDriverRL = (RelativeLayout) getActivity().findViewById(R.id.main_page_ride_searching);
        mSearchingCancel = (Button) getActivity().findViewById(R.id.main_page_cancel_ride_before_start_button);

        back = (ImageView) getActivity().findViewById(R.id.ride_searching_back);
        ring = (ImageView) getActivity().findViewById(R.id.ride_searching_circle_ring);
        circle = (ImageView) getActivity().findViewById(R.id.ride_searching_circle);

        mSearchingCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rideSearchingCancel.onCancel();
            }
        });

        // Starts GONE, so the layout takes no space until showSearcher.
        setDriverSearcherInvisible();

    }



    public void showSearcher(){
        isShowing = true;
        // Drops a GONE still pending from an earlier hideSearcher; without this a quick hide then
        // show would fade in and then vanish when the old 500 ms timer fired.
        handler.removeCallbacksAndMessages(null);

        setDriverSearcherVisible();

        // Resets alpha to 0 so the fade starts from nothing even if a hide fade was partway
        // through.
        mSearchingDriverRL.setAlpha(0);
        mSearchingDriverRL.animate().alpha(1).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).start();

        // Restores the backdrop that the last show faded out, and collapses both circles to zero
        // size so they stay hidden during the 750 ms before the pulse starts.
        back.setAlpha(1f);
        circle.setScaleX(0);
        circle.setScaleY(0);
        ring.setScaleX(0);
        ring.setScaleY(0);

        hideBackground();
    }


    /**
     * Stays true during hideSearcher's fade-out, until the delayed GONE runs 500 ms later.
     */
    public boolean isDriversSearcherVisible() {
        return mSearchingDriverRL.getVisibility() == View.VISIBLE;
    }


    public void hideSearcher(){
        isShowing  = false;

        // Sets VISIBLE before fading, so a gone layout reappears at its current alpha and fades
        // from there.
        setDriverSearcherVisible();

        mSearchingDriverRL.animate().alpha(0).setDuration(500).setInterpolator(new DecelerateInterpolator()).start();

        // This delay matches the 500 ms fade duration. A pulse start still pending is dropped.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setDriverSearcherInvisible();
            }
        }, 500);

        if(animator != null) animator.cancel();
    }


    public void setDriverSearcherVisible() {
        mSearchingDriverRL.setVisibility(View.VISIBLE);
    }

    public void setDriverSearcherInvisible() {
        mSearchingDriverRL.setVisibility(View.GONE);
    }


    /**
     * Fades the backdrop over 1000 ms and starts the pulse at 750 ms, while that fade is still
     * running. The posted start is not cleared here, so only a later showSearcher or hideSearcher
     * drops it.
     */
    public void hideBackground(){
        back.animate().alpha(0).setDuration(1000).setInterpolator(new DecelerateInterpolator()).start();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateCircles();
            }
        }, 750);
    }

    private void animateCircles() {
        // Each call creates a new repeating animator. The field keeps only the latest one, and
        // that is the one hideSearcher cancels, so an earlier one is cancelled here.
        if(animator != null) animator.cancel();
        animator = new ValueAnimator();
        animator.setFloatValues(0, 1.5f);
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                // The value climbs from 0 to 1.5 over each 2000 ms cycle, then jumps back to 0.
                float value = (float)animator.getAnimatedValue();

                circle.setScaleX(value);
                circle.setScaleY(value);

                ring.setScaleX(value);
                ring.setScaleY(value);

                // Past 0.5 the filled circle fades linearly: at 1.0 its alpha is 0.5 and at 1.5 it
                // is 0. The ring's alpha is not touched.
                if(value > 0.5){
                    float fade = value - 0.5f;
                    float alpha = 1 - fade;
                    circle.setAlpha(alpha);
                }

                // Just after each restart the value is near 0, and this brings the circle back
                // from the near-zero alpha the fade left; between 0.1 and 0.5 the alpha stays as
                // set here.
                if(value > 0 && value < 0.1) circle.setAlpha(1f);

            }
        });
        animator.start();
    }


    /**
     * Throws ClassCastException if the constructor got a Context that is not an Activity.
     */
    private Activity getActivity(){
        return (Activity) context;
    }

    /**
     * Called on each tap of the cancel button; this class does not hide the searcher itself, so
     * that is up to the implementer.
     */
    public interface RideSearchingCancel{
        void onCancel();
    }
}
