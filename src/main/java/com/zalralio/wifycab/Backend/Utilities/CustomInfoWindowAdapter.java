package com.zalralio.wifycab.Backend.Utilities;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalralio.wifycab.Backend.StaticVariables;
import com.zalralio.wifycab.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

/**
 * Info window of the my-position marker, which has no title: a bubble saying "You are here", with
 * the current place below it once known.
 */
public class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    Context context;

    public CustomInfoWindowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        TextView bubble = new TextView(context);
        bubble.setBackgroundResource(R.drawable.dialog_background);
        bubble.setPadding(20, 10, 20, 10);
        String text = context.getString(R.string.you_are_here);
        if (!StaticVariables.CURR_PLACE.isEmpty()) {
            text = text + "\n" + StaticVariables.CURR_PLACE;
        }
        bubble.setText(text);
        return bubble;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
