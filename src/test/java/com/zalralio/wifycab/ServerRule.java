package com.zalralio.wifycab;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalralio.wifycab.Activities.MainPageUser.URLs;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import standin.server.StandInServer;

/**
 * Points the app at the server stand-in for a Robolectric test:
 *
 *   @Rule public ServerRule server = new ServerRule();
 *
 * Before each test it starts StandInServer once (127.0.0.1, a free port), sets wifycab.server
 * before the app's URLs class loads, and resets the server (one driver per vehicle type seeded).
 * Seed and read the server with StandInServer's static methods (addRider, addPromotion,
 * setVersion, rides, schedules, otp... listed at its top): the rule runs inside Robolectric's
 * sandbox, so the StandInServer the test reads is the one that answers the app.
 * Use it as a @Rule (not a @ClassRule, which runs outside the sandbox).
 *
 * Replies come back on Volley's threads and reach the app through the main looper:
 * ServerRule.waitFor(() -> condition) runs the main looper until the condition holds (10 s at most).
 */
public class ServerRule extends ExternalResource {

    @Override
    protected void before() throws Throwable {
        String address = StandInServer.start();
        StandInServer.reset();
        if (!URLs.server.equals(address))
            throw new IllegalStateException("URLs was loaded before the server stand-in started: " + URLs.server);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("no reply from the server stand-in in 10 s");
            Thread.sleep(10);
        }
    }
}
