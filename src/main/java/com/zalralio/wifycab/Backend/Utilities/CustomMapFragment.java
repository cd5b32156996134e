package com.zalralio.wifycab.Backend.Utilities;

import com.google.android.gms.maps.MapFragment;

/**
 * The main page's map fragment (a platform fragment declared in the main layout); MapInit looks it
 * up and MapLoader asks it for the map with getMapAsync.
 */
public class CustomMapFragment extends MapFragment {
}
