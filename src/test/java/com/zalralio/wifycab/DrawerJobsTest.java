package com.zalralio.wifycab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.Activities.PromOffersActivity;
import com.zalralio.wifycab.Activities.ReferAndEarnActivity;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.server.StandInServer;

/** The drawer's screens, each started as the drawer starts it, on the rider's data in the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {
    @Rule public ServerRule server = new ServerRule();

    /** A registered rider whose profile is stored as a login stores it (lower-case keys). */
    static Map<String, String> loggedIn(String mobile, String name) {
        Map<String, String> profile = new HashMap<>();
        for (Map.Entry<String, String> e : StandInServer.addRider(mobile, "secret", name).entrySet())
            profile.put(e.getKey().toLowerCase(), e.getValue());
        StorageManager storage = new StorageManager(RuntimeEnvironment.getApplication());
        storage.SaveProfile(profile);
        storage.LoggedIn();
        return profile;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void promotionsListTheRidersOffersOrSayThereAreNone() throws Exception {
        loggedIn("9864012345", "Asha Das");
        StandInServer.addPromotion("9864012345", "FIRST50", "FIRST RIDE", "LumpSum", "50").put("Apply_Times_remain", "2");
        StandInServer.addPromotion("9864012345", "TEN", "GENERAL", "Percentage", "10");
        StandInServer.addPromotion("9864099999", "OTHER", "GENERAL", "LumpSum", "20");
        PromOffersActivity promo = Robolectric.buildActivity(PromOffersActivity.class).setup().get();
        ListView list = promo.findViewById(R.id.promo_list);
        ServerRule.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("First Ride discount", ((TextView) first.findViewById(R.id.promo_list_item_title)).getText().toString());
        assertEquals("Rs.50 on your next 2 rides", ((TextView) first.findViewById(R.id.promo_list_item_amount_info)).getText().toString());
        String expiry = new SimpleDateFormat("dd MMM yyyy").format(java.sql.Date.valueOf(LocalDate.now().plusDays(30)));
        assertEquals("Expires on " + expiry, ((TextView) first.findViewById(R.id.promo_list_item_validity_info)).getText().toString());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("10% on your next ride", ((TextView) second.findViewById(R.id.promo_list_item_amount_info)).getText().toString());

        loggedIn("9864077777", "Ravi Nath");
        PromOffersActivity none = Robolectric.buildActivity(PromOffersActivity.class).setup().get();
        ServerRule.waitFor(() -> none.findViewById(R.id.promo_no_discount).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.promo_list).getVisibility());
    }

    @Test
    public void referAndEarnSharesTheCodeInAShortLink() throws Exception {
        String code = loggedIn("9864012345", "Asha Das").get("referral_code");
        ReferAndEarnActivity refer = Robolectric.buildActivity(ReferAndEarnActivity.class).setup().get();
        assertEquals(code, text(refer, R.id.referral_code_text));
        refer.findViewById(R.id.referral_code_button_overlay).performClick();
        ServerRule.waitFor(() -> shadowOf(refer).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(refer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*\nhttps://rides\\.example/\\w{17}\n.*"));
    }
}
