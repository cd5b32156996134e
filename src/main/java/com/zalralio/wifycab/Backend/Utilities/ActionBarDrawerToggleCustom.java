package com.zalralio.wifycab.Backend.Utilities;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Drawer toggle that slides the page's content frame along with the opening drawer, so the drawer
 * pushes the page aside instead of covering it (the scrim is transparent).
 */
public class ActionBarDrawerToggleCustom extends ActionBarDrawerToggle {

    private final RelativeLayout contentFrame;

    public ActionBarDrawerToggleCustom(Activity activity, RelativeLayout contentFrame, DrawerLayout drawerLayout,
                                       int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.contentFrame = contentFrame;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
        contentFrame.setTranslationX(drawerView.getWidth() * slideOffset);
    }
}
