package com.zalralio.wifycab;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalralio.wifycab.Activities.MainPageUser.URLs;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import standin.server.StandInServer;

/**
 * Points the app at the server stand-in for a Robolectric test:
 *
 *   @Rule public ServerRule server = new ServerRule();
 *
 * The server is started once per JVM (127.0.0.1, a free port) by ServerRule.Listener, which Surefire
 * runs before any test (pom.xml), so that wifycab.server is set before any test's URLs class loads;
 * the rule starts it too if no listener did. Before each test the rule resets it (one driver per
 * vehicle type seeded). Seed and read it with StandInServer's static methods (addRider,
 * addPromotion, setVersion, rides, schedules, otp... listed at its top): its state is one for the
 * JVM, so the test in Robolectric's sandbox reads the server that answers the app.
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

    /** Starts the server before the first test of the JVM. */
    public static class Listener extends RunListener {
        @Override
        public void testRunStarted(Description description) throws Exception {
            StandInServer.start();
        }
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
