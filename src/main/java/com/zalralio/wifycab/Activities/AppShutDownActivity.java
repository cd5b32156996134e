/*
 * Shows a message screen whose text comes from the "message" intent extra. Without that extra the
 * layout's own text is left unchanged.
 */
package com.zalralio.wifycab.Activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.zalralio.wifycab.R;

public class AppShutDownActivity extends AppCompatActivity {

    TextView appShutdown;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_shut_down);
        appShutdown = (TextView) findViewById(R.id.app_shutdown_message);
        String message = getIntent().getStringExtra("message");
        if (message == null) return;
        appShutdown.setText(message);
    }
}
