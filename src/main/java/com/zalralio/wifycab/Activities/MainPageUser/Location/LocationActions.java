/*
 * Animates the my-location button between scale 0 and 1 over 300 ms, switching its visibility at
 * the edge of each animation.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Location;

import android.view.View;

/**
 * Shows and hides the my-location button.
 */
public class LocationActions {

    View button;

    public LocationActions(View button) {
        this.button = button;
    }

    /**
     * The instant variant also sets the scale to 0, so a later ShowMyLocationButton grows the
     * button from nothing.
     */
    public void HideLocationButtonNoAnim() {
        button.setScaleX(0f);
        button.setScaleY(0f);
        button.setVisibility(View.INVISIBLE);
    }

    public void HideMyLocationButton() {
        button.animate().scaleX(0f).scaleY(0f).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Visibility changes only after the shrink finishes, so the button stays drawn
                // while it animates.
                button.setVisibility(View.INVISIBLE);
            }
        }).start();
    }

    public void ShowMyLocationButton() {
        // Made visible first so the grow animation is seen from its start.
        button.setVisibility(View.VISIBLE);
        button.animate().scaleX(1f).scaleY(1f).setDuration(300).withEndAction(null).start();
    }
}
