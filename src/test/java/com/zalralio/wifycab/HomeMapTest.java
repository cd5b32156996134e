package com.zalralio.wifycab;

import static com.zalralio.wifycab.HomeRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zalralio.wifycab.Activities.MainPageActivity;
import com.zalralio.wifycab.Backend.StaticVariables;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 5 and 6: own position, nearby cars, re-centre; pickup and drop on the map. */
@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {
    @Rule public ServerRule server = new ServerRule();

    @Before
    public void rider() {
        riderAtStation();
    }

    @Test
    public void ownPositionNearbyCarsAndRecentre() throws Exception {
        MainPageActivity home = startHome();
        GoogleMap map = map(home);
        assertTrue("own position drawn", markerAt(map, STATION));
        assertEquals("ASHA DAS", text(home, R.id.name_profile));

        waitForDriverFeed();
        driversOnline("MINI", "9876500001", PALTAN, "SEDAN", "9876500003", KHANAPARA);
        idle(Duration.ofSeconds(1));
        assertTrue(markerAt(map, PALTAN));
        assertFalse("a far driver is no car", markerAt(map, KHANAPARA));
        assertTrue(shown(home, R.id.car_mini));
        assertEquals("32 sec", text(home, R.id.mini_time));
        assertFalse(((View) home.findViewById(R.id.car_sedan).getParent()).isShown());

        moveRider(PALTAN);
        idle(Duration.ofSeconds(2));
        home.findViewById(R.id.main_page_my_location_button).performClick();
        await(() -> text(home, R.id.main_page_pick_text).startsWith("Paltan Bazaar"));
        idle(Duration.ofSeconds(1));
        assertEquals(PALTAN.latitude, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(PALTAN.latitude, StaticVariables.PICK_LAT, 1e-9);
    }

    private static boolean markerAt(GoogleMap map, LatLng at) {
        for (Marker m : map.getMarkers())
            if (m.isVisible() && Math.abs(m.getPosition().latitude - at.latitude) < 1e-6
                    && Math.abs(m.getPosition().longitude - at.longitude) < 1e-6) return true;
        return false;
    }
}
