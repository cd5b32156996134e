/*
 * Starts the user side of the main page: initialize reads the saved profile through
 * UserAvatarCreator and, in its callback, builds and starts a UserManager. That callback runs
 * synchronously, so pushDrawer must be called before initialize for the drawer to reach the
 * manager. Lifecycle calls made before initialize are ignored because manager is still null.
 */
package com.zalralio.wifycab.Activities.MainPageUser;

import android.content.Context;
import android.content.Intent;

import com.zalralio.wifycab.Activities.MainPageUser.Creator.UserAvatarCreator;
import com.zalralio.wifycab.Backend.DataModels.UserModel;

public class UserInit {
    UserModel userModel;
    Context context;
    UserAvatarCreator userAvatarCreator;
    Intent intent;
    UserManager manager;
    DrawerClass drawerClass;

    public UserInit(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    public void initialize() {
        userAvatarCreator = new UserAvatarCreator(context, new UserAvatarCreator.UserAvatarInterface() {
            @Override
            public void onUserAvatarReady(UserModel userModel_) {
                userModel = userModel_;
                manager = new UserManager(context, userModel, intent, drawerClass);    //initialize user manager
                manager.initialize();
            }
        });
    }

    /**
     * Each forwarder checks manager first because it exists only after initialize.
     */
    public void onBackPressed() {
        if (manager != null)
            manager.onBackPressed();
    }

    public void onPause() {
        if (manager != null)
            manager.onPause();
    }

    public void onResume() {
        if (manager != null)
            manager.onResume();
    }

    public void onFocusChanged(boolean hasFocus) {
        if (manager != null) {
        }
    }

    public void pushDrawer(DrawerClass drawerClass_) {
        drawerClass = drawerClass_;
    }

}
