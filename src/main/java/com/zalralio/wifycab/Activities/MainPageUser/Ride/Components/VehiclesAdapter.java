/*
 * Supplies a pager with five vehicle fragment pages.
 */
package com.zalralio.wifycab.Activities.MainPageUser.Ride.Components;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class VehiclesAdapter extends FragmentPagerAdapter {

    public VehiclesAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Every position gets a new VehiclesFragment built with the same argument.
        return VehiclesFragment.newInstance("text");
    }

    @Override
    public int getCount() {
        return 5;
    }
}
