/*
 * Holds the one MapInit of a page, built from the given context when this object is created;
 * MapActions and MapResponse reach it through the package-private field.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Map;

import android.content.Context;

import com.zalralio.wifycab.Activities.MainPageUser.Map.Components.MapInit;

public class MapElements {

    Context context;
    MapInit mapInitializer;


    public MapElements(Context context) {
        this.context = context;
        initialize();
    }

    private void initialize() {
        mapInitializer = new MapInit(context);
    }

}
