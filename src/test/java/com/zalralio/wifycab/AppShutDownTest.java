package com.zalralio.wifycab;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;
import com.zalralio.wifycab.Activities.AppShutDownActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppShutDownTest {
    @Test
    public void shutDownScreenShowsTheMessage() {
        AppShutDownActivity activity = Robolectric.buildActivity(AppShutDownActivity.class).setup().get();
        TextView message = activity.findViewById(R.id.app_shutdown_message);
        assertEquals(activity.getString(R.string.app_shutdown_message), message.getText().toString());
    }
}
