/*
 * Builds one pager page: newInstance stores the text in the fragment's arguments under "text", and
 * onCreateView shows it in a plain TextView.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Ride.Components;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A page of the vehicles pager: shows the text it was made with.
 */
public class VehiclesFragment extends Fragment {

    /**
     * The text is passed through arguments rather than a field, so it survives when the system
     * recreates the fragment with its no-argument constructor.
     */
    public static Fragment newInstance(String text) {
        VehiclesFragment fragment = new VehiclesFragment();
        Bundle args = new Bundle();
        args.putString("text", text);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getContext());
        // The fragment must be created through newInstance; without arguments, getArguments() is
        // null and this line throws.
        text.setText(getArguments().getString("text"));
        return text;
    }
}
