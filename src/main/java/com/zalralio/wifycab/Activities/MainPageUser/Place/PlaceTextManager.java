package com.zalralio.wifycab.Activities.MainPageUser.Place;

import android.content.Context;

import com.zalralio.wifycab.Activities.MainPageUser.Place.Components.PlaceTextInitializer;

/**
 * Pickup and drop fields of the main page: PlaceTextInitializer holds the views, PlaceTextActions
 * is what the user manager drives.
 */
public class PlaceTextManager {

    Context context;
    PlaceTextInitializer initializer;
    PlaceTextActions actions;

    public PlaceTextManager(Context context) {
        this.context = context;
        initializer = new PlaceTextInitializer(context);
        actions = new PlaceTextActions(context, initializer);
    }

    public void setInterface(PlaceTextInitializer.PlaceClickInterface placeClickInterface) {
        initializer.setInterface(placeClickInterface);
    }

    public PlaceTextActions getActions() {
        return actions;
    }
}
