package com.zalralio.wifycab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import com.zalralio.wifycab.Activities.AboutActivity;
import com.zalralio.wifycab.Activities.MainPageUser.URLs;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    @Test
    public void aboutShowsTheVersionAndOpensEachPageInItsWebView() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.0", ((TextView) about.findViewById(R.id.about_version_code)).getText().toString());
        WebView web = about.findViewById(R.id.about_web_view);
        View appBar = about.findViewById(R.id.app_bar_main);
        int[] buttons = {R.id.about_terms_of_service, R.id.about_privacy_policy, R.id.about_softare_license};
        String[] pages = {URLs.terms_conditions, URLs.privacy_policy, URLs.software_license};
        for (int i = 0; i < 3; i++) {
            about.findViewById(buttons[i]).performClick();
            assertEquals(View.VISIBLE, web.getVisibility());
            assertEquals(View.GONE, appBar.getVisibility());
            assertEquals(pages[i], shadowOf(web).getLastLoadedUrl());
            about.onBackPressed();
            assertEquals(View.GONE, web.getVisibility());
            assertEquals(View.VISIBLE, appBar.getVisibility());
        }
        about.onBackPressed();
        assertEquals(true, about.isFinishing());
    }
}
