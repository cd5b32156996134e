/*
 * Wraps the map fragment that the hosting activity's layout holds and gives it a reveal animation,
 * map loading and a zoom-like scale effect. The constructor casts the Context to Activity to find
 * the fragment, so it must be built with an activity whose layout already contains that fragment.
 * setInterface must run before startLoadingMap or getMapLoader, because it creates the MapLoader;
 * until then the loader field is null. The scale methods animate the fragment's view between 1 and
 * 1.25, and resetMap snaps it back to 1 without animating.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Map.Components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.zalralio.wifycab.Backend.GoogleMap.MapLoader;
import com.zalralio.wifycab.Backend.Utilities.CustomMapFragment;
import com.zalralio.wifycab.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

public class MapInit {

    Context context;
    CustomMapFragment mMapFragment;

    MapLoader mMapLoader;
    MapInitInterface mMapInitializerInterface;

    /**
     * Boxed flag, true by default, that callers read and write through the accessors below;
     * nothing in this class acts on it.
     */
    Boolean AutoMoveEnabled = true;


    public MapInit(Context context) {
        this.context = context;
        // Uses the platform fragment manager, not a support one, so the fragment must have been
        // added through it.
        mMapFragment = (CustomMapFragment) getActivity().getFragmentManager().findFragmentById(R.id.main_page_map);
    }

    public void startRevealAnimation() {
        final View myView = mMapFragment.getView();
        // Defers the work to the view's message queue, so it runs after the current pass, when the
        // view has a laid-out width to use as the final radius.
        myView.post(new Runnable() {
            @Override
            public void run() {

                DisplayMetrics metrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;

                myView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

                // get the center for the clipping circle
                int cx = myView.getMeasuredWidth() / 2;
                int cy = myView.getMeasuredHeight() / 2;

                // The circle is centred on the middle of the display, not of the view, and grows
                // from a 50 px radius to the view's width.
                int finalRadius = myView.getWidth();

                // Android native animator
                Animator animator =
                        ViewAnimationUtils.createCircularReveal(myView, width / 2, height / 2, 50, finalRadius);

                animator.setDuration(500);
                // A factor of 2 makes the reveal start slowly and speed up sharply over the 500
                // ms.
                animator.setInterpolator(new AccelerateInterpolator(2));


                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                    }
                });
                animator.start();
            }
        });


    }


    /**
     * Each call builds a new MapLoader that receives the callbacks, replacing any earlier loader.
     */
    public void setInterface(MapInitInterface mapInitInterface) {
        this.mMapInitializerInterface = mapInitInterface;
        mMapLoader = new MapLoader(context, mMapFragment, mapInitInterface);
    }

    public void startLoadingMap() {
        mMapLoader.startLoading();
    }

    /**
     * Callbacks handed to MapLoader; which map events fire each one is decided there.
     */
    public interface MapInitInterface {
        void onMapClicked(LatLng latlng);

        void onMapLongClicked(LatLng latlng);

        void onMapMoveEnded(LatLng before);

        void onMapMoveDueToTouch();

        void onMapMoveAuto();

        void onMapZoom(boolean isFinalized);

        void onMapLoaded(GoogleMap googleMap);
    }

    public MapLoader getMapLoader() {
        return mMapLoader;
    }


    /**
     * Throws ClassCastException if the context is not an Activity.
     */
    private Activity getActivity() {
        return (Activity) context;
    }

    public Boolean isAutoMoveEnabled() {
        return AutoMoveEnabled;
    }

    public void setAutoMoveEnabled(Boolean autoMoveEnabled) {
        AutoMoveEnabled = autoMoveEnabled;
    }

    boolean isScaling = false;
    public void scaleMap() {


        // Only starts from an exact scale of 1, so a repeat call while already scaled or
        // mid-animation does nothing.
        if(mMapFragment.getView().getScaleX() !=1) return;

        final float scale = 1.25f;
        mMapFragment.getView().animate().scaleX(scale).scaleY(scale).setDuration(500).setInterpolator(new AccelerateDecelerateInterpolator());

    }

    public void descaleMap() {


        // Only acts at exactly 1.25, the value scaleMap animates to, so neither method starts a
        // new animation while the other is running.
        if(mMapFragment.getView().getScaleX() !=1.25f) return;

        final float scale = 1f;
        mMapFragment.getView().animate().scaleX(scale).scaleY(scale).setDuration(500).setInterpolator(new DecelerateInterpolator());
    }

    /**
     * Sets the scale directly for any value other than 1, including one part-way through an
     * animation.
     */
    public void resetMap() {
        if(mMapFragment.getView().getScaleX() !=1f) {
            mMapFragment.getView().setScaleX(1f);
            mMapFragment.getView().setScaleY(1f);
        }
    }
}
