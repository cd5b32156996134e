/*
 * Hands the caller's callbacks to the shared MapInit and starts the map loading. setInterface must
 * come first, since it creates the MapLoader that startLoadingMap uses.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Map;

import android.content.Context;

import com.zalralio.wifycab.Activities.MainPageUser.Map.Components.MapInit;

public class MapResponse {

    Context context;
    MapElements elements;


    public MapResponse(Context context, MapElements elements) {
        this.context = context;
        this.elements = elements;
    }

    public void initialize(MapInit.MapInitInterface mapInitInterface){
        elements.mapInitializer.setInterface(mapInitInterface);

        elements.mapInitializer.startLoadingMap();

    }
}
