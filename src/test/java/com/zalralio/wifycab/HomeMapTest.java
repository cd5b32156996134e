/*
 * Robolectric tests of the home map. The rider is seeded at STATION through HomeRun, later GPS
 * fixes go through the shadow LocationManager, and driver heartbeats are written to the database
 * node the app reads. The first test checks markers, the car tiles and re-centring. The second
 * checks that the own-position animation and the fetcher's location updates follow their screen's
 * lifecycle. Time moves only through idle() and await(), which advance the main looper's clock;
 * the driver feed also needs real time to pass.
 */
package com.zalralio.wifycab;

import static com.zalralio.wifycab.HomeRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.animation.ValueAnimator;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.zalralio.wifycab.Activities.MainPageActivity;
import com.zalralio.wifycab.Activities.MainPageUser.Storage.StorageManager;
import com.zalralio.wifycab.Backend.GoogleLocation.CoordinateFetcherInterface;
import com.zalralio.wifycab.Backend.GoogleLocation.GoogleCoordinateFetcher;
import com.zalralio.wifycab.Backend.GoogleMap.MapLoader;
import com.zalralio.wifycab.Backend.StaticVariables;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 5 and 6: own position, nearby cars, re-centre; pickup and drop on the map. */
@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {
    @Rule public ServerRule server = new ServerRule();

    /**
     * Before each test the rider's profile, the location permission, a fix at STATION and the
     * shared StaticVariables are set, all before any screen starts.
     */
    @Before
    public void rider() {
        riderAtStation();
    }

    @Test
    public void ownPositionNearbyCarsAndRecentre() throws Exception {
        StorageManager storage = new StorageManager(RuntimeEnvironment.getApplication());
        Map<String, String> profile = storage.LoadProfile();
        // The empty rating is saved before startHome, so the screen reads it at setup.
        profile.put("rating", ""); // a new rider, not rated yet
        storage.SaveProfile(profile);
        MainPageActivity home = startHome();
        GoogleMap map = map(home);
        assertTrue("own position drawn", markerAt(map, STATION));
        assertEquals("ASHA DAS", text(home, R.id.name_profile));

        // Real time must pass before the heartbeat write; otherwise the feed's 4 s window drops
        // it.
        waitForDriverFeed();
        // One MINI at PALTAN, close to STATION, and one SEDAN at KHANAPARA, further away.
        driversOnline("MINI", "9876500001", PALTAN, "SEDAN", "9876500003", KHANAPARA);
        idle(Duration.ofSeconds(1));
        assertTrue(markerAt(map, PALTAN));
        assertFalse("a far driver is no car", markerAt(map, KHANAPARA));
        assertTrue(shown(home, R.id.car_mini));
        assertEquals("32 sec", text(home, R.id.mini_time));
        // The SEDAN tile's parent must be hidden; isShown also checks ancestors, which shown()
        // does not.
        assertFalse(((View) home.findViewById(R.id.car_sedan).getParent()).isShown());

        // The new fix reaches the app first; the my-location button is pressed only after 2 s of
        // looper time.
        moveRider(PALTAN);
        idle(Duration.ofSeconds(2));
        home.findViewById(R.id.main_page_my_location_button).performClick();
        // The pickup text is polled because it changes only after the re-centre has been handled.
        await(() -> text(home, R.id.main_page_pick_text).startsWith("Paltan Bazaar"));
        idle(Duration.ofSeconds(1));
        // The camera target is compared within 1e-6 degrees; PICK_LAT is expected to hold the
        // fix's latitude almost exactly.
        assertEquals(PALTAN.latitude, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(PALTAN.latitude, StaticVariables.PICK_LAT, 1e-9);
    }

    @Test
    public void leavingAScreenEndsItsPulseAndLocationUpdates() throws Exception {
        // With frames paused, a running animator stays registered in the framework's
        // AnimationHandler between steps, which lets positionPulse see it.
        ShadowChoreographer.setPaused(true); // frames only as the clock moves, to catch the pulse running
        ActivityController<MainPageActivity> home = Robolectric.buildActivity(MainPageActivity.class).setup();
        await(HomeMapTest::positionPulse);
        home.pause().stop().destroy();
        // 100 ms of clock gives the destroyed screen's animator some frames in which to stop.
        idle(Duration.ofMillis(100));
        assertFalse("the own-position pulse ends with the screen", positionPulse());

        int[] fixes = {0};
        // The dynamic proxy counts onCoordinatesAvailable calls and returns null for every method.
        CoordinateFetcherInterface counter = (CoordinateFetcherInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{CoordinateFetcherInterface.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onCoordinatesAvailable")) fixes[0]++;
                    return null;
                });
        // A plain FragmentActivity hosts the fetcher, so only the fetcher's own lifecycle handling
        // is measured, apart from the home screen.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        new GoogleCoordinateFetcher(screen.get()).setInterface(counter);
        idle(Duration.ofSeconds(1));
        // The first fix, the rider's position at STATION, arrives within a second of attaching.
        assertEquals(1, fixes[0]);
        screen.pause().stop();
        moveRider(PALTAN);
        idle(Duration.ofSeconds(1));
        // The move to PALTAN while stopped must not reach the counter.
        assertEquals("no fixes while stopped", 1, fixes[0]);
        screen.start().resume();
        idle(Duration.ofSeconds(1));
        moveRider(STATION);
        idle(Duration.ofSeconds(1));
        // The count goes from 1 to 3: two more fixes arrive across the restart and the move back
        // to STATION.
        assertEquals("fixes again once started", 3, fixes[0]);
        screen.pause().stop().destroy();
        moveRider(PALTAN);
        idle(Duration.ofSeconds(1));
        // After destroy, a move must leave the count at 3.
        assertEquals(3, fixes[0]);
    }

    /** Whether a MapLoader animator (the own-position pulse) still takes frames on this thread. */
    private static boolean positionPulse() {
        // AnimationHandler.getInstance is reached through reflection because the class is hidden
        // from apps; its private mAnimationCallbacks list holds the animators that are taking
        // frames.
        Object handler = ReflectionHelpers.callStaticMethod(HomeMapTest.class.getClassLoader(),
                "android.animation.AnimationHandler", "getInstance");
        for (Object callback : (List<?>) ReflectionHelpers.getField(handler, "mAnimationCallbacks")) {
            // Callbacks that are not ValueAnimators are skipped, and a null listener list counts
            // as none.
            List<?> listeners = callback instanceof ValueAnimator ? ReflectionHelpers.getField(callback, "mUpdateListeners") : null;
            if (listeners != null)
                for (Object l : listeners) if (l.getClass().getName().startsWith(MapLoader.class.getName())) return true;
        }
        return false;
    }

    private static boolean markerAt(GoogleMap map, LatLng at) {
        // Only visible markers count, and both coordinates must lie within 1e-6 degrees of the
        // target.
        for (Marker m : map.getMarkers())
            if (m.isVisible() && Math.abs(m.getPosition().latitude - at.latitude) < 1e-6
                    && Math.abs(m.getPosition().longitude - at.longitude) < 1e-6) return true;
        return false;
    }
}
