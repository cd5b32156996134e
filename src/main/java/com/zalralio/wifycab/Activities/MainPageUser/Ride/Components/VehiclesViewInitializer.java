/*
 * Attaches a VehiclesAdapter, built on the activity's support FragmentManager, to the vehicles
 * ViewPager as soon as the object is constructed. The context must be an AppCompatActivity whose
 * layout already contains that pager.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Ride.Components;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.zalralio.wifycab.R;

public class VehiclesViewInitializer {

    ViewPager viewPager;
    VehiclesAdapter adapter;
    Context context;

    public VehiclesViewInitializer(Context context) {
        this.context = context;

        initialize();
    }

    private void initialize() {
        viewPager = getActivity().findViewById(R.id.vehicles_viewpager);
        adapter = new VehiclesAdapter(getActivity().getSupportFragmentManager());
        viewPager.setAdapter(adapter);

    }

    private AppCompatActivity getActivity() {
        return (AppCompatActivity) this.context;
    }
}
