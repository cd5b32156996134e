package com.zalralio.wifycab.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.zalralio.wifycab.Activities.MainPageUser.DrawerClass;
import com.zalralio.wifycab.Activities.MainPageUser.UserInit;
import com.zalralio.wifycab.R;

/**
 * The home screen: map, nearby cars, pickup and drop, and the ride flow, all driven by UserInit
 * and the UserManager it builds; DrawerClass holds the toolbar and the side menu.
 */
public class MainPageActivity extends AppCompatActivity {

    DrawerClass drawer;
    UserInit userInit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page);
        drawer = new DrawerClass(this);
        userInit = new UserInit(this, getIntent());
        // The user manager takes the drawer when it is built inside initialize.
        userInit.pushDrawer(drawer);
        userInit.initialize();
    }

    @Override
    public void onBackPressed() {
        userInit.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        userInit.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        userInit.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        userInit.onFocusChanged(hasFocus);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            drawer.openDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 300: the location settings dialog of GoogleCoordinateFetcher; once the rider turns location
     * on, the screen starts again so that the updates start.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 300 && resultCode == RESULT_OK) recreate();
    }
}
