package com.zalralio.wifycab.Activities.MainPageUser.Location.Components;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.zalralio.wifycab.Activities.SplashScreenActivity;
import com.zalralio.wifycab.R;

/**
 * Shown by the splash when the rider declines to turn location on. The button goes back to the
 * splash, which asks again.
 */
public class LocationOnOff extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_off);

        findViewById(R.id.location_off_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(LocationOnOff.this, SplashScreenActivity.class));
                finish();
            }
        });
    }
}
