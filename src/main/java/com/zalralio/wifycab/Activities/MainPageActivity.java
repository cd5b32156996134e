package com.zalralio.wifycab.Activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Placeholder so that the splash (which starts the home screen) compiles before the home screen
 * lands; the home screen's MainPageActivity replaces this file.
 */
public class MainPageActivity extends AppCompatActivity {
}
