/*
 * Drives the pickup and drop text fields, tracking which one is active in isPickActive. Taps go
 * through the listeners set in setInterface. A tap on the active field is reported directly. A tap
 * on the other field reports a highlight and schedules an anim-end report 300 ms later on a shared
 * Handler. Neither tap changes the active field; only activate does that, by setting the flag and
 * animating both fields. The remaining methods set texts or show and hide the place panel and the
 * route info.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Place.Components;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralio.wifycab.R;

/**
 * The pickup and drop fields at the top of the main page, and the route info under them. Tapping
 * the inactive field reports a highlight and, once its 300 ms activation has run, an animation end;
 * tapping the active field reports a click.
 */
public class PlaceTextInitializer {

    Context context;
    LinearLayout placeLL, routeInfoLL;
    TextView pick, drop, routeDistance, routeTime;
    /**
     * Starts true, so pickup is the active field until activate(false) is called.
     */
    boolean isPickActive = true;
    /**
     * A single Handler serves both fields, bound to the looper of the thread that builds this
     * object. Every tap clears all of its pending callbacks before posting, so only the latest
     * anim-end report fires.
     */
    Handler animEndHandler = new Handler();

    public PlaceTextInitializer(Context context) {
        this.context = context;
        placeLL = getActivity().findViewById(R.id.main_page_place_ll);
        pick = getActivity().findViewById(R.id.main_page_pick_text);
        drop = getActivity().findViewById(R.id.main_page_drop_text);
        routeInfoLL = getActivity().findViewById(R.id.main_page_route_info);
        routeDistance = getActivity().findViewById(R.id.main_page_route_distance);
        routeTime = getActivity().findViewById(R.id.main_page_route_time);
        routeInfoLL.setVisibility(View.GONE);
    }

    public void setInterface(final PlaceClickInterface placeClickInterface) {
        pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with drop active, tapping pick calls onPickHighLight at once and
                // onPickAnimEnd 300 ms later. Tapping pick again before activate(true) repeats
                // both and restarts the 300 ms.
                if (isPickActive) {
                    placeClickInterface.onPickClick();
                    return;
                }
                placeClickInterface.onPickHighLight();
                animEndHandler.removeCallbacksAndMessages(null);
                animEndHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        placeClickInterface.onPickAnimEnd();
                    }
                }, 300);
            }
        });
        drop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isPickActive) {
                    placeClickInterface.onDropClick();
                    return;
                }
                placeClickInterface.onDropHighLight();
                animEndHandler.removeCallbacksAndMessages(null);
                animEndHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        placeClickInterface.onDropAnimEnd();
                    }
                }, 300);
            }
        });
    }

    public void activate(boolean pickUp) {
        isPickActive = pickUp;
        // "on" is the field being made active and "off" the other. For example, activate(false)
        // brings drop to full size and opacity and shrinks pick to 90% scale at 60% alpha.
        TextView on = pickUp ? pick : drop, off = pickUp ? drop : pick;
        on.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(300).start();
        off.animate().scaleX(0.9f).scaleY(0.9f).alpha(0.6f).setDuration(300).start();
    }

    public boolean isPickActive() {
        return isPickActive;
    }

    public void setPick(String place) {
        pick.setText(place);
    }

    public void setDrop(String place) {
        drop.setText(place);
    }

    public void showRouteInfo(String distance, String time) {
        routeDistance.setText(distance);
        routeTime.setText(time);
        routeInfoLL.setVisibility(View.VISIBLE);
    }

    public void hideRouteInfo() {
        routeInfoLL.setVisibility(View.GONE);
    }

    public void showPlace() {
        placeLL.setVisibility(View.VISIBLE);
        // Slides back to translation 0 and full alpha from wherever hidePlace or hidePlaceNoAnim
        // left the panel.
        placeLL.animate().translationY(0).alpha(1f).setDuration(500).withEndAction(null).start();
    }

    public void hidePlace() {
        // Slides up by the panel's own height while fading out. getHeight is 0 before layout, and
        // in that case the panel only fades.
        placeLL.animate().translationY(-placeLL.getHeight()).alpha(0f).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the panel's space in the layout, unlike the GONE used for the
                // route info.
                placeLL.setVisibility(View.INVISIBLE);
            }
        }).start();
    }

    public void hidePlaceNoAnim() {
        // Only alpha is zeroed, not the translation; showPlace fades in from here without sliding.
        placeLL.setAlpha(0f);
        placeLL.setVisibility(View.INVISIBLE);
    }

    private Activity getActivity() {
        return (Activity) context;
    }

    public interface PlaceClickInterface {
        void onPickHighLight();

        void onDropHighLight();

        void onPickClick();

        void onDropClick();

        void onPickAnimEnd();

        void onDropAnimEnd();
    }
}
