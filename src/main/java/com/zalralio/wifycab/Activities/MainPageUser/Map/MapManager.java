/*
 * Builds the map stack for a page: one MapElements shared by a MapActions and a MapResponse. The
 * map fragment is looked up at construction; setInterface then attaches the callbacks and starts
 * loading, and only after that do the loader methods of MapActions have a loader.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Map;

import android.content.Context;

import com.zalralio.wifycab.Activities.MainPageUser.Map.Components.MapInit;

public class MapManager {

    Context context;

    MapElements elements;
    MapActions actions;
    MapResponse response;


    public MapManager(Context context ) {

        this.context = context;


        elements = new MapElements(context);
        actions = new MapActions(context, elements);
        response = new MapResponse(context, elements);

    }

    public void setInterface( MapInit.MapInitInterface mapInitInterface){
        response.initialize(mapInitInterface);
    }

    public MapActions getActions() {
        return actions;
    }


}
