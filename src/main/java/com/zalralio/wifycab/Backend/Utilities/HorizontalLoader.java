/*
 * Runs an endless two-bar loading animation. anim1 to anim4 each animate view1 and view2 for 500
 * ms and post the next phase 500 ms later, looping from anim4 back to anim1. Each posted step
 * checks isAnimating, so hideLoader only clears the flag. The chain then ends at the next phase
 * boundary, where resetLoader hides the layout and zeroes both bars.
 */
package com.zalralio.wifycab.Backend.Utilities;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.zalralio.wifycab.R;

public class HorizontalLoader
{
    Context context;
    boolean isAnimating = false;
    View view1,view2,loaderlayout;
    // Carries the one chain of phases; showLoader drops a pending phase before starting anew.
    Handler handler = new Handler();
    /**
     * Both bars are measured so their widths can serve as pivots. view1 starts anchored at its
     * right edge and view2 at its left, both scaled to zero width.
     */
    public HorizontalLoader(final Context context, View view)
    {
        this.context = context;
        this.loaderlayout = view;
        view1 = view.findViewById(R.id.loader_view1);
        view2 = view.findViewById(R.id.loader_view2);
        view1.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        view2.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
        view1.setPivotX(view1.getMeasuredWidth());
        view1.setScaleX(0f);
        view2.setPivotX(0);
        view2.setScaleX(0f);

    }

    /**
     * Makes the layout visible and restarts the chain from anim1.
     */
    public void showLoader(){
        isAnimating = true;
        loaderlayout.setVisibility(View.VISIBLE);
        handler.removeCallbacksAndMessages(null);
        startAnimation();
    }

    /**
     * The layout stays shown for up to 500 ms, until the pending phase sees the cleared flag and
     * calls resetLoader.
     */
    public void hideLoader(){
        isAnimating = false;
    }

    private void resetLoader(){
        loaderlayout.setVisibility(View.GONE);
        view1.setPivotX(view1.getMeasuredWidth());
        view1.setScaleX(0f);
        view2.setPivotX(0);
        view2.setScaleX(0f);
    }

    private void startAnimation(){
        anim1();

    }

    /**
     * Grows both bars: view1 from its right edge and view2 from its left edge.
     */
    private void anim1(){
        view1.setPivotX(view1.getMeasuredWidth());
        view1.animate().scaleX(1f).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        view2.setPivotX(0);
        view2.animate().scaleX(1f).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isAnimating)
                    anim2();
                else resetLoader();
            }
        },500);
    }

    /**
     * Shrinks both bars with the pivots swapped, so view1 collapses toward its left edge and view2
     * toward its right edge.
     */
    private void anim2(){
        view1.setPivotX(0);
        view1.animate().scaleX(0f).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        view2.setPivotX(view2.getMeasuredWidth());
        view2.animate().scaleX(0f).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).start();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isAnimating)
                    anim3();
                else resetLoader();
            }
        },500);
    }

    /**
     * Grows both bars again from the same swapped pivots.
     */
    private void anim3(){
        view1.setPivotX(0);
        view1.animate().scaleX(1f).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        view2.setPivotX(view2.getMeasuredWidth());
        view2.animate().scaleX(1f).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).start();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isAnimating)
                    anim4();
                else resetLoader();
            }
        },500);
    }

    /**
     * Shrinks view1 toward its right edge and view2 toward its left edge, returning to anim1's
     * starting pose before the loop repeats.
     */
    private void anim4(){
        view1.setPivotX(view1.getMeasuredWidth());
        view1.animate().scaleX(0f).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        view2.setPivotX(0);
        view2.animate().scaleX(0f).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator()).start();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isAnimating)
                    anim1();
                else resetLoader();
            }
        },500);
    }

}
